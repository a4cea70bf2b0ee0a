package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;

/** The rules the page engine rests on: dispatch of answers, server paging, cursor wrap. */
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
        Thread.sleep(500);
        assertEquals(1, ui.pageKey);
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
        assertEquals('\uffff', ui.requestKey);
        ui.requestPage(1);
        assertTrue(ConnectTest.waitFor(() -> ui.pageIndex == 1 && ui.requestKey == '\uffff'));
        assertFalse(ui.hasNextPage());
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
        assertEquals(0, ui.listScreen.getCursor());
    }
}
