/*
 * Turns StockData records into technical-indicator series and paints them into one rectangular
 * pane of the stock chart screen. setType picks an indicator and fills in the per-series periods,
 * draw modes, colours and labels, and setCount then sizes the values matrix from seriesCount.
 * loadData derives each series from the records, computeRange scans records or series to set
 * minValue and maxValue, and the drawing methods map values onto the pane between top and bottom
 * at the shared xPositions. Zoom and scroll state (zoomLevel, xPositions, visibleCount, totalCount
 * and the other static counters) is static, so every chart instance reads and writes the same
 * copy. Calls must follow that order, because each step reads what the previous step wrote.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 指标图表区域：计算并绘制各类指标序列。
 */
public final class IndicatorChart extends GestureArea {

    /**
     * Owning canvas. Only its fullScreen flag is read: when it is 0 and the chart type is 13,
     * drawLines and drawBase raise the bottom edge by one font height.
     */
    private KlineCanvas screen;

    /**
     * K线，交易量 柱状图的宽度，
     */
    protected static final int BAR_WIDTHS[] = {
            1, 2, 4, 6};

    /**
     * Indexed by zoomLevel in the same way as BAR_WIDTHS, so the two arrays must keep the same
     * length for every zoom level to stay valid.
     */
    protected static final int barSteps[] = {
            2, 4, 6, 8};
    
    /**
     * 当前柱宽在 BAR_WIDTHS 中的索引
     */
    protected static int zoomLevel = 1;

    /**
     * The bounds start at the opposite sentinels so that the first real value scanned replaces
     * both of them. isPlaceholder treats these sentinels as empty, so isEmpty stays true until a
     * scan stores a real value in both bounds.
     */
    public long maxValue = -2147483647L;

    public long minValue = 2147483647L;

    /**
     * One label per series. The four slots are allocated in the constructor, and setType fills
     * only as many slots as the chosen indicator uses.
     */
    protected String labels[] = null;

    /**
     * Indexed as values[series][record]. The row count is seriesCount and the row length is the
     * count given to setCount. The entry 2147483647 marks an empty point, which drawLines breaks
     * the line at and drawCenteredBars skips.
     */
    protected long values[][] = null;

    /** 周期参数的个数 */
    protected int periodCount = 0;

    /** 各序列的周期参数 */
    protected int periods[] = null;

    /** 各序列的绘制方式: 0x200 折线, 0x300 分时量线, 0x400 零轴柱线 */
    private int drawModes[] = null;

    /** 显示的小数位数 */
    protected int decimals = 0;

    /** 序列值中的小数位数 */
    protected int scale = 0;

    /** 序列值的颜色 */
    protected int colors[] = null;

    /**
     * Static, so shared by every chart. setCount stores the record count allocated for values
     * here, and loadData for types 17 and 18 only writes when the record count does not exceed it.
     */
    protected static int totalCount = 0;

    /**
     * drawBase and drawVolumeBars stop once the offset of a record from the start of the drawn
     * window is greater than this count, so offsets up to and including visibleCount are still
     * drawn.
     */
    protected static int visibleCount = 0;

    protected static int beginIndex = 0;

    protected static int cursorIndex = 0;

    protected static int trendSlots = 0;

    /** 点坐标 */
    protected static int xPositions[] = null;

    /** 当前指标类型 */
    protected int chartType = -1;

    public String title = "上证";


    /**
     * The superclass receives dimInfo elements 0, 1, 3 and 2 in that order, so the last two
     * entries of dimInfo are given in the reverse of the superclass parameter order.
     * setBounds(int[]) follows the same convention.
     */
    public IndicatorChart(KlineCanvas screen, int[] dimInfo) {
        super(dimInfo[0], dimInfo[1], dimInfo[3], dimInfo[2]);
        this.screen = screen;

        /* Initialize data */
        maxValue = -2147483647L;
        minValue = 2147483647L;
        periodCount = 0;
        seriesCount = 0;
        decimals = scale = 0;
        // xPositions is static, so constructing any chart clears the x coordinates shared by all
        // charts, and they must be set again before any draw call reads xPositions.length.
        xPositions = null;
        // Four slots cap the number of series per indicator, and no setType case uses more than
        // four. seriesCount, not the array length, decides how many slots are live.
        periods = new int[4];
        drawModes = new int[4];
        colors = new int[4];
        labels = new String[4];
        values = null;
    }

    public final void setBounds(int bounds[]) {
        setBounds(bounds[0], bounds[1], bounds[3], bounds[2]);
    }

    /**
     * Clears the shared scroll counters for all charts at once. cursorIndex, zoomLevel and
     * xPositions are left as they are.
     */
    protected static void reset() {
        visibleCount = 0;
        beginIndex = 0;
        trendSlots = 0;
        totalCount = 0;
    }

    /**
     * Puts the sentinels back so that the next scan starts from an empty range. Both computeRange
     * and loadData begin with this call.
     */
    private void resetExtremes() {
        minValue = 2147483647L;
        maxValue = -2147483647L;
    }

    protected final void setFormat(int scale, int decimals) {
        this.scale = scale;
        this.decimals = decimals;
    }

    /**
     * Replaces any earlier matrix with a zeroed one of seriesCount rows, each len long, so setType
     * must run first to fix seriesCount. A count of zero or less drops the matrix, after which
     * drawSeries draws nothing.
     */
    protected final void setCount(int len) {
        if (len <= 0) {
            values = null;
            totalCount = 0;
        } else {
            values = new long[seriesCount][len];
            totalCount = len;
        }
    }


    /**
     * Set through initSeries. drawSeries refuses to draw when values has a different number of
     * rows, which happens if setType changes the count and setCount is not called again.
     */
    protected int seriesCount = 0;

	/**
	 * 初始化指标曲线的配置参数.
	 * @param n 指标类型
	 */
    protected final void setType(int n) {

        // Local palette that hides the colors field. Each case below copies entries from it into
        // this.colors by index, and some cases instead write literal RGB values.
        int[] colors = new int[]{0xffffff, 0xffff00, 0xb200b2, 0xc8c8};
        /* Settings for most indicators */
        chartType = n;
        // Default format of 4 stored decimals with 2 shown. Many cases override it before
        // returning, and the default branch keeps it with the rest of the previous configuration.
        setFormat(4, 2);
        switch (chartType) {

            case 1: // 成交量及均线
                initSeries("Vol", 2, 2);

                this.periods[0] = 5;
                this.periods[1] = 10;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];

                // Replaces the default periods with row 1 of the shared parameter table. The
                // labels are built only after this call, so they show the periods actually in use
                // rather than the defaults.
                this.loadParams(1);

                this.labels[0] = new StringBuffer().append("").append(this.periods[0]).toString();
                this.labels[1] = new StringBuffer().append("").append(this.periods[1]).toString();

                setFormat(4, 0);
                return;

            case 2: // MACD
                // periods[0] and periods[1] drive the fast and slow smoothing of the close, and
                // periods[2] smooths their difference in loadData. The third series is drawn as
                // bars around the zero axis, as its 0x400 mode shows.
                initSeries("MACD", 3, 3);

                this.periods[0] = 12;
                this.periods[1] = 26;
                this.periods[2] = 9;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;
                this.drawModes[2] = 0x400;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];
                this.colors[2] = colors[2];

                this.loadParams(2);

                this.labels[0] = "D";
                this.labels[1] = "D";
                this.labels[2] = "M";

                return;

            case 3: // KDJ
                initSeries("KDJ", 3, 3);

                this.periods[0] = 9;
                this.periods[1] = 3;
                this.periods[2] = 3;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;
                this.drawModes[2] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];
                this.colors[2] = colors[2];

                this.loadParams(3);

                this.labels[0] = "K";
                this.labels[1] = "D";
                this.labels[2] = "J";

                // KDJ values are kept in ten-thousandths and clipped to 0..10000 in loadData,
                // hence two stored and two shown decimals.
                setFormat(2, 2);
                return;

            case 5: // RSI
                initSeries("RSI", 2, 2);

                this.periods[0] = 6;
                this.periods[1] = 12;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;
                this.colors[0] = colors[0];
                this.colors[1] = colors[1];

                this.loadParams(4);

                this.labels[0] = new StringBuffer().append(this.periods[0]).append("RSI").toString();
                this.labels[1] = new StringBuffer().append(this.periods[1]).append("RSI").toString();

                setFormat(2, 2);
                return;

            case 7: // W&R
                initSeries("W&R", 1, 1);

                this.periods[0] = 14;

                this.drawModes[0] = 0x200;
                this.colors[0] = colors[0];

                this.loadParams(5);

                this.labels[0] = "W&R";

                setFormat(2, 2);
                return;

            case 10: // VR
                initSeries("VR", 1, 1);

                this.periods[0] = 26;

                this.drawModes[0] = 0x200;
                this.colors[0] = colors[0];

                this.loadParams(6);

                this.labels[0] = "VR";

                setFormat(2, 2);
                return;

            case 13: // K线及均线
                initSeries("KLINE", 3, 3);

                this.periods[0] = 5;
                this.periods[1] = 10;
                this.periods[2] = 20;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;
                this.drawModes[2] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];
                this.colors[2] = colors[2];

                // Row 0 of the parameter table holds the three moving-average periods for the
                // candlestick chart.
                this.loadParams(0);

                this.labels[0] = new StringBuffer().append("").append(this.periods[0]).toString();
                this.labels[1] = new StringBuffer().append("").append(this.periods[1]).toString();
                this.labels[2] = new StringBuffer().append("").append(this.periods[2]).toString();

                return;

            case 14: // 分时走势
                // Intraday types set no periods and do not call loadParams, because loadData
                // derives their series straight from the records without any period.
                initSeries("FENSHI", 2, 2);

                this.periods[0] = 0;
                this.periods[1] = 0;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];

                this.labels[0] = "最新";
                this.labels[1] = "均价";
                return;

            case 15: // 大盘分时
                // Two periods but three series: the third series holds the values drawn as 0x400
                // bars. computeRange leaves it out of the range for type 15, and drawSeries gives
                // it a fixed extent centred on the pane. Only the two lines get labels.
                initSeries("DAPANFENSHI", 2, 3);

                this.periods[0] = 0;
                this.periods[1] = 0;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;
                this.drawModes[2] = 0x400;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];
                this.colors[2] = colors[2];

                this.labels[0] = "最新";
                this.labels[1] = "领先";

                return;

            case 16: // 分时量线
                initSeries("Vol", 1, 1);

                this.periods[0] = 0;

                // Mode 0x300 sends this series to drawVolumeLines, and drawSeries supplies it with
                // the column-2 record values so that each bar is coloured by its change from the
                // previous record.
                this.drawModes[0] = 0x300;

                this.colors[0] = colors[0];

                this.labels[0] = "分时量";

                setFormat(4, 0);
                return;

            case 17: // 净值
                // setFormat is called before initSeries here, which changes nothing because
                // initSeries only touches periods, periodCount and seriesCount.
                setFormat(4, 3);
                initSeries("净值", 1, 1);

                this.periods[0] = 0;

                this.drawModes[0] = 0x200;

                this.colors[0] = colors[1];

                this.labels[0] = "净值";
                return;

            case 18: // 累计净值
                setFormat(4, 3);
                initSeries("累计净值", 2, 2);

                this.periods[0] = 0;
                this.periods[1] = 0;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];

                this.labels[0] = "累计";
                this.labels[1] = "上证";
                return;

            case 21: // 持仓变化
                initSeries("持仓变化", 2, 2);

                this.periods[0] = 1;
                this.periods[1] = 1;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];

                this.labels[0] = "机构(%)";
                this.labels[1] = "散户(%)";

                setFormat(2, 2);

                return;

            case 22: // 机构持仓
                initSeries("机构持仓", 1, 1);

                this.periods[0] = 1;
                this.periods[1] = 1;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];

                this.labels[0] = "机构持仓(%)";

                setFormat(2, 2);

                return;

            case 23: // 散户持仓
                initSeries("散户持仓", 1, 1);

                this.periods[0] = 1;
                this.periods[1] = 1;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];

                this.labels[0] = "散户持仓(%)";

                setFormat(2, 2);

                return;

            case 25: // 真实内外盘
                initSeries("真实内外盘", 2, 2);

                this.periods[0] = 1;
                this.periods[1] = 1;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;

                this.colors[0] = 0x00ff00;
                this.colors[1] = 0xff0000;

                this.labels[0] = "内盘";
                this.labels[1] = "外盘";

                setFormat(4, 0);
                return;

            case 26: // 席位净买卖
                initSeries("席位净买卖", 2, 2);

                this.periods[0] = 1;
                this.periods[1] = 1;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;

                this.colors[0] = 0xff0000;
                this.colors[1] = 0x00ff00;

                this.labels[0] = "席位 买";
                this.labels[1] = "卖";

                setFormat(4, 0);
                return;

            case 27: // 帐户性质
                initSeries("帐户性质", 3, 3);

                this.periods[0] = 1;
                this.periods[1] = 1;
                this.periods[2] = 1;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x200;
                this.drawModes[2] = 0x200;

                this.colors[0] = 0xff3232;
                this.colors[1] = 0x02e2f4;
                this.colors[2] = 0xff80ff;

                this.labels[0] = "券基%";
                this.labels[1] = "法人%";
                this.labels[2] = "普通%";

                setFormat(2, 2);
                return;

            case 28: // 券基
                initSeries("券基", 1, 1);

                this.periods[0] = 1;

                this.drawModes[0] = 0x200;

                this.colors[0] = 0xff3232;

                this.labels[0] = "券基(%)";

                setFormat(2, 2);
                return;

            case 29: // A大户
                initSeries("A大户", 1, 1);

                this.periods[0] = 1;

                this.drawModes[0] = 0x200;

                this.colors[0] = 0xffff0b;

                this.labels[0] = "A大户(%)";

                setFormat(2, 2);
                return;

            case 30: // 控盘度
                initSeries("控盘度", 1, 1);

                this.periods[0] = 1;

                this.drawModes[0] = 0x200;

                this.colors[0] = 0xffff0b;

                this.labels[0] = "控盘度(%)";

                setFormat(2, 2);
                return;

            case 40: // 主力买卖
                // Only series 0 has a drawable mode. Mode 0 falls into the default branch of
                // drawSeries, so series 1 to 3 are not drawn there, and drawOscillator paints
                // series 2 and 3 as bars.
                initSeries("主力买卖", 4, 4);

                this.periods[0] = 1;
                this.periods[1] = 1;
                this.periods[2] = 1;
                this.periods[3] = 1;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0;
                this.drawModes[2] = 0;
                this.drawModes[3] = 0;

                this.colors[0] = colors[1];
                this.colors[1] = colors[1];
                this.colors[2] = colors[1];
                this.colors[3] = colors[1];

                this.labels[0] = "净";
                this.labels[1] = "占";
                this.labels[2] = "买";
                this.labels[3] = "卖";

                setFormat(1, 1);
                return;

            case 41: // 净量及三、五、十日累计
                // Series 0 (the daily net) has mode 0, so drawSeries draws only the three running
                // sums as lines. drawMainSeries draws values[0] as up and down bars around the
                // zero axis.
                initSeries("净量", 4, 4);

                this.periods[0] = 1;
                this.periods[1] = 3;
                this.periods[2] = 5;
                this.periods[3] = 10;

                this.drawModes[0] = 0;
                this.drawModes[1] = 0x200;
                this.drawModes[2] = 0x200;
                this.drawModes[3] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];
                this.colors[2] = colors[3];
                this.colors[3] = colors[0];

                this.labels[0] = "净";
                this.labels[1] = "三日";
                this.labels[2] = "五日";
                this.labels[3] = "十日";

                setFormat(1, 1);
                return;

            case 42: // 均笔成交
                initSeries("均笔成交", 1, 1);

                this.periods[0] = 1;

                this.drawModes[0] = 0x200;

                this.colors[0] = 0xffff0b;

                this.labels[0] = "均笔成交";

                setFormat(2, 2);
                return;

            case 43: // 大单金额
                initSeries("大单金额", 1, 1);

                this.periods[0] = 1;

                this.drawModes[0] = 0x200;

                this.colors[0] = 0xffff0b;

                this.labels[0] = "大单金额";

                setFormat(1, 1);
                return;

            case 44: // 资金流向
                initSeries("资金流向", 3, 3);

                this.periods[0] = 1;
                this.periods[1] = 1;
                this.periods[2] = 1;

                this.drawModes[0] = 0x200;
                this.drawModes[1] = 0x400;
                this.drawModes[2] = 0x400;

                this.colors[0] = colors[1];
                this.colors[1] = 0xff3232;
                this.colors[2] = 0x02e2f4;

                this.labels[0] = "流向";
                this.labels[1] = "流入";
                this.labels[2] = "流出";

                setFormat(1, 1);
                // break instead of return has the same effect here, because nothing follows the
                // switch.
                break;

            case 45: // 数量及均线
                initSeries("净量", 4, 4);

                this.periods[0] = 1;
                this.periods[1] = 5;
                this.periods[2] = 10;
                this.periods[3] = 20;

                this.drawModes[0] = 0;
                this.drawModes[1] = 0x200;
                this.drawModes[2] = 0x200;
                this.drawModes[3] = 0x200;

                this.colors[0] = colors[1];
                this.colors[1] = colors[2];
                this.colors[2] = colors[3];
                this.colors[3] = colors[0];

                this.labels[0] = "数量";
                this.labels[1] = "MA5";
                this.labels[2] = "MA10";
                this.labels[3] = "MA20";

                setFormat(1, 0);
                return;

            case 47: // 净量及均线
                initSeries("净量", 4, 4);

                this.periods[0] = 1;
                this.periods[1] = 5;
                this.periods[2] = 10;
                this.periods[3] = 20;

                this.drawModes[0] = 0;
                this.drawModes[1] = 0x200;
                this.drawModes[2] = 0x200;
                this.drawModes[3] = 0x200;

                this.colors[0] = colors[0];
                this.colors[1] = colors[1];
                this.colors[2] = colors[3];
                this.colors[3] = colors[0];

                this.labels[0] = "净";
                this.labels[1] = "MA5";
                this.labels[2] = "MA10";
                this.labels[3] = "MA20";

                setFormat(1, 1);
                return;

            case 50: // BBD
                initSeries("BBD", 1, 1);

                this.periods[0] = 1;

                this.drawModes[0] = 0x200;

                this.colors[0] = 0xffff0b;

                this.labels[0] = "净差BBD";

                setFormat(2, 2);
                return;

            case 51: // BBD 净量
                initSeries("BBD", 1, 1);

                this.periods[0] = 1;

                this.drawModes[0] = 0x200;

                this.colors[0] = 0xffff0b;

                this.labels[0] = "净量";

                setFormat(4, 2);
                return;

            // An unknown type changes only chartType. The periods, modes, colours, labels and
            // seriesCount of the previous type stay in place.
            default:
                break;
        }
    }

    /**
     * Sets periodCount and zeroes that many periods, then sets seriesCount. A zero or negative
     * argument leaves the previous value unchanged, and size and count may differ, as in type 15
     * with two periods and three series.
     */
    private void initSeries(String name, int size, int count) {
        if (size > 0) {
            this.periodCount = size;
            for (int i = 0; i < periodCount; i++) {
                periods[i] = 0;
            }
        }
        if (count > 0) {
            this.seriesCount = count;
        }
    }

    /**
     * 用面板参数覆盖缺省参数
     * @param offset 参数表中的行号
     */
    private void loadParams(int offset) {
        // Copies all four slots, whatever periodCount is, from techParams[offset] starting at
        // column paramOffset + 1. With paramOffset 0, for example, columns 1 to 4 are read, so the
        // row needs at least paramOffset + 5 columns.
        for (int i = 0; i < this.periods.length; i++) {
            this.periods[i] = KlineCanvas.techParams[offset][KlineCanvas.paramOffset + 1 + i];
        }
    }

    /**
     * Returns the live matrix itself, so writes through the result change what the drawing methods
     * paint.
     */
    protected final long[][] getData() {
        return values;
    }

    protected final void drawSeries(Graphics g, StockData sd, int start,
            int end) {
        // Nothing is drawn until setCount has allocated a matrix whose row count matches the
        // current seriesCount.
        if (values == null || values.length != seriesCount) {
            return;
        }
        // Runs from the last series to the first, so series 0 is painted last and ends up on top
        // of the others.
        for (int i = seriesCount - 1; i >= 0; i--) {
            switch (drawModes[i]) {
                case 0x200:
                    drawLines(g, values[i], start, end, colors[i]);
                    break;
                case 0x300: {
                    long[] prices = null;
                    // Only type 16 gets prices, taken from column 2 of every record, so that
                    // drawVolumeLines can colour each bar by rise, fall or no change. Other types
                    // pass null and keep a single colour.
                    if (chartType == 16) {
                        prices = new long[sd.getRecordCount()];
                        for (int k = 0; k < prices.length; k++) {
                            prices[k] = sd.records[k][2];
                        }
                    }
                    drawVolumeLines(g, values[i], start, end, colors[i], prices);
                    break;
                }
                case 0x400: {
                    int tp = this.top;
                    int bp = this.bottom;
                    int range = bp - tp;
                    long ext;
                    // A zero range returns from the whole method, so series with a lower index
                    // that are still pending in the loop are not drawn either.
                    if ((ext = maxValue - minValue) == 0L) {
                        return;
                    }
                    /* 零轴位置 */
                    int originY = bp - (int) (range * (0L - minValue * 1000L / ext)) / 1000;
                    // Type 15 ignores the computed range: bar heights use a fixed extent of 300
                    // and the axis sits in the middle of the pane.
                    if (chartType == 15) {
                        ext = 300L;
                        originY = bp - range / 2;
                    }
                    drawCenteredBars(g, values[i], start, end, ext, originY, 0xff0000, 0x00ff00);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 绘制指标折线
     * @param g Graphics
     * @param values 序列值
     * @param start 起始记录
     * @param end 结束记录(不含)
     * @param color 线条颜色
     */
    private void drawLines(Graphics g, long[] values, int start,
            int end, int color) {

        int tp = this.top;
        int bp = this.bottom;

        // Outside full screen the candlestick chart keeps a strip one font-height tall at the
        // bottom, where drawBase writes the q and G markers, so lines and candles stop above it.
        if (screen.fullScreen == 0 && this.chartType == 13) {
            bp -= g.getFont().getHeight();
        }
        int range = bp - tp;
        int lasty = -1, y;

        // A flat range returns at once, because every y value below divides by ext.
        long ext = maxValue - minValue;
        if (ext == 0) {
            return;
        }

        // Type 19 always draws in yellow, whatever colour the caller passes.
        if (this.chartType == 19) {
            color = 0xffff00;
        }

        g.setColor(color);
        int gi = 0;
        for (int i = start; i < end; i++) {
            /*  相对于起始位置 start */
            gi = i - start;
            // gi is the offset into the shared xPositions. Records past the last stored x
            // coordinate end the loop.
            if (gi < 0 || gi >= xPositions.length) {
                break; // Safe guard
            }

            /*  取得 x-点坐标(绘图屏点) */
            int offset = xPositions[gi];

            // An empty point clears lasty, and the next point will not join back to it because the
            // check below also tests values[i - 1].
            if (values[i] == 2147483647L) {
                /*  空点 */
                lasty = -1;
                continue;
            }
            // For a point outside the pane or the very first record, the segment from the previous
            // point is still drawn when that point was in view, so the line runs up to the edge.
            // lasty is then cleared. lasty is at least 0 only after an earlier iteration, so
            // xPositions[gi - 1] is valid here.
            if (offset < this.left || offset > this.right || i <= 0) {
                /*  已经在绘制 x-点坐标外，或者 0 points */
                if (lasty >= 0) {
                    // Linear mapping into the pane. With tp 10, bp 110, minValue 0, maxValue 200
                    // and a value of 50, y = 110 - 100*50/200 = 85.
                    y = bp - (int) (range * (values[i] - minValue) / ext);
                    // A segment whose ends both lie above the top or both below the bottom is
                    // skipped rather than squashed onto the border.
                    if ((y < tp && lasty < tp) || (y > bp && lasty > bp)) {
                        continue; // out of chart
                    }
                    // Both ends are clamped to the band from tp + 1 to bp - 1, so partly visible
                    // segments are drawn inside the frame.
                    int scrlasty = Math.max(
                            Math.min(lasty, bp - 1), tp + 1);
                    int scry = Math.max(Math.min(y, bp - 1), tp + 1);
                    g.drawLine(xPositions[gi - 1],
                            scrlasty, xPositions[gi], scry);
                }
                lasty = -1;
                continue;
            }

            /* Draw lines in chart */
            y = bp - (int) (range * (values[i] - minValue) / ext);
            // The previous y is recomputed when lasty was cleared, as after an out-of-pane point
            // or at the start of the window. Otherwise the value saved from the last pass is
            // reused.
            if (gi > 0 && values[i - 1] != 2147483647L) {
                /* Use pre-computed y-location if possible */
                if (lasty < 0) {
                    lasty = bp - (int) (range * (values[i - 1] - minValue) / ext);
                }
                if ((y < tp && lasty < tp) || (y > bp && lasty > bp)) {
                    continue; // out of chart
                }
                int scrlasty = Math.max(
                    Math.min(lasty, bp - 1), tp + 1);
                int scry = Math.max(Math.min(y, bp - 1), tp + 1);
                g.drawLine(xPositions[gi - 1], scrlasty,
                    xPositions[gi], scry);
            }
            lasty = y;
        }
    }

    /**
     * 分时量线：从底部画到数值位置，按价格涨跌着色
     */
    private void drawVolumeLines(Graphics g, long[] series, int start, int end,
            int color, long[] prices) {
        // Only entries 1 to 3 are chosen below. Yellow is the starting colour, and it is kept when
        // there are no prices or for the first bar of the window.
        int[] palette = {color, 0xffffff, 0xffff00, 0x00ffff};
        int tp = this.top;
        int bp = this.bottom;
        int range = bp - tp;
        long ext;
        if ((ext = maxValue - minValue) != 0L) {
            g.setColor(palette[2]);
            for (int i = start; i < end; i++) {
                int gi = i - start;
                // Points equal to minValue draw nothing. For type 16, computeRange forces minValue
                // to 0, so minutes with no volume stay blank.
                if (series[i] != minValue) {
                    if (gi >= xPositions.length || gi < 0) {
                        break;
                    }
                    int x = xPositions[gi];
                    int baseY = bp - 1;
                    int y;
                    // Each bar's top is kept inside the pane, between tp + 1 and bp - 1, whatever
                    // the value.
                    if ((y = bp - (int) (range * (series[i] - minValue) / ext)) <= tp) {
                        y = tp + 1;
                    }
                    if (y > bp - 1) {
                        y = bp - 1;
                    }
                    // Compares each price with the previous record's price: a rise draws yellow,
                    // no change white, and a fall cyan. The colour stays set for later bars until
                    // it is changed again.
                    if (gi > 0 && prices != null) {
                        if (prices[i] > prices[i - 1]) {
                            g.setColor(palette[2]);
                        } else if (prices[i] == prices[i - 1]) {
                            g.setColor(palette[1]);
                        } else {
                            g.setColor(palette[3]);
                        }
                    }
                    // Vertical line from just above the bottom edge up to one pixel above the
                    // scaled value.
                    g.drawLine(x, baseY, xPositions[gi], y - 1);
                }
            }
        }
    }

    /**
     * 以零轴为基准绘制竖线，正值向上、负值向下
     */
    private void drawCenteredBars(Graphics g, long[] series, int start, int end,
            long ext, int originY, int upColor, int downColor) {
        int tp = this.top;
        int bp = this.bottom;
        int range = bp - tp;
        for (int i = start; i < end; i++) {
            int gi = i - start;
            // Empty and zero points draw nothing, so no stray pixel appears on the axis.
            if (series[i] != 2147483647L && series[i] != 0L) {
                if (gi >= xPositions.length || gi < 0) {
                    break;
                }
                int x = xPositions[gi];
                int y;
                // Heights are in thousandths of ext, which the caller supplies. With originY 60,
                // range 100, ext 200 and a value of 50, 50*1000/200 = 250 and 100*250/1000 = 25,
                // so y = 35. The result is clamped into the pane.
                if ((y = originY - (int) (range * (series[i] * 1000L / ext)) / 1000) <= tp) {
                    y = tp + 1;
                }
                if (y >= bp) {
                    y = bp - 1;
                }
                // Positive values run from the axis up to one pixel past y, and negative values
                // from the axis down to one pixel past y, each in its own colour.
                if (series[i] > 0L) {
                    g.setColor(upColor);
                    g.drawLine(x, originY, xPositions[gi], y - 1);
                } else if (series[i] < 0L) {
                    g.setColor(downColor);
                    g.drawLine(x, originY, xPositions[gi], y + 1);
                }
            }
        }
    }

    /**
     * Draw volume bars
     */
    private void drawBars(Graphics g, long[] vals, int start, int end, long ext, int originY, int upColor, int downColor) {
        int tp = this.top;
        int bp = this.bottom;
        // Bar width follows the shared zoom level, and the filled rectangles below are one pixel
        // wider than that.
        int barWidth = BAR_WIDTHS[zoomLevel];
        int range = bp - tp;
        int dataIndex = 0;

        /* Draw bars for volume */
        for (int i = start; i < end; i++) {
            /*  相对于起始位置 start */
            dataIndex = i - start;
            if (vals[i] == 2147483647L || vals[i] == 0L) {
                continue;
            }

            if (dataIndex >= xPositions.length || dataIndex < 0) {
                break;
            }

            /* Calculate width, location */
            int xPos = xPositions[dataIndex];
            int yPos;
            if (this.chartType == 41) {
                // Type 41 uses a factor ten times larger and divides by ten at the end, so the
                // scale matches the other branch but keeps one more digit before rounding. With
                // the ext*3 that callers pass, a value equal to ext reaches about 0.83 of the pane
                // height.
                yPos = ((originY * 10) - (int) (range * ((vals[i] * 25000) / ext)) / 1000) / 10;

                /* 保证很小的值也至少有 2px 高 */
                if (vals[i] > 0 && (originY - yPos >= 0) && (originY - yPos < 2)) {
                    yPos = originY - 2;
                }
                if (vals[i] < 0 && (yPos - originY >= 0) && (yPos - originY < 2)) {
                    yPos = originY + 2;
                }
            } else {
                // For example, range 100, ext 600 and a value of 120: 120*2500/600 = 500, and
                // 100*500/1000 = 50, so the bar rises 50 pixels above the axis.
                yPos = originY
                        - (int) (range * ((vals[i] * 2500) / ext)) / 1000;
            }

            if (yPos <= tp) {
                yPos = tp + 1; // shift inside
            }
            if (yPos >= bp) {
                yPos = bp - 1;
            }

            /* Draw red/green volume bars */
            if (vals[i] > 0) {
                g.setColor(upColor);
                g.fillRect(xPos, yPos, barWidth + 1, originY - yPos);
            } else if (vals[i] < 0) {
                g.setColor(downColor);
                g.fillRect(xPos, originY, barWidth + 1, yPos - originY);

            }
        }
        return;
    }

    /**
     * Draw K-line data
     */
    protected final void drawBase(Graphics g, StockData sd, int start,
            int end) {
        /* Sanity check */
        if (maxValue == minValue || sd.records == null) {
            // maxValue equal to minValue would make scaleY divide by zero, so nothing is drawn in
            // that case.
            return;
        }
        int barHalfWidth = BAR_WIDTHS[zoomLevel] / 2;

        int openY = 0;
        int highY = 0;
        int lowY = 0;
        int closeY = 0;

        int tp = this.top;
        int bp = this.bottom;
        int barWidth = BAR_WIDTHS[zoomLevel];
        // Keeps a strip one font-height tall free at the bottom outside full screen. The q and G
        // markers below are drawn at the raised bottom with a TOP anchor, so they land in that
        // strip.
        if (screen.fullScreen == 0 && this.chartType == 13) {
            //保证10K时，圈圈不被覆盖
            bp -= g.getFont().getHeight();
        }
        /* Draw candle stick lines */
        end = Math.min(end, sd.getRecordCount());
        start = Math.max(start, 0);
        if (start > end || start >= sd.records.length
            || end > sd.records.length) {
            return;
        }
        
        // Any exception is printed and ends the candle loop, so the candles already drawn stay on
        // screen.
        try {
        for (int i = start; i < end; i++) {
            int gi = i - start;
            if (gi < 0) {
                continue; //out of chart
            }
            if (gi > visibleCount) {
                break;  // out of chart
            }

            /* Coordinates of candlestick */
            openY = scaleY(sd.records[i][5], maxValue, minValue, tp, bp);
            highY = scaleY(sd.records[i][3], maxValue, minValue, tp, bp);
            lowY = scaleY(sd.records[i][4], maxValue, minValue, tp, bp);
            closeY = scaleY(sd.records[i][2], maxValue, minValue, tp, bp);

            // The first record has no previous close, so it is drawn red only when its close is
            // above its open. An equal open and close draws it cyan.
            if (i == 0) {
                if (sd.records[i][5] < sd.records[i][2]) {
                    g.setColor(0xff0000/*red*/);
                    // Above the narrowest zoom, a red candle is a hollow box between close and
                    // open, with wicks from low to open and from high to close so that no wick
                    // crosses the hollow body. At width 1 a single low-to-high line is drawn.
                    if (barWidth > BAR_WIDTHS[0]) {
                        g.drawRect(xPositions[gi], closeY, barWidth, openY - closeY);
                        g.drawLine(xPositions[gi] + barHalfWidth, lowY,
                                xPositions[gi] + barHalfWidth, openY);
                        g.drawLine(xPositions[gi] + barHalfWidth, highY,
                                xPositions[gi] + barHalfWidth, closeY);
                    } else {
                        g.drawLine(xPositions[gi] + barHalfWidth, lowY,
                                xPositions[gi] + barHalfWidth, highY);
                    }
                } else {
                    g.setColor(0x00ffff); // cyan
                    if (barWidth > BAR_WIDTHS[0]) {
                        // A cyan body is filled. When open and close map to the same row, a filled
                        // rectangle would have zero height, so a horizontal line is drawn instead.
                        // The full wick is then drawn over the body.
                        if (closeY == openY) {
                            g.drawLine(xPositions[gi], openY,
                                    xPositions[gi] + barWidth,
                                    openY);

                        } else {
                            g.fillRect(xPositions[gi], openY, barWidth + 1,
                                    closeY - openY);
                        }
                    }
                    g.drawLine(xPositions[gi] + barHalfWidth,
                            lowY, xPositions[gi] + barHalfWidth,
                            highY);
                }
            } else {
                // Later records are red when the close is above the open, or when open equals
                // close and the close is above the previous record's close.
                if (sd.records[i][5] < sd.records[i][2]
                        || (sd.records[i][5] == sd.records[i][2]
                                && sd.records[i][2] > sd.records[i - 1][2])) {
                    g.setColor(0xff0000); // red
                    if (barWidth > BAR_WIDTHS[0]) {
                        g.drawRect(xPositions[gi], closeY, barWidth, openY - closeY);
                        g.drawLine(xPositions[gi] + barHalfWidth, lowY,
                                xPositions[gi] + barHalfWidth, openY);
                        g.drawLine(xPositions[gi] + barHalfWidth, highY,
                                xPositions[gi] + barHalfWidth, closeY);
                    } else {
                        g.drawLine(xPositions[gi] + barHalfWidth, lowY,
                                xPositions[gi] + barHalfWidth, highY);
                    }
                } else {
                    g.setColor(0x00ffff); // cyan
                    if (barWidth > BAR_WIDTHS[0]) {
                        if (closeY == openY) {
                            g.drawLine(xPositions[gi], openY,
                                    xPositions[gi] + barWidth, openY);

                        } else {
                            g.fillRect(xPositions[gi], openY, barWidth + 1,
                                    closeY - openY);
                        }
                    }
                    g.drawLine(xPositions[gi] + barHalfWidth,
                            lowY, xPositions[gi] + barHalfWidth,
                            highY);
                }
            }

            /* 标注 q 信号 */
            if (sd.indexTableA != null) {
                // The first record has no previous timestamp to compare with, and continue also
                // skips the G check for it.
                if (i == 0) {
                    continue;
                }
                long ts = sd.records[i][1];
                long lastts = sd.records[i - 1][1];
                for (int j = 0; j < sd.indexTableA[0].length; j++) {
                    long q = sd.indexTableA[0][j];
                    // Column 1 is compared with each time in row 0 of the signal table. A marker
                    // appears on an exact match, or when the signal time falls strictly between
                    // the previous and the current record: with previous 100, current 105 and
                    // signal 103, record 105 is marked.
                    if (ts == q || (ts > q && lastts < q)) {
                        // The marker colour comes from the shared canvas flag: red when it is set,
                        // cyan otherwise.
                        g.setColor(KlineCanvas.redQSignal ? 0xff0000 : 0x00ffff);
                        g.drawString("q", xPositions[gi], bp,
                            Graphics.HCENTER | Graphics.TOP);
                    }
                }
            }

            /* 标注 G 信号 */
            if (sd.indexTableB != null) {
                if (i == 0) {
                    continue;
                }
                long ts = sd.records[i][1];
                long lastts = sd.records[i - 1][1];
                for (int j = 0; j < sd.indexTableB[0].length; j++) {
                    long q = sd.indexTableB[0][j];
                    if (ts == q || (ts > q && lastts < q)) {
                        // G markers use their own canvas flag, with the same red and cyan choice
                        // and the same time matching as the q markers.
                        if (KlineCanvas.redGSignal) {
                            g.setColor(0xff0000);
                        } else {
                            g.setColor(0x00ffff);
                        }
                        g.drawString("G", xPositions[gi], bp,
                            Graphics.HCENTER | Graphics.TOP);
                    }
                }
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以零轴为基准绘制第一个序列的柱状图
     */
    final void drawMainSeries(Graphics g, StockData sd, int start, int end,
            int upColor, int downColor) {
        // Without a range or records, the data notice text is drawn in place of the chart.
        if (maxValue - minValue != 0 && sd.records != null) {
            int topY = this.top;
            int bottomY = this.bottom;
            int range = bottomY - topY;
            long ext = maxValue - minValue;
            if (ext == 0) {
                return;
            }

            /* Get location for 0 level */
            int originY = bottomY
                    - (int) (range * (0 - minValue * 1000 / ext)) / 1000;
            // Passing three times the range makes values[0] bars reach about 0.83 of the pane
            // height at most, so they leave headroom at the top.
            drawBars(g, values[0], start, end, ext * 3, originY, upColor, downColor);
            return;
        }
        drawNotice(g, sd);
    }

    /**
     * 在中线上下叠加绘制四组柱状图
     */
    final void drawOscillator(Graphics g, StockData sd, int start, int end) {
        try {
            // The whole body sits in a try whose catch does nothing, so any failure just leaves
            // the layers drawn so far.
            if (maxValue - minValue == 0 || sd.records == null) {
                drawNotice(g, sd);
                return;
            }

            long vals[] = null;
            int topY = this.top;
            int bottomY = this.bottom;
            int range = bottomY - topY;
            // Only maxValue is used as the extent. For type 40, computeRange sets minValue to
            // -maxValue, so the range is symmetric around the axis fixed at mid-height.
            long ext = maxValue;
            int iMax = sd.records.length;
            int originY = bottomY - (range / 2);
            // One scratch array, sized to the records, is refilled before each of the last three
            // layers.
            vals = new long[sd.records.length];

            /* Draw bars */
            drawBars(g, values[2], start, iMax, ext * 3, originY, 0x600016, 0x600016);

            int i = 0;
            for (i = 0; i < vals.length; i++) {
                vals[i] = -values[3][i];
            }
            drawBars(g, vals, start, iMax, ext * 3, originY, 0x6016, 0x6016);

            for (i = 0; i < vals.length; i++) {
                vals[i] = sd.records[i][0];
            }
            drawBars(g, vals, start, iMax, ext * 3, originY, 0xff0000, 0xff0000);

            for (i = 0; i < vals.length; i++) {
                vals[i] = -sd.records[i][2];
            }
            drawBars(g, vals, start, iMax, ext * 3, originY, 0xff00, 0xff00);
        } catch (Exception e) {
        }
    }

    public final void drawNotice(Graphics g, StockData sd) {
		// Nothing is drawn when the record set carries no notice text.
		String notice = sd.techData;
		if (notice == null || notice.length() <= 0) {
            return;
        }
        // The caller's colour and font are saved here and restored at the end, so the notice
        // leaves no drawing state changed.
        int ocolor = g.getColor();

        g.setColor(0x000000);
        Font of = g.getFont();
        g.setFont(Config.getFont());
        // Fills black from this pane's top to the full screen height and width, so the notice also
        // covers whatever lies below the pane.
        g.fillRect(0, this.top, Config.screenWidth, Config.screenHeight);
        Vector lines = new Vector();

        // splitLines wraps the text to the screen width into the vector, and each resulting line
        // is drawn one Config.lineHeight lower than the line before.
        PageCanvas.splitLines(g.getFont(), Config.screenWidth, notice, lines);
        g.setColor(0xffffff);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 0, this.top
                    + (Config.lineHeight * i), Graphics.LEFT | Graphics.TOP);
        }
        g.setFont(of);
        g.setColor(ocolor);
    }

    /**
     * 绘制成交量柱，按涨跌着色
     */
    protected final void drawVolumeBars(Graphics g, StockData sd, int start,
            int end) {
        if (maxValue - minValue != 0 && sd.records != null) {
            int barWidth = BAR_WIDTHS[zoomLevel];
            int halfCandle = barWidth / 2;
            int bp = this.bottom;
            for (int i = start; i < end; i++) {
                int gi = i - start;
                if (gi < 0) {
                    continue; // out of chart
                }
                if (gi > visibleCount) {
                    return; // out of chart
                }
                long vol = sd.records[i][0];
                // The bar height comes from column 0, scaled against the current range. Each bar
                // runs from that point down to the bottom edge.
                int barTop = scaleY(vol, maxValue, minValue, this.top, this.bottom);

                // The first record is coloured only by its open against its close, because it has
                // no previous close to compare with.
                if (i == 0) {
                    if (sd.records[i][5] < sd.records[i][2]) {
                        g.setColor(0xff0000);
                        int len = bp - barTop;
                        if (barWidth > BAR_WIDTHS[0]) {
                            g.fillRect(xPositions[gi], barTop, barWidth, len);
                        } else {
                            g.drawLine(xPositions[gi] + halfCandle, barTop,
                                    xPositions[gi] + halfCandle, bp);
                        }
                    } else {
                        g.setColor(0x00ffff);
                        int len = bp - barTop;
                        if (barWidth > BAR_WIDTHS[0]) {
                            g.fillRect(xPositions[gi], barTop, barWidth + 1, len);
                        } else {
                            g.drawLine(xPositions[gi] + halfCandle, barTop,
                                    xPositions[gi] + halfCandle, bp);
                        }
                    }
                } else {
                    // Later records need column 5 for the colour test, so a shorter record ends
                    // the drawing.
                    if (sd.records[i].length <= 5) {
                        return; // Protect
                    }
                    // Red bars are hollow outlines and cyan bars are filled, one pixel wider. At
                    // the narrowest zoom both are single vertical lines through the bar centre.
                    if (sd.records[i][5] < sd.records[i][2]
                            || (sd.records[i][5] == sd.records[i][2]
                                    && sd.records[i][2] > sd.records[i - 1][2])) {
                        g.setColor(0xff0000); // red
                        int len = bp - barTop;
                        if (barWidth > BAR_WIDTHS[0]) {
                            g.drawRect(xPositions[gi], barTop, barWidth, len);
                        } else {
                            g.drawLine(xPositions[gi] + halfCandle, barTop,
                                    xPositions[gi] + halfCandle, bp);
                        }
                    } else {
                        g.setColor(0x00ffff); // cyan
                        int len = bp - barTop;
                        if (barWidth > BAR_WIDTHS[0]) {
                            g.fillRect(xPositions[gi], barTop, barWidth + 1, len);
                        } else {
                            g.drawLine(xPositions[gi] + halfCandle, barTop,
                                    xPositions[gi] + halfCandle, bp);
                        }
                    }
                }
            }
            return;
        }
        drawNotice(g, sd);
    }

    /**
     * Calculate Y level relative to curent ranges using linear scaling
     *
     */
    private static int scaleY(long value, long maxValue, long minValue, int tp,
            int bp) {
        // Precondition: maxValue must differ from minValue. For example, tp 0, bp 100, minValue
        // 10, maxValue 110 and a value of 35 give y = 100 - 100*25/100 = 75.
        int y = bp - (int) ((bp - tp) * (value - minValue) / (maxValue - minValue));

        // Only values outside the pane are pulled in, to one pixel inside the border. A y exactly
        // equal to tp or bp is kept.
        if (y < tp) {
            y = tp + 1; // adjusted inside
        } else if (y > bp) {
            y = bp - 1;
        }
        return y;
    }

    /** 上下限中是否仍有占位值 */
    protected final boolean isEmpty() {
        // True while either bound still holds a sentinel, that is, before a scan has found a real
        // value for both.
        if (!isPlaceholder(maxValue) && !isPlaceholder(minValue)) {
            return false;
        }
        return true;
    }

    /** 是否为表示空值的占位值 */
    private static boolean isPlaceholder(long value) {
        // Three sentinels count as empty: plus and minus 2147483647 and -2147483648, which is
        // Integer.MIN_VALUE. Some loaders and scans test only the last of these.
        if (value == -2147483647L || value == 2147483647L || value == -2147483648L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Widens the current bounds over the half-open span from start to end, skipping sentinels. It
     * never resets them, so repeated calls build up one range across several series.
     */
    private void updateRange(long values[], int start, int end) {
        for (int i = start; i < end; i++) {
            if (isPlaceholder(values[i])) {
                continue; // Skip invalid data points
            }
            if (values[i] > maxValue) {
                maxValue = values[i];
            }
            if (values[i] < minValue) {
                minValue = values[i];
            }
        }
    }

    /**
     * Compute new range
     */
    protected final synchronized void computeRange(StockData sd) {
        // Shares the instance lock with loadData, so a range scan cannot overlap a recomputation
        // of the series. Exceptions are swallowed, which can leave a partly computed range.
        try {
            // With no records the previous range is kept, because the method returns before the
            // reset.
            if (sd == null || sd.getRecordCount() <= 0) {
                return;
            }
            resetExtremes();

            long[][] vals = null;

            vals = sd.records;
            int end = sd.getRecordCount();
            // Intraday types scan from record 0, not from the scroll start, so the whole day sets
            // the range.
            if (chartType == 14 || chartType == 15 || chartType == 16) {

                int seriesEnd = seriesCount;
                if (chartType == 15) {
                    seriesEnd--; // skip last one
                }
                for (int i = 0; i < seriesEnd; i++) {
                    // Only series 0 counts, except for market type 5, where every series counts.
                    // For type 15 the last series is always left out.
                    if (!(i < 1 || sd.getMarketType() == 5)) {
                        continue;
                    }
                    /* Update data range */
                    updateRange(values[i], 0, end);
                }
                /* Min value should be 0 for volume data */
                if (chartType == 16) {
                    // Volume bars always start from zero at the bottom of the pane.
                    minValue = 0;
                }
                return;
            }

            // Starting both bounds at zero keeps the zero axis inside the range, so bars can grow
            // from it. Only the Integer.MIN_VALUE sentinel is skipped.
            if (50 == chartType || 51 == chartType) {
                if (sd.records != null) {
                    maxValue = minValue = 0;
                    for (int i = 0; i < end; i++) {
                        if (values[0][i] > maxValue && values[0][i] != -2147483648L) {
                            maxValue = values[0][i];
                        }
                        if (values[0][i] < minValue && values[0][i] != -2147483648L) {
                            minValue = values[0][i];
                        }
                    }
                }
                return;
            }

            /* 起始记录 */
            int start1st = KlineCanvas.getBeginIndex();

            // The top comes from series 1 (inflow) and the bottom from series 2 (outflow, stored
            // negated), both anchored at zero.
            if (44 == chartType) {
                if (sd.records != null) {
                    maxValue = minValue = 0;
                    for (int i = start1st; i < end; i++) {
                        if (values[1][i] > maxValue && values[1][i] != -2147483648L) {
                            maxValue = values[1][i];
                        }
                        if (values[2][i] < minValue && values[2][i] != -2147483648L) {
                            minValue = values[2][i];
                        }
                    }
                }
                return;
            }


            if (42 == chartType || 47 == chartType) {
                if (sd.records != null) {
                    maxValue = minValue = 0;
                    for (int i = start1st; i < end; i++) {
                        if (values[0][i] > maxValue && values[0][i] != -2147483648L) {
                            maxValue = values[0][i];
                        }
                        if (values[0][i] < minValue && values[0][i] != -2147483648L) {
                            minValue = values[0][i];
                        }
                    }
                }
                return;
            }

            // All four series count here, because the running sums can be much larger than the
            // daily net.
            if (41 == chartType) {
                if (sd.records != null) {
                    maxValue = minValue = 0;
                    for (int k = 0; k < this.seriesCount; k++) {
                        for (int i = start1st; i < end; i++) {
                            if (values[k][i] > maxValue && values[k][i] != -2147483648L) {
                                maxValue = values[k][i];
                            }
                            if (values[k][i] < minValue && values[k][i] != -2147483648L) {
                                minValue = values[k][i];
                            }
                        }
                    }
                }
                return;
            }

            // These types scan column 0 of the records directly rather than the computed series.
            if (45 == chartType || 43 == chartType) {
                if (vals != null) {
                    maxValue = minValue = 0;
                    for (int i = start1st; i < end; i++) {
                        if (vals[i][0] > maxValue && vals[i][0] != -2147483648L) {
                            maxValue = vals[i][0];
                        }
                        if (vals[i][0] < minValue && vals[i][0] != -2147483648L) {
                            minValue = vals[i][0];
                        }
                    }
                }
                return;
            }

            // The range is symmetric. For example, a highest buy sum of 800 and a lowest sell sum
            // of -1200 give 800 + (-1200) <= 0, so maxValue becomes 1200 and minValue -1200.
            if (40 == chartType) {
                long highest = 0;
                long lowest = 0;

                for (int i = start1st; i < end; i++) {
                    if ((vals[i][0] + vals[i][2]) > highest) {
                        highest = (vals[i][0] + vals[i][2]);
                    }

                    if (((-vals[i][3]) - vals[i][4]) < lowest) {
                        lowest = ((-vals[i][3]) - vals[i][4]);
                    }
                }

                if ((highest + lowest) <= 0) {
                    maxValue = -lowest;
                } else {
                    maxValue = highest;
                }
                minValue = -maxValue;

                return;
            }

            /* 起始记录 */
            start1st = KlineCanvas.getBeginIndex();

            /* Set up biased ranges. */
            switch (chartType) {
                // The floor starts at zero and drops only for negative entries. The scan reads raw
                // column 0 with no sentinel check.
                case 1:
                case 19:
                    minValue = 0;

                    for (int i = start1st; i < end; i++) {
                        maxValue = (vals[i][0] > maxValue ? vals[i][0]
                                : maxValue);
                        minValue = vals[i][0] < minValue ? vals[i][0]
                                : minValue;
                    }
                    return;
                // The candle range uses each visible high (column 3) and low (column 4). The
                // moving averages are not scanned, and drawLines clamps any line that falls
                // outside this range.
                case 13:
                    for (int i = start1st; i < end; i++) {
                        maxValue = (vals[i][3] > maxValue
                                && vals[i][3] != 2147483647L ? vals[i][3]
                                : maxValue);
                        minValue = vals[i][4] < minValue
                                && vals[i][4] != -2147483647L ? vals[i][4]
                                : minValue;
                    }
                    return;
                // Columns 0 and 2 both count, matching the two series that loadData copies from
                // them.
                case 21:
                case 25:
                case 26:
                    if (sd.records != null) {
                        for (int i = start1st; i < end; i++) {
                            maxValue = (vals[i][0] > maxValue
                                    && vals[i][0] != -2147483648L ? vals[i][0]
                                    : maxValue);
                            minValue = vals[i][0] < minValue
                                    && vals[i][0] != -2147483648L ? vals[i][0]
                                    : minValue;
                        }

                        for (int i = start1st; i < end; i++) {
                            maxValue = (vals[i][2] > maxValue
                                    && vals[i][2] != -2147483648L ? vals[i][2]
                                    : maxValue);
                            minValue = vals[i][2] < minValue
                                    && vals[i][2] != -2147483648L ? vals[i][2]
                                    : minValue;
                        }
                    }
                    return;
                case 22:
                case 24:
                case 30:
                    if (sd.records != null) {
                        for (int i = start1st; i < end; i++) {
                            maxValue = (vals[i][0] > maxValue
                                    && vals[i][0] != -2147483648L ? vals[i][0]
                                    : maxValue);
                            minValue = vals[i][0] < minValue
                                    && vals[i][0] != -2147483648L ? vals[i][0]
                                    : minValue;
                        }
                    }
                    return;
                case 23:
                    if (sd.records != null) {
                        for (int i = start1st; i < end; i++) {
                            maxValue = (vals[i][2] > maxValue
                                    && vals[i][2] != -2147483648L ? vals[i][2]
                                    : maxValue);
                            minValue = vals[i][2] < minValue
                                    && vals[i][2] != -2147483648L ? vals[i][2]
                                    : minValue;
                        }
                    }
                    return;
                // Columns 0, 2 and 3 count, matching the three series copied in loadData.
                case 27:
                    for (int i = start1st; i < end; i++) {
                        maxValue = (vals[i][0] > maxValue
                                && vals[i][0] != -2147483648L ? vals[i][0]
                                : maxValue);
                        minValue = vals[i][0] < minValue
                                && vals[i][0] != -2147483648L ? vals[i][0]
                                : minValue;
                    }
                    for (int i = start1st; i < end; i++) {
                        maxValue = (vals[i][2] > maxValue
                                && vals[i][2] != -2147483648L ? vals[i][2]
                                : maxValue);
                        minValue = vals[i][2] < minValue
                                && vals[i][2] != -2147483648L ? vals[i][2]
                                : minValue;
                    }
                    for (int i = start1st; i < end; i++) {
                        maxValue = (vals[i][3] > maxValue
                                && vals[i][3] != -2147483648L ? vals[i][3]
                                : maxValue);
                        minValue = vals[i][3] < minValue
                                && vals[i][3] != -2147483648L ? vals[i][3]
                                : minValue;
                    }
                    return;
                case 28:
                    for (int i = start1st; i < end; i++) {
                        maxValue = (vals[i][0] > maxValue
                                && vals[i][0] != -2147483648L ? vals[i][0]
                                : maxValue);
                        minValue = vals[i][0] < minValue
                                && vals[i][0] != -2147483648L ? vals[i][0]
                                : minValue;
                    }
                    return;
                case 29:
                    for (int i = start1st; i < end; i++) {
                        maxValue = (vals[i][4] > maxValue
                                && vals[i][4] != -2147483648L ? vals[i][4]
                                : maxValue);
                        minValue = vals[i][4] < minValue
                                && vals[i][4] != -2147483648L ? vals[i][4]
                                : minValue;
                    }
                    return;
                // Computed indicators, and types 17 and 18, take the range of every series over
                // the visible records.
                default:
                    /* Update data range */
                    for (int i = 0; i < seriesCount; i++) {
                        updateRange(values[i], start1st, end);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    //-----------------相同处理------------------------
    private static final long movingAverage(long price, long period, long avg) {
        // Weighted smoothing that gives the new price a weight of 2/(period + 1). For example,
        // price 110, period 12 and previous 100 give (220 + 1100)/13 = 101 after integer division.
        return (2 * price + (period - 1) * avg) / (period + 1);
    }

    /**
     * Smoothing with a weight of 1/mBase for the new value. For example, a value of 8000 with
     * mBase 3 and a previous 5000 gives (8000 + 10000)/3 = 6000.
     */
    private static final long ema(long day, long mBase, long k, long ema_1) {
        return (day * 1 + ((mBase - 1) * ema_1)) / (mBase);
    }

    /**
     * Compute values for various indicators.
     */
    protected final synchronized void loadData(StockData sd) {
        if (sd == null) {
            return;
        }
        // The bounds are cleared here, and computeRange must run afterwards to set them from the
        // new series.
        resetExtremes();

        long vals[][] = null;
        vals = sd.records;
        int end = sd.getRecordCount();
        // An exception stops the filling, and the rest of values keeps whatever it held before.
        try {
            if (chartType == 14 || chartType == 15 || chartType == 16) {

                long totalArea = 0;
                long preArea = 0;

                // Column 0 is cumulative, so each minute's volume is its difference from the
                // previous record. The first record is used as it is.
                if (chartType == 16) {
                    for (int i = 0; i < end; i++) {
                        if (i > 0) {
                            values[0][i] = vals[i][0] - vals[i - 1][0];
                        } else {
                            values[0][i] = vals[i][0];
                        }
                    }
                    return;
                }

                if (chartType == 14) {
                    for (int i = 0; i < end; i++) {
                        // When volume has not moved and the price is zero, the previous point is
                        // carried forward, or sd.startDate for the first record, so the line has
                        // no drop to zero.
                        if ((vals[i][0] - preArea) == 0 && vals[i][2] == 0) {
                            if (i == 0) {
                                values[0][i] = sd.startDate;
                            } else {
                                values[0][i] = values[0][i - 1];
                            }
                        } else {
                            values[0][i] = vals[i][2];
                        }

                        preArea = vals[i][0];

                        // When the record has a nonzero value in field19Column, that value times
                        // 10000 is the running total. Otherwise the total builds up as price times
                        // the volume change.
                        if ((StockData.field19Column < sd.columnCount) && (vals[i][StockData.field19Column] != 0)) {
                            totalArea = vals[i][StockData.field19Column] * 10000;
                        } else {
                            if (i == 0) {
                                totalArea = vals[i][2] * vals[i][0];
                            } else {
                                totalArea += vals[i][2]
                                        * (vals[i][0] - vals[i - 1][0]);
                            }
                        }
                        if (vals[i][0] == 0) {
                            values[1][i] = sd.startDate;
                        } else if (vals[i][0] < 0) {
                            values[1][i] = 2147483647L;
                        } else {
                            // Running total divided by cumulative volume. For example, (price 10,
                            // volume 100) and then (price 12, volume 150) give 1000 and 1000 +
                            // 12*50 = 1600, and 1600/150 = 10.
                            values[1][i] = totalArea / vals[i][0];
                        }
                    }
                    return;
                }

                // Types 14 and 16 have already returned, so this branch runs for type 15.
                if (chartType != 50) {
                    for (int i = 0; i < end; i++) {
                        if (vals[i][0] == 0 && vals[i][2] == 0) {
                            if (i == 0) {
                                values[0][i] = sd.startDate;
                            } else {
                                values[0][i] = values[0][i - 1];
                            }
                        } else {
                            values[0][i] = vals[i][2];
                        }
                        if (sd.getMarketType() == 5 || (chartType == 15 && sd.getMarketType() == 6)) {
                            if (vals[i][3] != 0 && vals[i][3] != -2147483648L) {
                                // Column 3 scales sd.startDate in ten-thousandths. For example,
                                // 250 and 3000 give (10250*3000)/10000 = 3075. A zero or sentinel
                                // value carries the previous point forward.
                                values[1][i] = ((vals[i][3] + 10000) * sd.startDate) / 10000;
                            } else if (i == 0) {
                                values[1][i] = vals[i][2];
                            } else {
                                values[1][i] = values[1][i - 1];
                            }
                        }

                        if (sd.getMarketType() == 5 || (chartType == 15 && sd.getMarketType() == 6)) {
                            values[2][i] = vals[i][4] / 100;
                        }
                    }
                }
                return;
            }

            if (chartType == 17 || chartType == 18) {
                // Writes only when the records fit in the matrix allocated by setCount.
                if (0 < end && end <= totalCount && totalCount != 0) {
                    if (chartType == 17) {
                        for (int i = 0; i < end; i++) {
                            values[0][i] = vals[i][0];
                        }
                        return;
                    }

                    if (chartType == 18) {
                        long jz = vals[0][0];
                        long sz = vals[0][2];

                        if (jz == 0) {
                            for (int i = 0; i < end; i++) {
                                values[0][i] = 0;
                            }
                        } else {
                            for (int i = 0; i < end; i++) {
                                // Change from the first record in ten-thousandths. For example, a
                                // first value of 1000 and a current value of 1050 give 500. A zero
                                // base writes zeros, to avoid dividing by zero.
                                values[0][i] = ((vals[i][0] - jz) * 10000) / jz;
                            }
                        }

                        if (sz == 0) {
                            for (int i = 0; i < end; i++) {
                                values[1][i] = 0;
                            }
                        } else {
                            for (int i = 0; i < end; i++) {
                                values[1][i] = ((vals[i][2] - sz) * 10000) / sz;
                            }
                        }
                    }
                    return;
                }
                return;
            }

            switch (chartType) {
                // Sliding-window average of column 0. The first period-1 records are empty, and
                // each later record adds the newest value and removes the oldest. With period 5,
                // records 0 to 3 are empty and record 4 averages records 0 to 4.
                case 1: { // 成交量均线
                    for (int i = 0; i < seriesCount; i++) {
                        if (this.periods[i] > 0) {
                            long sumAmt = 0;
                            for (int ti = 0; ti < end; ti++) {
                                if (ti < this.periods[i] - 1) {
                                    this.values[i][ti] = 2147483647L;
                                    sumAmt += vals[ti][0];
                                } else {
                                    long sum1 = sumAmt + vals[ti][0];
                                    this.values[i][ti] = (sum1 / this.periods[i]);
                                    sumAmt = sum1 - vals[ti + 1 - this.periods[i]][0];
                                }
                            }
                        }
                    }
                    break;
                }

                case 2: { //--------------------MACD指标--------------------------------------------------
                    long avgFast = 0;
                    long avgSlow = 0;
                    long dea = 0;

                    for (int i = 0; i < end; i++) {
                        if (i > 0) {
                            avgFast = movingAverage(vals[i][2], periods[0],
                                    avgFast);
                            avgSlow = movingAverage(vals[i][2], periods[1],
                                    avgSlow);

                            dea = movingAverage(avgFast - avgSlow,
                                    periods[2], dea);
                        } else {
                            // The first record seeds both averages with its own close, so their
                            // difference starts at zero.
                            avgFast = movingAverage(vals[i][2], periods[0],
                                    vals[i][2]);
                            avgSlow = movingAverage(vals[i][2], periods[1],
                                    vals[i][2]);

                            dea = movingAverage(avgFast - avgSlow, periods[2], avgFast - avgSlow);
                        }
                        values[0][i] = avgFast - avgSlow;
                        values[1][i] = dea;
                        // Series 0 is fast minus slow, series 1 its smoothing, and series 2 twice
                        // their gap, drawn as bars around the zero axis.
                        values[2][i] = 2 * (values[0][i] - values[1][i]);
                    }

                    break;
                }

                case 3: { // KDJ
                    long Cn = 0, Ln = 0, Hn = 0;

                    for (int i = 0; i < end; i++) {
                        if (i == 0) {
                            /* Compute defaults */
                            Cn = vals[i][3] != vals[i][4] ? ((vals[i][2] - vals[i][4]) * 10000) / (vals[i][3] - vals[i][4]) : 0;
                            values[0][i] = ema(Cn, periods[1], 1, 0);
                            values[1][i] = ema(values[0][i], periods[2], 1, 0);
                            values[2][i] = 3 * values[0][i] - 2 * values[1][i];
                        } else if (i <= periods[0] - 1) {
                            /* find lowest, highest values */
                            for (int j = 0; j <= i; j++) {
                                if (j == 0) {
                                    Hn = vals[j][3];
                                    Ln = vals[j][4];
                                } else {
                                    Hn = Hn < vals[j][3] ? vals[j][3] : Hn;
                                    Ln = Ln > vals[j][4] ? vals[j][4] : Ln;
                                }
                            }
                            Cn = Hn != Ln ? ((vals[i][2] - Ln) * 10000) / (Hn - Ln) : 0;
                            values[0][i] = ema(Cn, periods[1], 1,values[0][i - 1]);
                            values[1][i] = ema(values[0][i], periods[2], 1,values[1][i - 1]);
                            //J = 3 * K - 2 * D
                            values[2][i] = 3 * values[0][i] - 2 * values[1][i];
                        } else {
                            /* find n-day high, low */
                            for (int j = i + 1 - periods[0]; j <= i; j++) {
                                if (j == (i + 1 - periods[0])) {
                                    Hn = vals[j][3];
                                    Ln = vals[j][4];
                                } else {
                                    Hn = Hn < vals[j][3] ? vals[j][3] : Hn;
                                    Ln = Ln > vals[j][4] ? vals[j][4] : Ln;
                                }
                            }
                            Cn = Hn != Ln ? ((vals[i][2] - Ln) * 10000/ (Hn - Ln)) : 0;
                            values[0][i] = ema(Cn, periods[1], 1, values[0][i - 1]);
                            values[1][i] = ema(values[0][i], periods[2], 1,values[1][i - 1]);
                            values[2][i] = 3 * values[0][i] - 2 * values[1][i];
                        }
                        // All three lines are clipped at 10000, and anything under 100 is set to
                        // 0, so J, which can overshoot in both directions, stays within 0 to
                        // 10000.
                        values[0][i] = values[0][i] > 10000 ? 10000 : values[0][i];
                        values[1][i] = values[1][i] > 10000 ? 10000 : values[1][i];
                        values[2][i] = values[2][i] > 10000 ? 10000 : values[2][i];
                        values[0][i] = values[0][i] < 100 ? 0 : values[0][i];
                        values[1][i] = values[1][i] < 100 ? 0 : values[1][i];
                        values[2][i] = values[2][i] < 100 ? 0 : values[2][i];
                    }
                    break;
                }

                case 5: { //--------------------RSI指标--------------------------------------------------
                    long vPlus = 0, vNeg = 0;
                    long vLead1 = 0, vMinus1 = 0;
                    long vPlus1 = 0, vNeg1 = 0;
                    long vLead2 = 0, vMinus2 = 0;
                    
                    for (int i = 0; i < end; i++) {
                        if (i == 0) {
                            // 0x7fffffff equals the 2147483647 empty marker, so drawLines leaves a
                            // gap for records without an RSI yet.
                            values[0][i] = 0x7fffffff;
                            values[1][i] = 0x7fffffff;
                        } else {
                            /* 第一条 RSI */
                            if (i < periods[0]) {
                                if (vals[i][2] > vals[i - 1][2]) {
                                    vPlus += vals[i][2] - vals[i - 1][2];
                                } else if (vals[i][2] < vals[i - 1][2]) {
                                    vNeg += vals[i - 1][2] - vals[i][2];
                                }
                                values[0][i] = 0x7fffffff;
                            } else if (i == periods[0]) {
                                if (vals[i][2] > vals[i - 1][2]) {
                                    vPlus += vals[i][2] - vals[i - 1][2];
                                } else if (vals[i][2] < vals[i - 1][2]) {
                                    vNeg += vals[i - 1][2] - vals[i][2];
                                }
                                // At the first full period the averages are kept times ten for one
                                // extra digit, and the first RSI comes from the raw sums. For
                                // example, gains of 30 and losses of 10 give (3000000/40 + 5)/10 =
                                // 7500 in hundredths.
                                vPlus1 = (vPlus * 10) / periods[0];
                                vNeg1 = (vNeg * 10) / periods[0];
                                if (vPlus1 + vNeg1 != 0) {
                                    values[0][i] = (((vPlus * 100000) / (vPlus + vNeg)) + 5) / 10;  // Round
                                } else {
                                    values[0][i] = 0;
                                }
                            } else {
                                if (vals[i][2] > vals[i - 1][2]) {
                                    // After that, each average is scaled by (n-1), the new change
                                    // times ten is added, and the result is divided by n, which is
                                    // a running smoothing of gains and losses.
                                    vPlus1 = vPlus1 * (periods[0] - 1);
                                    vNeg1 = vNeg1 * (periods[0] - 1);
                                    vPlus1 += ((vals[i][2] - vals[i - 1][2]) * 10);
                                } else if (vals[i][2] < vals[i - 1][2]) {
                                    vPlus1 = vPlus1 * (periods[0] - 1);
                                    vNeg1 = vNeg1 * (periods[0] - 1);
                                    vNeg1 += ((vals[i - 1][2] - vals[i][2]) * 10);
                                } else {
                                    vPlus1 = vPlus1 * (periods[0] - 1);
                                    vNeg1 = vNeg1 * (periods[0] - 1);
                                }
                                vPlus1 = vPlus1 / periods[0];
                                vNeg1 = vNeg1 / periods[0];
                                if (vPlus1 + vNeg1 != 0) {
                                    values[0][i] = (((vPlus1 * 100000) / (vPlus1 + vNeg1)) + 5) / 10;
                                } else {
                                    values[0][i] = 0;
                                }
                            }
                            /* 第二条 RSI */
                            if (i < periods[1]) {
                                if (vals[i][2] > vals[i - 1][2]) {
                                    vLead1 += vals[i][2] - vals[i - 1][2];
                                } else if (vals[i][2] < vals[i - 1][2]) {
                                    vMinus1 += vals[i - 1][2] - vals[i][2];
                                }
                                values[1][i] = 0x7fffffff;
                            } else if (i == periods[1]) {
                                if (vals[i][2] > vals[i - 1][2]) {
                                    vLead1 += vals[i][2] - vals[i - 1][2];
                                } else if (vals[i][2] < vals[i - 1][2]) {
                                    vMinus1 += vals[i - 1][2] - vals[i][2];
                                }
                                vLead2 = (vLead1 * 10) / periods[1];
                                vMinus2 = (vMinus1 * 10) / periods[1];
                                if (vLead2 + vMinus2 != 0) {
                                    values[1][i] = (((vLead1 * 100000) / (vLead1 + vMinus1)) + 5) / 10;  // Round
                                } else {
                                    values[1][i] = 0;
                                }
                            } else {
                                if (vals[i][2] > vals[i - 1][2]) {
                                    vLead2 = vLead2 * (periods[1] - 1);
                                    vMinus2 = vMinus2 * (periods[1] - 1);
                                    vLead2 = vLead2 + ((vals[i][2] - vals[i - 1][2]) * 10);
                                } else if (vals[i][2] < vals[i - 1][2]) {
                                    vLead2 = vLead2 * (periods[1] - 1);
                                    vMinus2 = vMinus2 * (periods[1] - 1);
                                    vMinus2 = vMinus2 + ((vals[i - 1][2] - vals[i][2]) * 10);
                                } else {
                                    vLead2 = vLead2 * (periods[1] - 1);
                                    vMinus2 = vMinus2 * (periods[1] - 1);
                                }
                                vLead2 = vLead2 / periods[1];
                                vMinus2 = vMinus2 / periods[1];
                                if (vLead2 + vMinus2 != 0) {
                                    values[1][i] = (((vLead2 * 100000) / (vLead2 + vMinus2)) + 5) / 10;
                                } else {
                                    values[1][i] = 0;
                                }
                            }


                        }
                    }
                    break;
                }

                case 7: { //---------------------W&R------------------------------------------------------------------
                    long Hn1 = 0, Ln1 = 0;
                    for (int k = 0; k < seriesCount; k++) {
                        // A period of zero or less leaves the whole series empty rather than
                        // dividing over an empty window.
                        if (periods[k] <= 0) {
                            for (int i = 0; i < end; i++) {
                                values[k][i] = 2147483647L;
                            }
                        } else {
                            for (int i = 0; i < end; i++) {
                                if (i < periods[k] - 1) {
                                    values[k][i] = 2147483647L;
                                } else {
                                    for (int j = i + 1 - periods[k]; j <= i; j++) {
                                        // find n-day hight,low
                                        if (j == (i + 1 - periods[k])) {
                                            Hn1 = vals[j][3];
                                            Ln1 = vals[j][4];
                                        } else {
                                            Hn1 = Hn1 < vals[j][3] ? vals[j][3] : Hn1;
                                            Ln1 = Ln1 > vals[j][4] ? vals[j][4] : Ln1;
                                        }
                                    }
                                    // [HIGH(n)- Cn]/[HIGH(n) - LOW(n)]
                                    values[k][i] = Hn1 != Ln1 ? ((Hn1 - vals[i][2]) * 10000) / (Hn1 - Ln1) : 0;
                                }
                            }
                        }
                    }
                    break;
                }

                case 10: { // VR
                    for (int i = 0; i < end; i++) {
                        // The window reads the record before its first day, so the first
                        // periods[0] records stay empty and index j - 1 never goes below 0.
                        if (i < periods[0]) {
                            values[0][i] = 2147483647L;
                        } else {
                            long lSUM = 0;
                            long LoDnSum = 0;
                            long HiUpSum = 0;
                            for (int j = i + 1 - periods[0]; j <= i; j++) {
                                /* 上涨、下跌、平盘成交量 */
                                if (vals[j][2] > vals[j - 1][2]) {
                                    // Volumes are divided by 10000 before they are summed, which
                                    // keeps the products below small.
                                    HiUpSum += vals[j][0] / 10000;
                                } else if (vals[j][2] < vals[j - 1][2]) {
                                    LoDnSum += vals[j][0] / 10000;
                                } else {
                                    lSUM += vals[j][0] / 10000;
                                }
                            }
                            // Up volume plus half the flat volume, over down volume plus half the
                            // flat volume, in ten-thousandths. For example, up 300, down 200 and
                            // flat 100 give 350*10000/250 = 14000.
                            values[0][i] = (LoDnSum + lSUM / 2) != 0
                                    ? ((HiUpSum + lSUM / 2)
                                    * 10000) / (LoDnSum + lSUM / 2) : 0;
                        }
                    }
                    return;
                }

                // Same sliding-window average as type 1, but over column 2 and one line per period
                // in use.
                case 13: { // 收盘价均线
                    for (int i = 0; i < seriesCount; i++) {
                        if (this.periods[i] > 0) {
                            long sumAmt = 0;
                            for (int ti = 0; ti < end; ti++) {
                                if (ti < this.periods[i] - 1) {
                                    this.values[i][ti] = 2147483647L;
                                    sumAmt += vals[ti][2];
                                } else {
                                    long sum1 = sumAmt + vals[ti][2];
                                    this.values[i][ti] = (sum1 / this.periods[i]);
                                    sumAmt = sum1 - vals[ti + 1 - this.periods[i]][2];
                                }
                            }
                        }
                    }
                    break;
                }

                // Column 0 goes to series 0 and column 2 to series 1. With no records the method
                // returns before the final break.
                case 21:
                case 25:
                case 26:
                    if (sd.records != null) {
                        for (int i = 0; i < end; i++) {
                            values[0][i] = vals[i][0];
                        }
                    }
                    if (sd.records != null) {
                        for (int i = 0; i < end; i++) {
                            values[1][i] = vals[i][2];
                        }
                        break;
                    }
                    return;

                case 22:
                case 24:
                case 30:
                case 43:
                    if (sd.records != null) {
                        for (int i = 0; i < end; i++) {
                            values[0][i] = vals[i][0];
                        }
                        break;
                    }
                    return;

                case 23:
                    if (sd.records != null) {
                        for (int i = 0; i < end; i++) {
                            values[0][i] = vals[i][2];
                        }
                        break;
                    }
                    return;

                case 27:
                    for (int i = 0; i < end; i++) {
                        values[0][i] = vals[i][0];
                        values[1][i] = vals[i][2];
                        values[2][i] = vals[i][3];
                    }
                    break;

                case 28:
                    if (sd.records != null) {
                        for (int i = 0; i < end; i++) {
                            values[0][i] = vals[i][0];
                        }
                        break;
                    }
                    return;

                case 29:
                    if (sd.records != null) {
                        for (int i = 0; i < end; i++) {
                            values[0][i] = vals[i][4];
                        }
                        break;
                    }
                    return;

                case 40: { // 主力买卖
                    // The volumes come from the stock data of the canvas returned by GetUI,
                    // indexed by the same record number, so that data must hold at least as many
                    // records.
                    long[][] vol = ((KlineCanvas) HexinMidlet.GetUI()).stockData.records;
                    long income = 0, cost = 0;
                    for (int i = 0; i < end; i++) {
                        income = vals[i][0] + vals[i][2];
                        cost = vals[i][3] + vals[i][4];
                        values[2][i] = income;
                        values[3][i] = cost;
                        values[0][i] = income - cost;
                        // Series 1 is the net times 1000 over volume, times 100. For example, 300
                        // over a volume of 6000 gives 5000, and zero volume gives net*100. A
                        // negative buy sum leaves the slot unchanged.
                        if (income >= 0) {
                            if (vol[i][0] == 0) {
                                values[1][i] = (income - cost) * 100;
                            } else {
                                values[1][i] = (((income - cost) * 1000 / vol[i][0]) * 100);
                            }
                        }
                    }
                    break;
                }

                case 41: { // 净量及其累计
                    long netAmt = 0;
                    for (int i = 0; i < end; i++) {
                        // A missing record counts as zero net. Otherwise the net is the two buy
                        // columns minus the two sell columns, divided by 100.
                        if (vals[i][0] == -2147483648L) {
                            values[0][i] = 0;
                        } else {
                            netAmt = (vals[i][0] + vals[i][2]) - vals[i][3] - vals[i][4];
                            values[0][i] = (netAmt / 100);
                        }
                    }
                    // Series 1 to 3 are running sums, not averages, over 3, 5 and 10 records by
                    // default. The first period-1 entries are 0, so the lines start at the axis.
                    for (int j = 1; j < this.seriesCount; j++) {
                        if (periods[j] > 0) {
                            long sumNetAmt = 0;

                            for (int i = 0; i < end; i++) {
                                if (i < periods[j] - 1) {
                                    values[j][i] = 0;
                                    sumNetAmt += values[0][i];
                                } else {
                                    long sumNet1 = sumNetAmt + values[0][i];
                                    values[j][i] = sumNet1;
                                    sumNetAmt = sumNet1 - values[0][i + 1 - periods[j]];
                                }
                            }
                        }
                    }
                    break;
                }

                case 42: // 均笔成交
                    if (sd.records != null) {
                        long[][] vol = ((KlineCanvas) HexinMidlet.GetUI()).stockData.records;
                        for (int i = 0; i < end; i++) {
                            // A missing or zero count carries the previous average forward, or 0
                            // at the first record, instead of dividing by zero.
                            if (vals[i][0] == -2147483648L || vals[i][0] == 0) {
                                values[0][i] = 0;
                                if (i - 1 >= 0) {
                                    values[0][i] = values[0][i - 1];
                                }
                            } else {
                                values[0][i] = vol[i][0] * 100 / vals[i][0];
                            }
                        }
                        break;
                    }
                    return;

                case 44: { // 资金流向
                    long jgcc = 0, shcc = 0;
                    for (int i = 0; i < end; i++) {
                        jgcc = vals[i][0];
                        shcc = vals[i][2];

                        // Inflow is kept positive and outflow negated, so that both draw from the
                        // zero axis. Their sum is the net line. A missing value zeroes all three.
                        if (!(jgcc == -2147483648L) && !(shcc == -2147483648L)) {
                            long negshcc = -shcc;
                            values[2][i] = negshcc;
                            values[1][i] = jgcc;
                            values[0][i] = jgcc + negshcc;
                        } else {
                            values[0][i] = 0;
                            values[1][i] = 0;
                            values[2][i] = 0;
                        }
                    }
                    break;
                }

                case 45: { // 数量及均线
                    for (int i = 0; i < end; i++) {
                        if (vals[i][0] == -2147483648L) {
                            values[0][i] = 0;
                        } else {
                            values[0][i] = vals[i][0];
                        }
                    }

                    // Moving averages of series 0. Entries before a full window are 0 rather than
                    // empty, so the lines start at the axis.
                    for (int j = 1; j < this.seriesCount; j++) {
                        if (periods[j] > 0) {
                            long sumAmt = 0;
                            for (int i = 0; i < end; i++) {
                                if (i < periods[j] - 1) {
                                    values[j][i] = 0;
                                    sumAmt += values[0][i];
                                } else {
                                    long sum1 = sumAmt + values[0][i];
                                    values[j][i] = sum1 / periods[j];
                                    sumAmt = sum1 - values[0][i + 1 - periods[j]];

                                }
                            }
                        }
                    }
                    break;
                }

                case 47: { // 净量及均线
                    long[][] mainRecords = ((KlineCanvas) HexinMidlet.GetUI()).stockData.records;
                    long netAmt = 0;
                    for (int i = 0; i < end; i++) {
                        if (vals[i][0] == -2147483648L) {
                            values[0][i] = 0;
                        } else {
                            netAmt = (vals[i][0] + vals[i][2]) - vals[i][3] - vals[i][4];
                            // When the main data's column 6, divided by 10000, is positive, the
                            // net is scaled by it in ten-thousandths. Otherwise it is divided by
                            // 100, as in type 41.
                            if (mainRecords[i][6] / 10000 > 0) {
                                values[0][i] = ((netAmt * 10000) / (mainRecords[i][6] / 10000));
                            } else {
                                values[0][i] = (netAmt / 100);
                            }
                        }
                    }
                    for (int j = 1; j < this.seriesCount; j++) {
                        if (periods[j] > 0) {
                            long sumAmt = 0;
                            for (int i = 0; i < end; i++) {
                                if (i < periods[j] - 1) {
                                    values[j][i] = 0;
                                    sumAmt += values[0][i];
                                } else {
                                    long sum1 = sumAmt + values[0][i];
                                    values[j][i] = sum1 / periods[j];
                                    sumAmt = sum1 - values[0][i + 1 - periods[j]];
                                }
                            }
                        }
                    }
                    break;
                }

                // Type 50 copies column 5 and type 51 copies column 4, with no sentinel handling
                // here. computeRange skips Integer.MIN_VALUE for these types.
                case 50: // BBD
                    if (sd.records != null) {
                        for (int i = 0; i < end; i++) {
                            values[0][i] = vals[i][5];
                        }
                        break;
                    }
                    return;

                case 51:
                    if (sd.records != null) {
                        for (int i = 0; i < end; i++) {
                            values[0][i] = vals[i][4];
                        }
                        break;
                    }
                    return;

                // Types without a computation leave values untouched.
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }
}
