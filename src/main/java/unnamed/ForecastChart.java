/*
 * Draws a per-year earnings-per-share forecast chart with a text summary beneath it, or a notice
 * when there is no forecast data. resetPoints reads the header and row tables inherited from
 * ListSelectorScreen and pulls out the "year" and "mgsy" columns. It then picks an axis step and
 * six labels, and turns each value into a percentage of the chart height. paint draws bars, a
 * thickened trend line and dots from those arrays. setForecast must run before resetPoints,
 * because the summary is built from the values it stores; until resetPoints runs, paint shows only
 * a waiting message.
 */
package unnamed;

import app.Config;
import app.ListSelectorScreen;
import app.NumberUtil;
import app.PageCanvas;
import app.StyleTheme;
import app.TextBlock;

import javax.microedition.lcdui.Graphics;

/**
 * 预测图
 */
public final class ForecastChart extends ListSelectorScreen {
    /**
     * Holds either the no-data explanation or the forecast summary; resetPoints replaces its text,
     * and paint measures it to size the frame below the chart.
     */
    private TextBlock messageView = new TextBlock("没有该股数据，可能存在以下情况：\r1、新股上市。\r2、业绩较差。\r3、公司有重组的情况，未来基本面变数较大。\r4、在3个月之内，没有研究机构对该股作出业绩预测和投资评级。");
    /**
     * Six tick labels, from the lowest axis value upward; paint draws index 0 on the bottom row
     * and treats the label equal to "0.00" as the zero line.
     */
    private String[] axisLabels = new String[6];

    private String summary;
    private boolean hasData;
    private int rating;
    private String analystCount;
    private String growthRate;
    private String indicator;
    private String[] years = new String[0];
    private String[] epsValues = new String[0];
    /**
     * Parsed earnings per share, with 0 wherever parsing threw.
     */
    private long[] epsLongs = new long[0];
    /**
     * Each value as a percentage of the five-step axis span, so 100 means the full chart height
     * and negative values go below the zero line.
     */
    private long[] percentValues = new long[0];
    /**
     * Set by resetPoints on both the data and no-data paths.
     */
    private boolean loaded;

    /**
     * 构造一个预测图
     */
    public ForecastChart(final int left, final int top, final int width, final int height) {
        // left and top are ignored; the control is placed at the origin.
        super(0, 0, width, height);

    }

    /**
     * 显示控件
     */
    public final synchronized void paint(final Graphics g) {
        final StyleTheme theme = Config.theme;
        final int width = width();
        final int height = height();
        g.setColor(0);
        g.fillRect(left, top, width(), height());

        if (!loaded) {
            g.drawString("请等待...", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (hasData) {
            // Layout is proportional to the control size on a 600 by 300 reference grid; with
            // width 240, for example, x0 is 34, the column spacing chartAreaXRange is 34 and the
            // tick length tag is 3.
            final int x0 = width / 7;
            final int y0 = height / 6;
            g.setFont(Config.getFont());
            final int chartAreaY = height * 25 / 300;
            final int chartAreaHeight = chartAreaY * 5; //y0 ... y1
            final int chartAreaXRange = width * 85 / 600;
            final int chartAreaWidth = chartAreaXRange * 6;
            final int tag = width * 8 / 600;
            //坐标轴
            final int x1 = x0;
            final int y1 = y0 + chartAreaHeight;
            g.setColor(0xff0000);
            g.drawLine(x0, y0, x1, y1);
            // The x axis and the grid lines end 40 reference units before six column widths.
            g.drawLine(x1 - tag, y1, x0 + chartAreaWidth + width * -40 / 600, y1);
            g.drawLine(x0, y0, x0 - tag, y0);
            for (int i = 0; i < 5; i++) {
                g.drawLine(x0, y0 + (i + 1) * chartAreaY, x0 - tag, y0 + (i + 1) * chartAreaY);
            }
            // One tick under each bar position, so the tick count follows the number of data rows.
            for (int i = 0; i < percentValues.length; i++) {
                g.drawLine(x0 - tag + (i + 1) * chartAreaXRange, y1, x0 - tag + (i + 1) * chartAreaXRange, y1 + tag);
            }
            g.setColor(0x810000);
            g.drawLine(x0, y0, x0 + chartAreaWidth + width * -40 / 600, y0);
            for (int i = 0; i < 5; i++) {
                g.drawLine(x0, y0 + (i + 1) * chartAreaY, x0 + chartAreaWidth + width * -40 / 600, y0 + (i + 1) * chartAreaY);
            }

            int rx = x0 + width * 10 / 600 - 5;
            g.setColor(0xffff00);
            g.drawString("[元]", rx, y0, Graphics.BOTTOM | Graphics.LEFT);
            rx += g.getFont().stringWidth("[元]") + 5;
            g.setColor(0xff0000);
            g.fillRect(rx, y0 - height * 15 / 300, width * 50 / 600, height * 8 / 300);
            g.setColor(0xffff00);
            g.drawString("●", rx + width * 25 / 600, y0 - 2, Graphics.BOTTOM | Graphics.HCENTER);
            rx += width * 50 / 600 + 5;
            g.drawString("趋势", rx, y0, Graphics.BOTTOM | Graphics.LEFT);
            rx += g.getFont().stringWidth("趋势") + 5;
            g.setColor(0x00ffff);
            g.fillRect(rx, y0 - height * 20 / 300, width * 17 / 600, height * 17 / 300);
            rx += width * 17 / 600 + 5;
            g.setColor(0xffff00);
            g.drawString("每股收益", rx, y0, Graphics.BOTTOM | Graphics.LEFT);
            // 纵轴刻度
            final int horizonDeltaAxis = height * 10 / 300;
            // Falls back to the bottom axis when no label reads "0.00".
            int yZero = y1;
            g.setColor(0xffff00);
            if (axisLabels != null) {
                for (int i = 0; i < axisLabels.length; i++) {
                    // Label i sits 5 - i rows below y0, so the lowest value lands on the bottom
                    // axis.
                    g.drawString(axisLabels[i], x0 - tag + 1, y0 + horizonDeltaAxis + (axisLabels.length - 1 - i) * chartAreaY, Graphics.BOTTOM | Graphics.RIGHT);
                    if (axisLabels[i].equals("0.00")) {
                        yZero = y0 + (axisLabels.length - 1 - i) * chartAreaY;
                    }
                }
            }
            final int rectWidth = width * 18 / 600;
            g.setColor(0x00ffff);
            for (int i = 0; i < percentValues.length; i++) {
                int barX = x0 - tag + (1 + i) * chartAreaXRange - rectWidth / 2;
                // Scales the percentage to the five-row height: with chartAreaHeight 100 and a
                // value of 64, the bar is 64 pixels tall and rises from yZero; a negative value is
                // drawn downward.
                int h = (int) (chartAreaHeight * percentValues[i] / 100);
                if (0 < h) {
                    g.fillRect(barX, yZero - h, rectWidth, h);
                } else {
                    g.fillRect(barX, yZero, rectWidth, -h);
                }
            }
            // 趋势线
            g.setColor(0xff0000);
            for (int i = 1; i < percentValues.length; i++) {
                // Segments that touch a zero value are skipped, which also covers values that
                // failed to parse.
                if (percentValues[i - 1] == 0 || percentValues[i] == 0) {
                    continue;
                }
                // Thickness grows with the jump: a change of 50 percentage points gives t = 6, so
                // 11 offset lines are drawn.
                int t = (int) ((percentValues[i - 1] - percentValues[i]) * 12 / 100);
                if (t < 0) {
                    t = -t;
                }
                // 以多条错开的线段绘制加粗的趋势线
                final int fromX = x0 - tag + i * chartAreaXRange;
                final int fromY = yZero - 4 - (int) (chartAreaHeight * percentValues[i - 1] / 100);
                final int toX = x0 - tag + (1 + i) * chartAreaXRange;
                final int toY = yZero - 4 - (int) (chartAreaHeight * percentValues[i] / 100);
                for (int k = 0; k <= t + 4; k++) {
                    // Each pass moves both ends down by k/2, with the start end 3 pixels higher,
                    // so the lines stack into a band.
                    g.drawLine(fromX, fromY + k / 2 - 3, toX, toY + k / 2);
                }
            }

            g.setColor(0xffff00);
            for (int i = 0; i < percentValues.length; i++) {
                if (percentValues[i] != 0) {
                    // The dot is bottom-anchored, 7 reference units below the bar top.
                    int y = yZero - (int) (chartAreaHeight * percentValues[i] / 100) + height * 7 / 300;
                    g.drawString("●", x0 - tag + (1 + i) * chartAreaXRange, y, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }

            // 年份标签
            for (int i = 0; i < epsValues.length; i++) {
                // Only rows with an earnings value get a year label; the label drops the first two
                // characters of the year string and shifts left by 22 reference units under a
                // non-positive bar.
                if (epsValues[i] != null) {
                    if (0 < (int) (chartAreaHeight * percentValues[i] / 100)) {
                        g.drawString(years[i].substring(2), x0 - tag + (1 + i) * chartAreaXRange, y1 + 4, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawString(years[i].substring(2), x0 - tag + (1 + i) * chartAreaXRange - width * 22 / 600, y1 + 4, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }

            g.setColor(0xff0000);
            final int[] messageSize = messageView.measure(theme, width - 5);
            // The frame takes the measured text height and starts one title-bar height plus 4
            // pixels below the x axis.
            g.drawRect(0, y1 + 4 + Config.titleBarHeight(), width - 1, messageSize[1]);
            messageView.paint(g, theme, 0, y1 + 4 + Config.titleBarHeight(), messageSize[0], highlighted);
        } else {
            // No-data case: only the explanation text, placed below the title bar.
            messageView.paint(g, theme, 0, 0 + Config.titleBarHeight(), width - 5, false);
        }
        // overlay is inherited state, drawn last so it lies over the chart.
        PageCanvas.drawOverlay(g, overlay);
    }

    /**
     * 设置研究机构数量、评分等
     */
    public final void setForecast(final int analystCount, final int rating, final String growthRate, final String indicator) {
        this.analystCount = String.valueOf(analystCount);
        this.rating = rating;
        this.indicator = indicator;
        this.growthRate = growthRate;
    }

    public final void resetPoints() {
        // A missing header array, missing rows or zero rows all lead to the no-data explanation.
        final String[] headers = getHeaders();
        final String[][] data = getValues();
        if (null == headers || null == data || 0 == data.length) {
            loaded = true;
            hasData = false;
            messageView.setText("没有该股数据，可能存在以下情况：\r1、新股上市。\r2、业绩较差。\r3、公司有重组的情况，未来基本面变数较大。\r4、在3个月之内，没有研究机构对该股作出业绩预测和投资评级。");
            return;
        }
        //格式化
        years = new String[data.length];
        epsValues = new String[data.length];
        // Columns are read only when the first row has at least two cells; otherwise years and
        // epsValues keep their null entries.
        if (2 <= data[0].length) {
            for (int i = 0; i < headers.length; i++) {
                if ("year".equals(headers[i])) {
                    for (int j = 0; j < data.length; j++) {
                        years[j] = data[j][i].toString();
                    }
                } else if ("mgsy".equals(headers[i])) {
                    for (int j = 0; j < data.length; j++) {
                        epsValues[j] = data[j][i].toString();
                    }
                }
            }
        }

        final int n = data.length;
        // min and max start at 0, so the range always includes zero even when every value is
        // positive.
        long min = 0;
        long max = 0;
        epsLongs = new long[n];
        for (int i = 0; i < n; i++) {
            try {
                epsLongs[i] = NumberUtil.parseFixed(epsValues[i]);
            } catch (Exception e) {
                epsLongs[i] = 0;
            }
            min = Math.min(min, epsLongs[i]);
            max = Math.max(max, epsLongs[i]);
        }
        // 刻度步长按500取整
        long step = 500;
        // The step stays 500 unless a fifth of the range exceeds it, in which case it rounds up to
        // the next multiple of 500; a range of 0 to 3200 gives 640 per division, so the step
        // becomes 1000.
        if ((max - min) / 5 <= step) {
            step = step;
        } else {
            step = ((max - min) / 5 / step + 1) * step;
        }
        // 起始刻度不大于最小值
        long y = 0;
        // Walks down from one step to the first multiple of step that is not above min; with min 0
        // it stops at 0, and with min -700 and step 500 it stops at -1000.
        for (y = step; min < y; y -= step) {
        }
        // The labels read y, y + step, and so on up to y + 5 * step.
        for (int i = 0; i < axisLabels.length; i++) {
            axisLabels[i] = NumberUtil.formatDecimal(y, 4, 2);
            y += step;
        }

        percentValues = new long[epsLongs.length];
        for (int i = 0; i < percentValues.length; i++) {
            // Percentage of five steps: a value of 3200 with step 1000 gives 100 * 3200 / 5000 =
            // 64.
            percentValues[i] = (int) (100 * epsLongs[i] / (5 * step));
        }

        // Any field that setForecast has not yet set appears in the text as "null", through Java
        // string concatenation.
        summary = analystCount + "家研究机构预测," + indicator + "未来三年来的业绩将以平均每年 " + growthRate + "的速度增长。";
        messageView.setText(summary);
        loaded = true;
        hasData = true;
    }
}
