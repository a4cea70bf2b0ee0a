package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;

/** A horizontal drag over a page shows the tab bar of its sibling pages; releasing opens the page chosen. */
public class PageSwipeTest {
    private QuoteServer server;
    private StockScreen ui;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        server = QuoteServer.start(0, "stubs/data");
        ConnectTest.login(server);
        ui = (StockScreen) HexinMidlet.GetUI();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitShown(int id) throws Exception {
        // This is final so the lambda below can capture it.
        final int key = Config.pageIndexOf(id);
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == key && ui.requestKey == '\uffff'));
    }

    /** Five samples of a drag to the left. */
    private void dragLeft() {
        // The x samples are 150, 140, 130, 120, 110 at y 80. A second call starts again at 150.
        for (int i = 0; i < 5; i++) {
            ui.pointerDragged(150 - 10 * i, 80);
        }
    }

    @Test
    public void dragShowsTheSiblingsAndReleaseOpensTheLeftPage() throws Exception {
        // Sends the page's index as a key command to open page 101 directly.
        ui.handleKeyCommand((char) Config.pageIndexOf(101), true);
        waitShown(101);
        ui.pointerPressed(150, 80);
        dragLeft();
        DrawnText shown = new DrawnText();
        // This paint happens mid-drag, before the release, so it records the sibling tabs shown
        // during the drag.
        ui.paint(shown);
        assertTrue(shown.texts.contains("涨幅") && shown.texts.contains("跌幅"));
        dragLeft();
        // The release is 50 px left of the press at 150, which picks the page to the left (103).
        ui.pointerReleased(100, 80);
        waitShown(103);
    }

    @Test
    public void swipeOpensTheSiblingPageForTheStockShown() throws Exception {
        int forecast = Config.pageIndexOf(416);
        ui.handleKeyCommand((char) forecast, true);
        waitShown(416);
        // The dialog text is CRLF-separated key=value lines.
        ui.showDialog(0x20000 | forecast, "hotkey=600519\r\ntp=stock\r\n", true); // as the code keypad's 确定 sends it
        // Waits for the stock's quote before swiping, so the sibling page is asked for with
        // 600519.
        assertTrue(ConnectTest.waitFor(() -> ui.requestKey == '\uffff' && ui.mainPage.getValues()[0][1].equals("68.60")));
        ui.pointerPressed(150, 80);
        dragLeft();
        dragLeft();
        ui.pointerReleased(100, 80);
        waitShown(417);
        assertEquals("1829.30", ui.mainPage.getValues()[0][2]);   // 600519's previous close, not 600000's
    }
}
