package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;

/** Form item flags: which keypad a field opens, what it takes, which items take the focus, combos wrap. */
public class FormRulesTest {
    private QuoteServer server;
    private StockScreen ui;
    private HexinMidlet m;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        server = QuoteServer.start(0, "stubs/data");
        // Static flag: cleared so a keypad left open by an earlier test does not count here.
        PageCanvas.inRealtimeRequest = false;
        m = ConnectTest.login(server);
        ui = (StockScreen) HexinMidlet.GetUI();
        final int form = FormsJobsTest.formPage();
        ui.handleKeyCommand((char) form, true);
        // Item bounds and field values are only read once the form's request has finished.
        assertTrue(ConnectTest.waitFor(() -> ui.pageMode == 4 && ui.requestKey == '\uffff'));
    }

    @After
    public void tearDown() {
        m.session.disconnect();                        // no reconnecting session is left for the next test
        server.stop();
    }

    private void tapItem(int i) {
        // Centre of item i's bounds (x, y, width, height), moved up by the scroll offset to screen
        // coordinates.
        int x = ui.itemBounds[i][0] + ui.itemBounds[i][2] / 2, y = ui.itemBounds[i][1] + ui.itemBounds[i][3] / 2;
        ui.pointerPressed(x, y - ui.scrollOffset);
        ui.pointerReleased(x, y - ui.scrollOffset);
    }

    private Object panel(String field) throws Exception {
        Field p = StockScreen.class.getDeclaredField("inputPanel");
        p.setAccessible(true);
        Field f = InputPanel.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(p.get(ui));
    }

    /** Opens item i's keypad, clears it, taps the point key and 5, returns what the keypad holds. */
    private String pointAndFive(int i) throws Exception {
        tapItem(i);
        assertTrue(ui.inRealtimeRequest);
        // Key (2,3), the one after 0, tapped eight times empties up to eight characters.
        for (int k = 0; k < 8; k++) {
            FormsJobsTest.tapKey(ui, 3, 2, 3);
        }
        // (0,3) is the point key and (1,1) is 5, in rows 123, 456, 789, point 0.
        FormsJobsTest.tapKey(ui, 3, 0, 3);
        FormsJobsTest.tapKey(ui, 3, 1, 1);
        // Read before fire closes the keypad.
        String text = ((StringBuffer) panel("text")).toString();
        ui.keyPressed(Config.keyFire);
        return text;
    }

    @Test
    public void fieldFlagsChooseTheKeypad() throws Exception {
        assertEquals("5", pointAndFive(5));                        // 256: digits only
        assertEquals("5", ui.getFieldValue(ui.itemTexts[5]));
        // A point on an empty field is shown with a leading 0.
        assertEquals("0.5", pointAndFive(4));                      // 512: one decimal point
        tapItem(7);                                                // 2048: password keypad, masked
        // Any key, so the masked flag is checked on a keypad in use.
        FormsJobsTest.tapKey(ui, 3, 0, 0);
        assertEquals(Boolean.TRUE, panel("masked"));
        ui.keyPressed(Config.keyFire);
        tapItem(3);                                                // no 0x8000000: read-only
        assertFalse(ui.inRealtimeRequest);
    }

    @Test
    public void focusSkipsReadOnlyItemsAndCombosWrap() {
        assertEquals(1, ui.selectedIndex);
        ui.keyPressed(Config.keyUp);
        assertEquals(1, ui.selectedIndex);                         // item 0 is text
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyDown);
        assertEquals(4, ui.selectedIndex);                         // item 3 is read-only
        // Two more downs from item 4 reach the combo, item 6.
        ui.keyPressed(Config.keyDown);
        ui.keyPressed(Config.keyDown);
        assertEquals("买入", ui.getOption(6));
        // Left from the first option wraps to the last; with two options each step swaps them.
        ui.keyPressed(Config.keyLeft);
        assertEquals("卖出", ui.getOption(6));
        ui.keyPressed(Config.keyLeft);
        assertEquals("买入", ui.getOption(6));
        // Each field is sent as f<index>=value ending in CRLF.
        assertTrue(ui.getFormParams().indexOf("f6=买入\r\n") >= 0);
    }
}
