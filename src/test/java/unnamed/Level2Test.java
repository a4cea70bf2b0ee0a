package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.Config;
import app.HexinMidlet;
import app.NetworkSession;
import app.PageCanvas;
import app.DrawnText;
import app.TestDevice;
import quoteserver.Level2;
import quoteserver.QuoteServer;

/** The Level-2 and analysis pages of a stock against the quote server stand-in. */
public class Level2Test {
    private QuoteServer server;
    private PageCanvas ui;

    static boolean waitFor(int ms, Callable<Boolean> cond) throws Exception {
        // Polls every 50 ms, up to ms / 50 times (100 for 5000). The condition is called once more
        // after the loop, so the result is its final state.
        for (int i = 0; i < ms / 50 && !cond.call(); i++) {
            Thread.sleep(50);
        }
        return cond.call();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        server = QuoteServer.start(0, "stubs/data");
        // The paid flag is static and outlives the test. It is set before the midlet connects, and
        // tearDown sets it back to false.
        Level2.setPaid(true);
        // The flag is static, and an earlier test may have left it true. Resetting it makes the
        // wait below see it turn true only once this midlet shows its main page.
        HexinMidlet.isShowMain = false;
        HexinMidlet m = new HexinMidlet();
        // The server address must be set before connectNext, which opens the connection.
        NetworkSession.setServer("127.0.0.1", "" + server.port);
        m.connectNext();
        assertTrue(waitFor(5000, () -> HexinMidlet.GetUI() != null && HexinMidlet.isShowMain
                && HexinMidlet.GetUI().listScreen != null));
        ui = HexinMidlet.GetUI();
        ui.stockCode = null;   // the stand-in's first stock, not one an earlier test showed
    }

    @After
    public void tearDown() {
        // Goes back to the main page before the server stops, so the next test starts from there.
        ui.handleKeyCommand((char) HexinMidlet.PGID_MAIN, true);
        Level2.setPaid(false);
        server.stop();
    }

    /** Opens the page with element id `id` and waits for the stand-in's answer. */
    private void open(int id) throws Exception {
        // Pages are opened by their index, passed to handleKeyCommand as a char.
        ui.handleKeyCommand((char) Config.pageIndexOf(id), true);
        waitShown(id);
    }

    private void waitShown(int id) throws Exception {
        final int key = Config.pageIndexOf(id);
        assertTrue(waitFor(5000, () -> ui.pageKey == key && ui.requestKey == '\uffff'));
    }

    private DrawnText paint() {
        DrawnText g = new DrawnText();
        ui.listScreen.paint(g);
        return g;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void orderBookTabsSwitchWithLeftRightAfterTheDelayAndByTouch() throws Exception {
        open(5);
        assertTrue(ui.mainPage instanceof TabBar);
        assertEquals(10, ui.mainPage.getValues().length);
        assertEquals("卖5", ui.mainPage.getValues()[0][0]);
        ui.pressKey(Config.keyRight);
        // The right key does not switch at once. The page key stays at page 5 until the delayed
        // switch to 414 below.
        assertEquals(Config.pageIndexOf(5), ui.pageKey);
        waitShown(414);
        assertEquals(20, ui.mainPage.getValues().length);
        // A release in the rightmost sixth of the width, just under the first line of text,
        // selects page 415.
        ui.mainPage.onRelease(Config.screenWidth * 5 / 6, Config.fontHeight + 2);
        waitShown(415);
        assertTrue(field(ui.mainPage, "panel") instanceof SliderPanel);
    }

    /** As the code keypad's 确定 sends a typed code for the page shown. */
    private void enterCode(int id, String code) throws Exception {
        // 0x20000 | index addresses the request to that page. The content is in the key=value form
        // the keypad sends.
        ui.showDialog(0x20000 | Config.pageIndexOf(id), "hotkey=" + code + "\r\ntp=stock\r\n", true);
        // A first-row price starting with "17" is taken as the sign that 600519's data has
        // arrived.
        assertTrue(waitFor(5000, () -> ui.requestKey == '\uffff' && ui.mainPage.getValues()[0][1].startsWith("17")));
    }

    @Test
    public void tabSwitchAsksForTheStockShown() throws Exception {
        open(5);
        enterCode(5, "600519");
        ui.pressKey(Config.keyRight);
        waitShown(414);
        assertTrue(ui.mainPage.getValues()[0][1].startsWith("17"));     // 600519's prices, not 600000's
    }

    @Test
    public void orderQueueShowsTheOrdersOfTheBestAskAndBid() throws Exception {
        open(415);
        DrawnText g = paint();
        assertTrue(g.find("委卖") >= 0 && g.find("委买") > g.find("委卖"));
        assertTrue(g.find("443手") > g.find("委卖") && g.find("7笔") > g.find("委卖"));
        assertTrue(g.find("806手") > g.find("委买") && g.find("11笔") > g.find("委买"));
        assertTrue(g.find("14:59:55") >= 0);
        // the first orders of each queue: 120 lots at the ask (upper half), 88 lots at the bid (lower half)
        assertTrue(g.at("120")[1] < Config.screenHeight / 2 && g.at("88")[1] > g.at("806手")[1]);
    }

    @Test
    public void queueColumnsAreFoundByIdAndALongQueueEndsInDots() throws Exception {
        // columns in another order than the stand-in's, ids with type bits: flags, order, time, orders, price, lots
        char[] ids = { (char) 34106, (char) (0x2000 | 34105), (char) (0x2000 | 1), (char) 34104, (char) (0x1000 | 10),
                (char) 34103 };
        // There are 40 bid rows with orders 100..139 and two ask rows. The 120-pixel panel cannot
        // hold them all, so order 139 must not be drawn and "..." must appear after the bid.
        String[][] rows = new String[42][];
        for (int i = 0; i < 40; i++) {
            rows[i] = new String[] { i == 0 ? "4097" : "4096", String.valueOf(100 + i), "093005", "40", "9.99", "4000" };
        }
        rows[40] = new String[] { "0", "77", "093005", "2", "10.01", "90" };
        rows[41] = new String[] { "0", "13", "093005", "2", "10.01", "90" };
        SliderPanel panel = new SliderPanel(0, 0, Config.screenWidth, 120);
        panel.setData(rows, null);
        panel.loadColumns(ids);
        panel.stopTimer();
        DrawnText g = new DrawnText();
        panel.drawItems(g, 0, 0, Config.screenWidth, 120, false);
        int sell = g.find("委卖"), buy = g.find("委买");
        assertTrue(sell >= 0 && buy > sell && g.find("09:30:05") > sell);
        assertTrue(g.find("10.01") > sell && g.find("90手") > sell && g.find("2笔") > sell && g.find("77") > sell);
        assertTrue(g.find("9.99") > buy && g.find("4000手") > buy && g.find("40笔") > buy && g.find("100") > buy);
        assertTrue(g.find("...") > buy && g.find("139") < 0);
    }

    @Test
    public void orderQueueRefreshesWhileShownAndStopsWhenLeft() throws Exception {
        open(415);
        enterCode(415, "600519");
        final SliderPanel panel = (SliderPanel) field(ui.mainPage, "panel");
        // Compared by identity: a refresh must put a new table in, not change this one in place.
        final String[][] first = panel.getTable();
        assertTrue(field(panel, "timer") != null);
        // Up to 8 s is allowed for at least one refresh to arrive.
        assertTrue(waitFor(8000, () -> panel.getTable() != first));
        assertTrue(panel.getTable()[0][1].startsWith("17"));          // the refresh asks for the stock shown
        // Leaving for page 416 must clear the timer within 6 s.
        open(416);
        assertTrue(waitFor(6000, () -> {
            // field throws checked exceptions, which a Callable lambda may not pass on as a
            // boolean, so a failure counts as not yet.
            try {
                return field(panel, "timer") == null;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void unpaidLevel2ShowsThePromptWhoseOrderIsNotSubscribed() throws Exception {
        // This overrides the paid flag set in setUp, for this test only.
        Level2.setPaid(false);
        open(5);
        assertTrue(waitFor(5000, () -> HexinMidlet.receiveExemplarData));
        assertTrue(ui.getExemplarBox().getContent().indexOf("尚未订购") >= 0);
        // The right soft key dismisses the prompt without a message. The fire key below instead
        // leads to a message that still reads 尚未订购.
        ui.pressKey(Config.rightSoftKey);
        assertTrue(!HexinMidlet.receiveExemplarData);
        open(5);
        assertTrue(waitFor(5000, () -> HexinMidlet.receiveExemplarData));
        ui.pressKey(Config.keyFire);
        assertTrue(waitFor(5000, () -> ui.message != null && ui.message.indexOf("尚未订购") >= 0));
        assertTrue(!HexinMidlet.receiveExemplarData);
    }

    @Test
    public void tradeStatisticsTableAndPieToggleWithPageKeys() throws Exception {
        open(420);
        assertTrue(ui.tradeTableShown);
        assertEquals(8, ui.listScreen.getValues().length);
        ui.pressKey(Config.keyPageDown);
        assertTrue(ui.pieChartShown && !ui.tradeTableShown);
        DrawnText pie = paint();
        assertTrue(pie.find("特大单") >= 0 && pie.find("小单") >= 0);
        ui.pressKey(Config.keyPageDown);
        assertTrue(ui.tradeTableShown && !ui.pieChartShown);
        // on a small screen (128 high) an answer without rows, as PageCanvas.handlePacket passes it, leaves the table empty
        int height = Config.screenHeight;
        // Config.screenHeight is global and is read by the constructor. It is restored before any
        // assertion, so later code sees the real height.
        Config.screenHeight = 128;
        app.ListCtrl small = new app.ListCtrl(0, 0, Config.screenWidth, 100);
        Config.screenHeight = height;
        small.setData(new String[0][0], null);
        assertEquals(0, small.getRowCount());
    }

    @Test
    public void forecastDrawsTheEpsBarsAndTheInstitutionsTextOrNoData() throws Exception {
        open(416);
        assertTrue(ui.mainPage instanceof ForecastChart);
        DrawnText g = paint();
        assertTrue(g.find("12家研究机构预测") >= 0);
        assertTrue(g.find("每股收益") >= 0 && g.find("26") >= 0);
        // The chart is 20 pixels shorter than the screen and built without opening a page.
        ForecastChart empty = new ForecastChart(0, 0, Config.screenWidth, Config.screenHeight - 20);
        empty.setHeaders(new String[] { "year", "mgsy" });
        empty.setData(new String[0][], null);
        // Points are reset after setData and before paint, so the empty data gives the no-data
        // text.
        empty.resetPoints();
        g = new DrawnText();
        empty.paint(g);
        assertTrue(g.find("没有该股数据") >= 0);
        // a text block drawn at a left offset starts its lines there
        g = new DrawnText();
        // The block is drawn at x = 20, so its first line must start at x 20, not at 0.
        new app.TextBlock("没有该股数据").paint(g, Config.theme, 20, 0, 150, false);
        assertEquals(20, g.at("没有该股数据")[0]);
        ForecastChart one = new ForecastChart(0, 0, Config.screenWidth, Config.screenHeight - 20);
        one.setHeaders(new String[] { "year", "mgsy" });
        one.setData(new String[][] { { "2027", "0.50" } }, null);
        one.resetPoints();
        g = new DrawnText();
        one.paint(g);                               // a forecast of one year: its year is labelled
        assertTrue(g.find("27") >= 0);
    }

    @Test
    public void ratingDrawsTheScaleTheMarkersAndTheTargets() throws Exception {
        open(417);
        assertTrue(ui.mainPage instanceof StockRatingPanel);
        DrawnText g = paint();
        assertTrue(g.find("买入") >= 0 && g.find("卖出") >= 0);
        assertTrue(g.find("上个月") >= 0 && g.find("最新") >= 0);
        assertTrue(g.find("6.36") > g.find("昨收") && g.find("8.00") >= 0);
    }

    @Test
    public void splitAndStackedTablesShowTheirPagesOfRowsSideBySideWithTheMarkedCell() throws Exception {
        open(418);
        assertTrue(ui.mainPage instanceof SplitTablePanel);
        String[][] rows = ui.mainPage.getValues();
        DrawnText g = paint();
        // Rows are laid side by side: the first row's text is in the left half and the second
        // row's in the right half.
        assertTrue(g.at(rows[0][0])[0] < Config.screenWidth / 2 && g.at(rows[1][0])[0] >= Config.screenWidth / 2);
        // The marked cell is drawn in red (0xFF0000).
        assertTrue(g.count(0xFF0000) > 0);
        open(419);
        assertTrue(ui.mainPage instanceof StackedTablePanel);
        rows = ui.mainPage.getValues();
        g = paint();
        int right = 0;
        // Starts at 1 because row 0 is checked for the left half below. At least one later row
        // must land in the right half.
        for (int i = 1; i < rows.length; i++) {
            right += g.find(rows[i][0]) >= 0 && g.at(rows[i][0])[0] >= Config.screenWidth / 2 ? 1 : 0;
        }
        assertTrue(g.at(rows[0][0])[0] < Config.screenWidth / 2 && right > 0);
    }
}
