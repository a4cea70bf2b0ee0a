package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.UserInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.Pages;
import quoteserver.QuoteServer;

/** The main screen after login, against the quote server stand-in: navigation, menus, tables, text pages. */
public class PageEngineTest {
    private QuoteServer server;
    private PageCanvas ui;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        server = QuoteServer.start(0, "stubs/data");
        HexinMidlet.isShowMain = false;
        // the built-in system menu as SplashCanvas.loadConfig builds it
        Config.menuElements = new Element[] { new Element(0x1800000, "", "", null), new Element(0x800FFE6, "", "", null),
                new Element(0x800FFE1, "", "", null), new Element(0x800FFE3, "", "", null) };
        ConnectTest.login(server);
        ui = HexinMidlet.GetUI();
    }

    @After
    public void tearDown() {
        server.stop();
        HexinMidlet.isShowMain = false;
        Config.menuElements = null;
    }

    /** Opens page `key` of the tree and waits until the stand-in's answer is shown. */
    private void open(final int key) throws Exception {
        ui.handleKeyCommand((char) key, true);
        waitShown(key);
    }

    private void waitShown(final int key) throws Exception {
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == key && ui.requestKey == '\uffff'));
    }

    private String[][] rows() {
        return ui.listScreen.getValues();
    }

    @Test
    public void mainPageOpensPagesAndBackReturns() throws Exception {
        assertEquals(HexinMidlet.PGID_MAIN, ui.getCurrentIndex());
        assertEquals("涨幅排行", rows()[0][0]);
        ui.onMenuItemSelected((short) 0);
        waitShown(1);
        assertEquals("代码", ui.listScreen.getHeaders()[0]);
        // The first back goes to the main page. A second back on the main page asks whether to
        // exit.
        ui.keyPressed(Config.rightSoftKey);
        assertEquals(HexinMidlet.PGID_MAIN, ui.getCurrentIndex());
        assertEquals("涨幅排行", rows()[0][0]);
        ui.keyPressed(Config.rightSoftKey);
        assertEquals("退出", UserInput.current(ui.display).getTitle());
    }

    @Test
    public void aPageLoadsAgainWhenTheServerIsBackAfterALostConnectionAndAFailedPage() throws Exception {
        // The default port is static, so it is restored in the finally block.
        int port = server.port, setting = ServerDefaults.tcpPort;
        ServerDefaults.tcpPort = port; // -Dhexin.server.port
        try {
            PacketBuffer.deleteStores("address"); // the JAR's list, as on a first start: its servers have no port
            Config.onAddressUpdated();
            server.stop();
            assertTrue(ConnectTest.waitFor(() -> !HexinMidlet.isConnected));
            ui.onMenuItemSelected((short) 0); // fails: the next request goes to the next listed server
            assertTrue(ConnectTest.waitFor(() -> ui.message != null && ui.message.indexOf("连接行情服务器失败") >= 0));
            server = QuoteServer.start(port, "stubs/data");
            ui.onMenuItemSelected((short) 0); // 涨幅排行: its request connects and logs in again, then the page is asked
            waitShown(1);
        } finally {
            ServerDefaults.tcpPort = setting;
        }
        assertEquals("代码", ui.listScreen.getHeaders()[0]);
    }

    @Test
    public void leftSoftKeyOpensTheSystemMenu() throws Exception {
        ui.keyPressed(Config.leftSoftKey);
        assertTrue(ui.menuVisible);
        Element root = Config.elements[Config.systemMenu];
        assertEquals("系统", root.text);
        assertEquals("关于", Config.elements[root.chars[0]].text);
        assertEquals("退出", Config.elements[root.chars[1]].text);
        ui.keyPressed(Config.keyFire);
        assertTrue(!ui.menuVisible);
        Display d = Display.getDisplay(HexinMidlet.GetMidlet());
        // Leaving the about dialog must bring back this canvas, not leave the dialog current.
        ReturnCommand about = (ReturnCommand) UserInput.current(ui.display);
        about.onLeftKey();
        assertTrue(UserInput.current(d) == ui);
    }

    @Test
    public void iconGridKeysAndTapOpenThePage() throws Exception {
        ListSelectorScreen grid = (ListSelectorScreen) ui.listScreen;
        // This is the centre of the second cell in the first grid row, just below the header.
        int x = grid.left + grid.gridCellW / 2 + grid.gridCellW;
        int y = grid.top + Config.headerHeight + 1 + grid.gridCellH / 2;
        grid.onPress(x, y);
        grid.onRelease(x, y);
        waitShown(2);
        assertEquals("跌幅排行", ui.pageTitle);
        ui.keyPressed(Config.rightSoftKey);
        ui.keyPressed(Config.keyRight);
        ui.keyPressed(Config.keyRight);
        ui.keyPressed(Config.keyFire);
        waitShown(3);
        assertEquals("成交额排行", ui.pageTitle);
    }

    /** On a main page of twenty entries a vertical drag at the grid's right edge, beside its scroll bar, scrolls it. */
    @Test
    public void dragAtTheGridsRightEdgeScrollsIt() throws Exception {
        Element main = Config.elements[HexinMidlet.PGID_MAIN];
        char[] entries = main.chars;
        // The entries are doubled to twenty only while the page is built, then restored, because
        // Config.elements is shared by other tests.
        main.chars = (new String(entries) + new String(entries)).toCharArray();
        try {
            ui.showMenuPage(main);
        } finally {
            main.chars = entries;
        }
        ListSelectorScreen grid = (ListSelectorScreen) ui.listScreen;
        // The x lies inside the edge zone but outside the scroll bar, so the drag belongs to the
        // grid.
        int x = grid.right - Config.edgeZone + 1;
        assertTrue(!grid.scrollBar.contains(x, 100));
        grid.onPress(x, 190);
        // Steps are 8 pixels, from y 190 up to 30.
        for (int y = 190; y > 30; y -= 8) {     // four upward swipes: the cursor goes down four rows
            grid.onDrag(x, y);
        }
        assertTrue(grid.gridFirstRow > 0);
    }

    /** A tap on the empty line under the last row of a list scrolled to its end selects and opens no other row. */
    @Test
    public void tapBelowTheLastRowOfAScrolledListOpensNothing() throws Exception {
        open(1);
        ListSelectorScreen list = (ListSelectorScreen) ui.listScreen;
        // Five copies of the page make the list longer than the screen, so it must scroll.
        String[][] page = rows(), longer = new String[5 * page.length][];
        for (int i = 0; i < longer.length; i++) {
            longer[i] = page[i % page.length];
        }
        list.setData(longer, null);
        for (int i = 1; i < longer.length; i++) {
            ui.keyPressed(Config.keyDown);
            // The list is painted after each step as on the device, so the scroll position follows
            // the cursor.
            ui.paint(javax.microedition.lcdui.Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics());
        }
        // y is two pixels below the last row: the body top, the header line, then one
        // line-plus-separator per row shown from firstRow on.
        int first = list.firstRow, y = list.bodyTop + list.lineHeight + (longer.length - first) * (list.lineHeight + 1) + 2;
        assertTrue(first > 0 && y < list.bottom);
        list.onPress(20, y);
        list.onRelease(20, y);
        ui.paint(javax.microedition.lcdui.Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics());
        assertEquals(first, list.firstRow);
        assertEquals(longer.length - 1, list.getCursor());
        assertEquals(1, ui.pageKey);
        // The page and request stay unchanged, so the tap sent no request.
        assertEquals('\uffff', ui.requestKey);
    }

    @Test
    public void rankingTableIsSortedPagedAndOpensTheStock() throws Exception {
        open(1);
        assertEquals(101, ui.mainPage.pageId); // the record header's page id
        String[][] first = rows();
        assertEquals(Pages.PAGE_ROWS, first.length);
        // Rows are sorted by the percent column, largest first.
        assertTrue(Double.parseDouble(first[0][3].replace("%", "")) >= Double.parseDouble(first[1][3].replace("%", "")));
        assertTrue(first[0][3].endsWith("%"));
        assertTrue(ui.hasNextPage());
        ui.keyPressed(Config.keyPageDown);
        assertTrue(ConnectTest.waitFor(() -> ui.pageIndex == 1 && ui.requestKey == '\uffff'));
        assertEquals(2, rows().length);
        String name = rows()[1][1];
        final KlineCanvas chart = (KlineCanvas) ui;
        final StockData shown = chart.stockData; // the screen outlives a test: an earlier test's stock may be on it
        ui.onMenuItemSelected((short) 1);
        // A new StockData object is required, so an earlier test's stock cannot pass the wait.
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == 10 && ui.pageMode == 1 && chart.stockData != null
                && chart.stockData != shown));
        assertEquals(name, chart.stockData.name);
        ui.keyPressed(Config.rightSoftKey);
        waitShown(1);
    }

    @Test
    public void newsRowOpensItsTextAndPaidContentStaysUnsubscribed() throws Exception {
        open(4);
        assertEquals("1", rows()[0][0]);
        ui.onMenuItemSelected((short) 0);
        waitShown(9);
        assertEquals(2, ui.pageMode);
        assertTrue(ui.scrollScreen.getText().indexOf("成交额") >= 0);
        open(5);
        assertTrue(ConnectTest.waitFor(() -> ui.paidLocked && HexinMidlet.receiveExemplarData));
        ui.keyPressed(Config.keyFire);
        assertTrue(ConnectTest.waitFor(() -> ui.message != null));
        assertTrue(ui.message.indexOf("尚未订购") >= 0);
    }

    @Test
    public void pushedMarketInfoOpensOnTheNewestStepsAndCloses() throws Exception {
        // At least two pushed items are needed so there is an earlier one to step back to.
        assertTrue(ConnectTest.waitFor(() -> HexinMidlet.itemCount >= 2));
        final int n = HexinMidlet.itemCount;
        HexinMidlet m = HexinMidlet.GetMidlet();
        ui.keyPressed(Config.keyGrail);
        assertTrue(m.isShowGrail && !HexinMidlet.hasNewGrailInfo);
        assertEquals(n, HexinMidlet.currentGrailItem);
        int[] box = KlineCanvas.dialogBounds();
        ((StockScreen) ui).pointerPressed(box[2] / 4, box[1] + box[3] - 2); // 上一条
        assertEquals(n - 1, HexinMidlet.currentGrailItem);
        // currentGrailItem counts from 1 while the vector counts from 0, so item n-1 is element
        // n-2.
        assertEquals(((String[]) HexinMidlet.grailItems.elementAt(n - 2))[1], m.grailInfoBox.getContent());
        ui.keyPressed(Config.keyBack);
        assertTrue(!m.isShowGrail);
        assertEquals(HexinMidlet.PGID_MAIN, ui.getCurrentIndex());
    }

    @Test
    public void hotKeysJumpToTheirPageAndToTheNextStock() throws Exception {
        open(4);
        ui.keyPressed('7');
        waitShown(1);
        // Row 1 follows the opened row 0, so '#' must move to it.
        final String next = rows()[1][1];
        ui.onMenuItemSelected((short) 0);
        final KlineCanvas chart = (KlineCanvas) ui;
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == 10 && chart.stockData != null));
        ui.keyPressed('#');
        assertTrue(ConnectTest.waitFor(() -> chart.stockData != null && next.equals(chart.stockData.name)));
    }
}
