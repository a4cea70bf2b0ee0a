package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;

/** The rules the page engine rests on: dispatch of answers, server paging, cursor wrap, table cell texts. */
public class PageRulesTest {
    private QuoteServer server;
    private PageCanvas ui;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        server = QuoteServer.start(0, "stubs/data");
        ConnectTest.login(server);
        ui = HexinMidlet.GetUI();
    }

    @After
    public void tearDown() {
        server.stop();
        HexinMidlet.isShowMain = false;
        Config.menuElements = null;
    }

    @Test
    public void answerGoesToThePageThatAskedForItOnly() throws Exception {
        ui.handleKeyCommand((char) 1, true);
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == 1 && ui.requestKey == '\uffff'));
        // an answer for a page no one is waiting for (the page was left) is dropped
        HexinMidlet.GetMidlet().SendRequest(0x10000 | 4, null);
        // The sleep is fixed because nothing should change, so there is nothing to wait for.
        Thread.sleep(500);
        assertEquals(1, ui.pageKey);
        // Sent through the page, the request is awaited and its answer is shown.
        ui.sendRequest(0x10000 | 4, null, true);
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == 4 && ui.requestKey == '\uffff'));
        assertEquals("编号", ui.listScreen.getHeaders()[0]);
    }

    @Test
    public void serverPagingStopsAtTheEnds() throws Exception {
        ui.handleKeyCommand((char) 2, true);
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == 2 && ui.requestKey == '\uffff'));
        assertFalse(ui.hasPreviousPage());
        ui.keyPressed(Config.keyPageUp);
        // There is no page before the first, so page-up sends no request.
        assertEquals('\uffff', ui.requestKey);
        ui.requestPage(1);
        assertTrue(ConnectTest.waitFor(() -> ui.pageIndex == 1 && ui.requestKey == '\uffff'));
        assertFalse(ui.hasNextPage());
        // Asking past the last page is ignored, and the index stays at 1.
        ui.requestPage(1);
        assertEquals(1, ui.pageIndex);
    }

    @Test
    public void listCursorWrapsOnlyOnTheFirstServerPage() throws Exception {
        ui.handleKeyCommand((char) 1, true);
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == 1 && ui.requestKey == '\uffff'));
        ListCtrl list = ui.listScreen;
        list.handleKey(Config.keyUp);
        assertEquals(list.getRowCount() - 1, list.getCursor());
        list.handleKey(Config.keyDown);
        assertEquals(0, list.getCursor());
        ui.requestPage(1);
        assertTrue(ConnectTest.waitFor(() -> ui.pageIndex == 1 && ui.requestKey == '\uffff'));
        ui.listScreen.handleKey(Config.keyUp);
        // On a later server page, up at the top does not wrap to the bottom row.
        assertEquals(0, ui.listScreen.getCursor());
    }

    /** A "tb1.0" record of one text column, 4 characters wide, cells with attribute byte 0x40 (万). */
    private static byte[] table(String... cells) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        o.write(new byte[] {'t', 'b', '1', '.', '0', 0}, 0, 6);
        // These are pairs of (value, byte width), written little-endian. For example, (1000, 2)
        // writes E8 03.
        long[] head = {cells.length, 4, 0, 4, 0, 4, 24 + 4 + 2, 2, 0, 2, 1, 2, 10, 2, 8, 1, 0, 1, 0, 2};
        for (int i = 0; i < head.length; i += 2) {
            for (int b = 0; b < head[i + 1]; b++) {
                o.write((int) (head[i] >> 8 * b));
            }
        }
        for (String c : cells) {
            // Each cell is cut or padded with spaces to 4 characters, and each character is
            // written low byte first.
            for (char ch : (c + "    ").substring(0, 4).toCharArray()) {
                o.write(ch);
                o.write(ch >> 8);
            }
            o.write(0x40);
        }
        return o.toByteArray();
    }

    /** A lone minus (no value) is kept as text and the rest of the record is read; decimals in 万 keep their value. */
    @Test
    public void textCellsOfAMinusAndOfDecimalsInTenThousands() {
        StockData d = new StockData();
        // All three cells must be read, so the lone minus must not end the record early.
        assertTrue(d.parse(table("-", "12.5", "9.75"), 0) > 0);
        assertTrue(d.textCells[0][0].startsWith("-"));
        assertEquals("12.5万", d.textCells[1][0]);
        assertEquals("9.75万", d.textCells[2][0]);
    }
}
