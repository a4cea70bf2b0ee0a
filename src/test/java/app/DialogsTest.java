package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.UserInput;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.junit.Test;

/** Notice and confirm screens, clear all data and exit, dial the hotline. */
public class DialogsTest {
    @Before
    public void setUp() throws Exception {
        TestDevice.init();
    }

    @Test
    public void clearAndExitRemovesEveryRecordStore() throws Exception {
        RecordStore.openRecordStore("tech", true).closeRecordStore();
        RecordStore.openRecordStore("address", true).closeRecordStore();
        new HexinMidlet();
        new ExitDialog(null, null, "清除数据并退出", "").clearAndExit();
        // MIDP's listRecordStores returns null, not an empty array, when no store is left.
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void clearDataCancelGoesBackToThePage() throws Exception {
        final boolean[] exited = { false };
        // exit is overridden so cancelling can be checked without ending the MIDlet.
        HexinMidlet m = new HexinMidlet() {
            public void exit() {
                exited[0] = true;
            }
        };
        Display display = Display.getDisplay(m);
        PageCanvas page = new PageCanvas(display) {
        };
        page.handleKeyCommand(PageCanvas.KEY_CLEAR_EXIT, true);
        UserInput.press(UserInput.current(display), "取消");
        assertSame(page, UserInput.current(display));
        assertFalse(exited[0]);
    }

    @Test
    public void confirmPromptRunsItsKey() throws Exception {
        // 0 stands for "not run"; the override records the key it gets.
        final char[] ran = { 0 };
        PageCanvas page = new PageCanvas(null) {
            public void handleKeyCommand(char key, boolean force) {
                ran[0] = key;
            }
        };
        // perform() is expected to pass its key on to the page's handleKeyCommand.
        new KeyCommand(page, null, page, "退出", "确定退出程序吗?", '\uffef').perform();
        assertEquals('\uffef', ran[0]);
    }

    @Test
    public void hotlineIsDialled() throws Exception {
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        final String[] asked = { null };
        // Delegates to the real emulator except platformRequest, which only records the URL, and
        // the destroy calls, which do nothing.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return real.getRecordStoreManager(); }
            public Launcher getLauncher() { return real.getLauncher(); }
            public String getAppProperty(String key) { return real.getAppProperty(key); }
            public InputStream getResourceAsStream(String name) { return real.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            public int checkPermission(String permission) { return real.checkPermission(permission); }
            public boolean platformRequest(String url) {
                asked[0] = url;
                // false tells the MIDlet it need not exit for the request to be handled.
                return false;
            }
        });
        try {
            new HexinMidlet();
            PageCanvas page = new PageCanvas(null) {
            };
            page.handleKeyCommand(PageCanvas.KEY_HOTLINE, true);
            // Polled, since the dial request need not arrive before handleKeyCommand returns.
            assertTrue(ConnectTest.waitFor(() -> asked[0] != null));
            assertEquals("tel:" + PageCanvas.hotline, asked[0]);
        } finally {
            // Restored in finally so later tests reach the real emulator.
            MIDletBridge.setMicroEmulator(real);
        }
    }
}
