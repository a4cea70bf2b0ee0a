package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.Charts;
import quoteserver.QuoteServer;

/** The chart pages of a stock against the quote server stand-in (J21-J27). */
public class ChartsTest {
    /**
     * Page keys for showDialog and waitChart; NAV + 1 opens the second net value page.
     */
    private static final int TREND = 10, KLINE = 11, NAV = 45;
    private QuoteServer server;
    private KlineCanvas ui;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        // Port 0 is passed here; the session is pointed at server.port below.
        server = QuoteServer.start(0, "stubs/data");
        // Cleared before the midlet starts, so the wait below only passes once this run sets it.
        HexinMidlet.isShowMain = false;
        Config.menuElements = new Element[] { new Element(0x1800000, "", "", null), new Element(0x800FFE7, "", "", null),
                new Element(0x800FFE4, "", "", null) };
        HexinMidlet m = new HexinMidlet();
        NetworkSession.setServer("127.0.0.1", "" + server.port);
        m.connectNext();
        assertTrue(ConnectTest.waitFor(() -> HexinMidlet.GetUI() != null && HexinMidlet.isShowMain));
        ui = (KlineCanvas) HexinMidlet.GetUI();
    }

    @After
    public void tearDown() {
        // The paid flag is static and a level-2 test sets it, so it is reset for the tests after.
        Charts.paid = false;
        server.stop();
    }

    /** Opens chart page `key` for a stock, as a list row does, and waits for its records. */
    private void open(int key, String code) throws Exception {
        // Without this the wait could pass on the previous page's records.
        ui.stockData = null;
        // The page key is or'd with 0x20000; the parameters are CRLF-separated key=value lines.
        ui.showDialog(0x20000 | key, "hotkey=" + code + "\r\ntp=stock\r\n", true);
        waitChart(key);
    }

    private void waitChart(final int key) throws Exception {
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == key && ui.requestKey == '\uffff' && ui.stockData != null
                && ui.pageMode == 1));
    }

    /** Paints the page; returns what the drawing printed (its exceptions). */
    private String paint() {
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Drawing errors printed to System.err are captured, and the stream is restored in finally
        // even if paint throws. An empty result means nothing was printed.
        System.setErr(new java.io.PrintStream(out));
        try {
            ui.paint(javax.microedition.lcdui.Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics());
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** The popup item of the chart page with this command code. */
    private static int item(int code) {
        for (int i = 0; i < Config.elements.length; i++) {
            // Only items of type 0x50000 count, matched on the low 16 bits of flags. The index
            // found is sent as a key command char.
            if (Config.elements[i].hasType(0x50000) && (Config.elements[i].flags & 0xffff) == code) {
                return i;
            }
        }
        throw new AssertionError("no item " + code);
    }

    /** A "cv1.0" record without attributes: int32 columns of these ids, its first row at rowOffset. */
    private static byte[] curve(int rowOffset, int[] ids, long[]... rows) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        o.write(new byte[] {'c', 'v', '1', '.', '0', 0}, 0, 6);
        // Value and byte-width pairs, written little-endian: row count, 0 and rowOffset in 4 bytes
        // each, then in 2 bytes the start of the rows, the row width and the column count. Magic
        // plus these make 24 bytes and each column adds a 4-byte descriptor, so with the seven
        // BARS columns rows start at byte 52 and are 28 bytes wide.
        long[] head = {rows.length, 4, 0, 4, rowOffset, 4, 24 + 4 * ids.length, 2, 4 * ids.length, 2, ids.length, 2};
        for (int i = 0; i < head.length; i += 2) {
            for (int b = 0; b < head[i + 1]; b++) {
                o.write((int) (head[i] >> 8 * b));
            }
        }
        for (int id : ids) {
            // Only the id's low byte goes here; its high bits are or'd into 0x20 in the next byte,
            // so 407 gives 0x97 then 0x21.
            o.write(id);
            o.write(0x20 | id >> 8);
            o.write(4);
            o.write(0);
        }
        for (long[] r : rows) {
            for (long v : r) {
                for (int b = 0; b < 4; b++) {
                    // Each value is cut to its low 32 bits.
                    o.write((int) (v >> 8 * b));
                }
            }
        }
        return o.toByteArray();
    }

    /** The stand-in's K-line columns: date, open, high, low, close, volume, shares. */
    private static final int[] BARS = {1, 7, 8, 9, 11, 13, 407};

    private static long[] bar(long date, long close) {
        // Open, high, low and close all equal close, so any price column reads back close.
        return new long[] {date, close, close, close, close, 100, 1000};
    }

    /** A K-line answer with several bars after the last one shown appends each of them once, in order. */
    @Test
    public void klineAnswerAppendsEachNewerBar() {
        StockData shown = new StockData();
        shown.parse(curve(0, BARS, bar(20261201, 10), bar(20261202, 11), bar(20261203, 12)), 0);
        StockData answer = new StockData();
        answer.parse(curve(0, BARS, bar(20261202, 11), bar(20261203, 12), bar(20261204, 13), bar(20261207, 14)), 0);
        // Bars 20261202 and 20261203 are already held, so only two are appended: 3 + 2 = 5 rows.
        assertEquals(2, shown.mergeRecords(answer));
        assertEquals(5, shown.getRowCount());
        long[] dates = {20261201, 20261202, 20261203, 20261204, 20261207};
        for (int i = 0; i < dates.length; i++) {
            assertEquals(dates[i], shown.records[i][1]);
        }
        assertEquals(14, shown.records[4][2]);
    }

    /** Curve rows of a later answer beyond those held grow the records (here of seven columns) and the overlay rows;
     *  a data set of few columns leaves the amount column (19) of later ones where it is. */
    @Test
    public void laterCurveRowsGrowTheBuffersAndTheAmountKeepsItsColumn() {
        StockData d = new StockData();
        d.parse(curve(0, BARS, bar(20261201, 10), bar(20261202, 11)), 0);
        // rowOffset 2 places these rows right after the two held, giving rows 0 to 3.
        assertTrue(d.parse(curve(2, BARS, bar(20261203, 12), bar(20261204, 13)), 0) > 0);
        assertEquals(20261201, d.records[0][1]);
        assertEquals(20261204, d.records[3][1]);
        assertEquals(20261204, d.bufRecords[3][1]);

        // This four-column parse runs first on a throwaway object; the next data set must still
        // put id 19 at column 5 and id 8 at column 3.
        new StockData().parse(curve(0, new int[] {1, 13, 10, 19}, new long[] {930, 100, 10, 1000}), 0);
        d = new StockData();
        d.parse(curve(0, new int[] {1, 10, 13, 19, 8, 9}, new long[] {930, 10, 100, 1000, 11, 9}), 0);
        assertEquals(1000, d.records[0][5]);
        assertEquals(11, d.records[0][3]);
    }

    @Test
    public void klineShowsCandlesAveragesZoomCrosshairAndSwitchesByPopup() throws Exception {
        open(KLINE, "600000");
        StockData d = ui.stockData;
        assertEquals("浦发银行", d.name);
        assertEquals(40, d.getRowCount());
        assertEquals(13, ui.mainChart.chartType);
        int shown = IndicatorChart.visibleCount;
        ui.keyPressed(Config.keyUp);
        assertTrue(IndicatorChart.visibleCount < shown);
        // Left turns the crosshair on at index 38, one before the last of the 40 bars.
        ui.keyPressed(Config.keyLeft);
        assertTrue(ui.crosshairOn);
        assertEquals(38, IndicatorChart.cursorIndex);
        assertEquals(1, ui.selectedTech);
        ui.keyPressed(Config.KEY_SWITCH);
        assertEquals(2, ui.selectedTech);
        assertEquals(2, ui.subChart.chartType);
        ui.keyPressed(Config.leftSoftKey);
        assertTrue(ui.inGrailPopup);
        ui.keyPressed(Config.keyDown);            // 周期, 复权, 指标: into the 指标 submenu
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyRight);
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyFire);
        assertEquals(3, ui.selectedTech);
        // The period item with command 262; its answer replaces stockData with period 6 and fewer
        // than 40 rows.
        ui.handleKeyCommand((char) item(262), true);
        assertTrue(ConnectTest.waitFor(() -> ui.stockData != d && ui.stockData.period == 6));
        assertTrue(ui.stockData.getRowCount() < 40);
        assertTrue(ui.chartTitle.endsWith("-\u5468"));
    }

    /** Zoom keeps the latest bars in view and the crosshair on its candle; back hides it, the values are the latest again. */
    @Test
    public void zoomKeepsTheLatestBarsAndBackTheLatestValues() throws Exception {
        open(KLINE, "000858");
        // Read before any zoom, so the check after Back compares against the latest bar.
        String latest = averageShown();
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyLeft);
        ui.keyPressed(Config.keyUp);
        ui.keyPressed(Config.keyUp);
        // After zooming the window stays right-aligned: beginIndex is 40 minus the visible count.
        assertEquals(40 - IndicatorChart.visibleCount, IndicatorChart.beginIndex);
        assertEquals(38, IndicatorChart.cursorIndex);
        assertTrue(!averageShown().equals(latest));
        ui.keyPressed(Config.keyBack);
        assertEquals(latest, averageShown());
    }

    /** The 5-bar average in the K-line's value line. */
    private String averageShown() {
        DrawnText shown = new DrawnText();
        ui.paint(shown);
        return shown.texts.get(shown.find("5:"));
    }

    /** The zoom buttons are drawn and hit at the top right, under the title (GestureArea bounds: top, left, bottom, right). */
    @Test
    public void zoomButtonTappedWhereItIsDrawn() throws Exception {
        open(KLINE, "600000");
        // Painted first, as the taps are checked where the drawing put the buttons.
        paint();
        // The minus button: half a character and 7 pixels in from the right edge, one and a half
        // text rows down; plus sits one character and 4 pixels further left.
        int x = Config.screenWidth - Config.charWidth / 2 - 7, y = 3 * (Config.fontHeight + 1) / 2;
        tap(x, y);  // -
        int shown = IndicatorChart.visibleCount;
        tap(x - Config.charWidth - 4, y);  // +
        assertTrue(IndicatorChart.visibleCount < shown);
    }

    /** The L2 button, drawn at the right of the lower chart's title line, is hit there: the trend's BBD, the bottom bar's indicator tab on the page; a tap on the chart shows the crosshair there. */
    @Test
    public void level2ButtonAndChartTappedWhereTheyAreDrawn() throws Exception {
        open(TREND, "000858");
        paint();
        // In from the right edge by this label's drawn width plus 8 pixels, 4 pixels into the
        // lower chart's title row.
        tap(Config.screenWidth - Config.getFont().stringWidth("L2\u91ca") - 8, ui.rowBounds[1] + 4);
        assertTrue(!ui.inRealtimeRequest);
        assertEquals(50, ui.selectedTech);
        assertTrue(ConnectTest.waitFor(() -> ui.requestKey == '\uffff'));
        tap(2, Config.screenHeight - Config.barHeight / 2); // the bottom bar's 分时量 switches the indicator back
        assertEquals(TREND, ui.pageKey);
        assertEquals(16, ui.selectedTech);
        // A tap at the x of point 100 moves the crosshair onto that point.
        tap(IndicatorChart.xPositions[100], ui.rowBounds[0] + 20);
        assertTrue(ui.crosshairOn);
        assertEquals(100, IndicatorChart.cursorIndex);
    }

    /**
     * Press and release at the same point make one tap.
     */
    private void tap(int x, int y) {
        ((StockScreen) ui).pointerPressed(x, y);
        ((StockScreen) ui).pointerReleased(x, y);
    }

    @Test
    public void parametersAreSavedKeptAndRedrawn() throws Exception {
        open(KLINE, "600519");
        ui.handleKeyCommand('\uffe7', true);
        assertTrue(ui.paramEditMode);
        assertEquals(4, ui.pageMode);
        ui.keyPressed(Config.keyRight);
        assertEquals("\u6210\u4ea4\u91cf\u5747\u7ebf", ui.getOption(0));
        assertEquals("10", ui.getFieldValue(ui.itemTexts[2]));
        ui.keyPressed(Config.keyLeft);
        assertEquals("K\u7ebf\u5747\u7ebf", ui.getOption(0));
        // Changes the first K-line average period from 5 to 7 before Fire saves it.
        ui.itemTexts[1] = ui.itemTexts[1].replace("\n5\n", "\n7\n");
        ui.keyPressed(Config.keyFire);
        waitChart(KLINE);
        assertEquals(7, KlineCanvas.techParams[0][2]);
        assertEquals("7", ui.mainChart.labels[0]);
        assertEquals(40, ui.stockData.getRowCount());
        KlineCanvas.techParams[0][2] = 5;
        // The new screen loads the saved 7 over the 5 just set, proving the value was stored.
        new StockScreen(ui.display);
        assertEquals(7, KlineCanvas.techParams[0][2]);
        // Since a new screen loads the saved value, 5 is put back and the editor passed through
        // again before the test ends.
        KlineCanvas.techParams[0][2] = 5;
        ui.handleKeyCommand('\uffe7', true);
        ui.handleKeyCommand('\uffe4', true);
    }

    @Test
    public void resetOnPage528GivesTheDefaultsAndRedraws() throws Exception {
        open(KLINE, "600000");
        ui.handleKeyCommand('\uffe7', true);
        ui.itemTexts[1] = ui.itemTexts[1].replace("\n5\n", "\n7\n");
        ui.keyPressed(Config.keyFire);
        waitChart(KLINE);
        assertEquals("7", ui.mainChart.labels[0]);
        // Page 528 holds the reset; its first item leads to page 667 with the defaults back.
        ui.handleKeyCommand((char) 528, true);
        assertEquals(528, ui.pageKey);
        ui.onMenuItemSelected((short) 0);
        waitChart(667);
        assertEquals(5, KlineCanvas.techParams[0][2]);
        assertEquals("5", ui.mainChart.labels[0]);
        ui.handleKeyCommand('\uffe7', true);
        ui.handleKeyCommand('\uffe4', true);
    }

    @Test
    public void exRightsAdjustPricesBeforeTheEventAndBack() throws Exception {
        open(KLINE, "600000");
        StockData d = ui.stockData;
        int before = 0;
        // Finds the last bar dated before 20261110, the event checked below.
        while (d.records[before + 1][1] < 20261110) {
            before++;
        }
        long adjusted = d.records[before][2], after = d.records[before + 1][2];
        ui.changeAdjustMode(272);
        // 272 raises the bar before the event by 4000 and leaves the one after; the delta of 1
        // allows rounding. 273 and onChange(8) undo and redo it.
        assertEquals(adjusted + 4000, d.records[before][2], 1);
        assertEquals(after, d.records[before + 1][2]);
        ui.changeAdjustMode(273);
        assertEquals(adjusted, d.records[before][2], 1);
        ((StockScreen) ui).onChange(8);
        assertEquals(adjusted + 4000, d.records[before][2], 1);
        ((StockScreen) ui).onChange(8);
        assertEquals(adjusted, d.records[before][2], 1);
    }

    /** Back to the table (before its rows come) draws no trend as a K-line; the same trend again shows the whole day. */
    @Test
    public void trendOpensAgainWholeAfterTheTable() throws Exception {
        open(TREND, "000858");
        // Command 1 returns to the table; painting before its rows arrive must print nothing.
        ui.handleKeyCommand((char) 1, false);
        assertEquals("", paint());
        assertTrue(ConnectTest.waitFor(() -> ui.requestKey == '\uffff' && ui.pageMode == 0));
        ui.showDialog(0x20000 | TREND, "hotkey=000858\r\ntp=stock\r\n", true);
        waitChart(TREND);
        assertEquals("", paint());
        // The reopened trend starts at point 0, so the whole day is in view.
        assertEquals(0, IndicatorChart.beginIndex);
    }

    /** Taking both adjustments off and on again gives exact prices in every state, the raw ones with both off. */
    @Test
    public void exRightsRoundTripGivesExactPrices() throws Exception {
        open(KLINE, "000858");
        int row = 0;
        while (ui.stockData.records[row][1] != 20261104) {
            row++;
        }
        long both = ui.stockData.records[row][2];
        // After 276 and 272 both adjustments are off and the price is the raw 1346900; 273 and 277
        // must give each earlier price back exactly, with no tolerance.
        ui.changeAdjustMode(276);
        long forward = ui.stockData.records[row][2];
        ui.changeAdjustMode(272);
        assertEquals(1346900, ui.stockData.records[row][2]);
        ui.changeAdjustMode(273);
        assertEquals(forward, ui.stockData.records[row][2]);
        ui.changeAdjustMode(277);
        assertEquals(both, ui.stockData.records[row][2]);
    }

    @Test
    public void trendHasSessionsAveragePriceAndGrowsByPush() throws Exception {
        open(TREND, "600000");
        StockData d = ui.stockData;
        assertEquals(242, d.totalDuration);
        assertEquals(570, d.diff2MinTable[0]);
        assertEquals(14, ui.mainChart.chartType);
        assertEquals(16, ui.subChart.chartType);
        long[][] lines = ui.mainChart.getData();
        assertEquals(d.records[0][2], lines[0][0]);
        assertTrue(lines[1][5] > 0);
        ui.keyPressed(Config.keyLeft);
        assertTrue(ui.crosshairOn);
        final int rows = d.getRowCount();
        // Passes only once a push has added rows to the trend.
        assertTrue(ConnectTest.waitFor(() -> ui.stockData.getRowCount() > rows));
        ui.keyPressed(Config.keyFire);
        waitChart(KLINE);
        assertEquals(0, ui.pageType);
        assertTrue(ConnectTest.waitFor(() -> ui.stockData.getRowCount() == 40));
    }

    @Test
    public void level2IndicatorsAskTheServerAndStayUnpaid() throws Exception {
        open(KLINE, "600000");
        ui.switchTech(40);
        assertTrue(ConnectTest.waitFor(() -> ui.requestKey == '\uffff' && ui.stockData.m_isIncrement));
        assertEquals(40, ui.subChart.chartType);
        // Unpaid, the answer carries a notice text instead of data, drawn over the lower chart.
        assertTrue(ui.stockData.techData.indexOf("\u5c1a\u672a\u8ba2\u8d2d") >= 0);
        assertTrue(noticeShown());
        ui.switchTech(1);
        assertTrue(!noticeShown());
        // Paid from here on; tearDown resets it.
        Charts.paid = true;
        ui.switchTech(50);
        assertTrue(ConnectTest.waitFor(() -> ui.requestKey == '\uffff' && ui.stockData.techData == null));
        long[][] bbd = ui.subChart.getData();
        // Index 39 is the last of the 40 bars.
        assertTrue(bbd[0][39] != 0);
    }

    /** 均笔成交 (volume per trade): a bar without trades keeps the previous bar's value, the bars after it are computed. */
    @Test
    public void averageTradeOfABarWithoutTradesKeepsThePreviousValue() throws Exception {
        StockData bars = new StockData(), trades = new StockData();
        bars.records = new long[][] {{30000, 20261201}, {0, 20261202}, {20000, 20261203}};   // the K-line's volumes
        trades.records = new long[][] {{10, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {5, 0, 0, 0, 0}};
        ui.stockData = bars;
        IndicatorChart c = new IndicatorChart(ui, new int[] {0, 0, 100, 100});
        c.setType(42);
        c.setCount(3);
        c.loadData(trades);
        long[] average = c.getData()[0];
        // Each value is volume × 100 / trades: 30000 × 100 / 10 = 300000 and 20000 × 100 / 5 =
        // 400000; the middle bar, with 0 trades, repeats 300000 instead of dividing by zero.
        assertEquals(300000, average[0]);
        assertEquals(300000, average[1]);
        assertEquals(400000, average[2]);
    }

    /** 指标 > Level-2 > 主力买卖: keys move and select in the popup's third level. */
    @Test
    public void popupThirdLevelItemIsSelected() throws Exception {
        open(KLINE, "600000");
        ui.keyPressed(Config.leftSoftKey);
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyRight);
        for (int i = 0; i < 6; i++) {
            ui.keyPressed(Config.keyDown);    // 成交量 … VR, Level-2
        }
        // Fire opens the third level; Down then Up return to its first item, 主力买卖, indicator 40.
        ui.keyPressed(Config.keyFire);
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyUp);
        ui.keyPressed(Config.keyFire);
        assertTrue(!ui.inGrailPopup);
        assertEquals(40, ui.selectedTech);
    }

    /** The answer's notice is drawn over the lower chart, in place of its red grid (zoom redraws the chart). */
    private boolean noticeShown() {
        // Zooming out and in again forces the lower chart to be redrawn.
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyUp);
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(Config.screenWidth, Config.screenHeight);
        ui.paint(screen.getGraphics());
        // Only the rows from rowBounds[2] to rowBounds[3] are read; one pure red pixel there means
        // the grid was drawn, so no notice.
        int[] lower = new int[Config.screenWidth * (ui.rowBounds[3] - ui.rowBounds[2])];
        screen.getRGB(lower, 0, Config.screenWidth, 0, ui.rowBounds[2], Config.screenWidth, ui.rowBounds[3] - ui.rowBounds[2]);
        for (int i = 0; i < lower.length; i++) {
            if ((lower[i] & 0xffffff) == 0xff0000) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void fundNetValuesAndAccumulatedNetValues() throws Exception {
        open(TREND, "510050");
        ui.handleKeyCommand((char) NAV, false);
        waitChart(NAV);
        assertEquals(262144, ui.pageType);
        assertEquals(17, ui.mainChart.chartType);
        assertEquals(24360, ui.stockData.records[0][0]);
        assertEquals(ui.stockData.records[0][0], ui.mainChart.getData()[0][0]);
        // Three decimals, so the first net value 24360 reads as 24.360.
        assertEquals(3, ui.stockData.decimals);
        open(NAV + 1, "510050");
        assertEquals(18, ui.mainChart.chartType);
        long[][] growth = ui.mainChart.getData();
        assertEquals(0, growth[0][0]);
        long[][] r = ui.stockData.records;
        // Growth is (value - first) × 10000 / first, so the first point is always 0.
        assertEquals((r[39][0] - r[0][0]) * 10000 / r[0][0], growth[0][39]);
        DrawnText shown = new DrawnText();
        ui.paint(shown);
        assertTrue(shown.find("\u4e0a\u8bc1:3574") >= 0);    // 上证: the index's last close, 3574.67
    }

    /** Back on the trend from the K-line or from a net value page, its own popup opens 净值. */
    @Test
    public void trendPopupAfterComingBack() throws Exception {
        open(TREND, "510050");
        ui.keyPressed(Config.keyFire);
        waitChart(KLINE);
        // Two rounds: back from the K-line first, then back from the net value page.
        for (int i = 0; i < 2; i++) {
            ui.keyPressed(Config.rightSoftKey);
            waitChart(TREND);
            // The trend's popup, two steps down to 净值, then Fire.
            ui.keyPressed(Config.leftSoftKey);
            ui.keyPressed(Config.keyDown);
            ui.keyPressed(Config.keyDown);
            ui.keyPressed(Config.keyFire);
            waitChart(NAV);
        }
    }

    @Test
    public void landmineOpensItsNewsAndTheExplanationShows() throws Exception {
        open(KLINE, "600000");
        assertNotNull(ui.stockData.landmineDates);
        // Landmine 1's news is fetched into the info box; its text names the stock.
        ui.selectLandmine(1);
        assertTrue(HexinMidlet.GetMidlet().isShowLandmine);
        assertTrue(ConnectTest.waitFor(() -> HexinMidlet.GetMidlet().grailInfoBox.getContent().indexOf("\u6d66\u53d1\u94f6\u884c") >= 0));
        ui.keyPressed(Config.keyBack);
        assertTrue(!HexinMidlet.GetMidlet().isShowLandmine);
        assertEquals(KLINE, ui.pageKey);
        ui.buildInfoDialog(2);
        assertTrue(ui.footerDialog.getContent().startsWith("MACD"));
    }
}
