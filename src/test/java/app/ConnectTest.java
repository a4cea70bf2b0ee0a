package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.UserInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;

public class ConnectTest {
    private QuoteServer server;
    private HexinMidlet m;

    /**
     * Polls up to 100 times 50 ms apart, about 5 seconds, then asks once more so the result is the
     * condition's state at the end.
     */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 100 && !cond.call(); i++) {
            Thread.sleep(50);
        }
        return cond.call();
    }

    /** Starts a MIDlet as the emulator's launcher does, logs in to the stand-in and waits for its main list. */
    static HexinMidlet login(QuoteServer server) throws Exception {
        // Cleared first so the wait below needs the main list of this login, not one left by an
        // earlier test.
        HexinMidlet.isShowMain = false;
        HexinMidlet m = new HexinMidlet();
        org.microemu.MIDletBridge.setCurrentMIDlet(m);
        NetworkSession.setServer("127.0.0.1", "" + server.port);
        m.connectNext();
        assertTrue(waitFor(() -> HexinMidlet.GetUI() != null && HexinMidlet.isShowMain
                && HexinMidlet.GetUI().listScreen != null));
        return m;
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        server = QuoteServer.start(0, "stubs/data");
        NetworkSession.setRelayMode(false);
        m = new HexinMidlet();
        m.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
        m.destroyApp(true); // its splash would read the startup configuration later
        HexinMidlet.Cancel(1); // no session timer left to fire into the next test's session
    }

    @Test
    public void connectsAndLogsIn() throws Exception {
        NetworkSession.setServer("127.0.0.1", "" + server.port);
        m.connectNext();
        assertTrue(waitFor(() -> HexinMidlet.isConnected && HexinMidlet.isLogIn));
        server.stop();
        assertTrue(waitFor(() -> !HexinMidlet.isConnected));
    }

    @Test
    public void downloadsNewerResourcesAfterLoginAndServerSetting() throws Exception {
        PacketBuffer.deleteStores("address"); // the JAR's list and filelist, as on a first start
        PacketBuffer.deleteStores("filelist");
        java.lang.reflect.Field files = FileListCache.class.getDeclaredField("instance"); // read again at the next login
        files.setAccessible(true);
        files.set(null, null);
        NetworkSession.setServer("127.0.0.1", "" + server.port);
        m.connectNext();
        // the stand-in holds address.txt version 2, the JAR's filelist says version 1
        assertTrue(waitFor(() -> {
            String list = Config.getAddressList();
            return list != null && list.indexOf("本机行情二") >= 0;
        }));
        // The downloaded address list sets tcpport1 one above the quote server's own port.
        assertEquals("" + (server.port + 1), AppState.config.get("tcpport1"));
        // Greater than 0, not at least 0: the version tag is expected after the start of the
        // stored filelist.
        assertTrue(new String(PacketBuffer.loadFromStore("filelist"), "UTF-8").indexOf("<version>2</version>") > 0);
        // 服务器设置 while connected (system menu): "请稍等..." until the server's answer to the address list asked with
        // version 0, then the list: down and select choose 本机行情二, 确定 saves it
        Form form = serverSetting();
        assertEquals(0, ((ChoiceGroup) form.get(0)).getSelectedIndex());
        UserInput.key(form, Config.keyDown);
        UserInput.key(form, Config.keyFire);
        UserInput.press(form, "确定");
        assertTrue(Config.getAddressList().indexOf("connectfirst=1") >= 0);
        // the choice stays: the next login asks with the stored version (nothing newer is sent), the next 服务器设置's
        // answer is only shown
        HexinMidlet.isLogIn = false;
        NetworkSession.setServer("127.0.0.1", "" + server.port); // the chosen server's port does not run here
        m.connectNext();
        assertTrue(waitFor(() -> HexinMidlet.isLogIn));
        assertEquals(1, ((ChoiceGroup) serverSetting().get(0)).getSelectedIndex());
        assertTrue(Config.getAddressList().indexOf("connectfirst=1") >= 0);
    }

    private Form serverSetting() throws Exception {
        Config.showServerSetting(m.getDisplay(), m.m_pSplash);
        assertTrue(waitFor(() -> {
            Object f = UserInput.current(m.getDisplay());
            return f instanceof Form && ((Form) f).size() > 0 && ((Form) f).get(0) instanceof ChoiceGroup; // the list empties the form it leaves
        }));
        return (Form) m.getDisplay().getCurrent();
    }

    @Test
    public void logsInOverHttp() throws Exception {
        NetConfig.netType = 2; // http: one POST per request, session id in front of the body
        NetworkSession.resetSessionId();
        // Cleared so the wait needs the main screen shown by this login.
        HexinMidlet.isShowMain = false;
        try {
            NetworkSession.setServer("127.0.0.1", "" + server.port);
            m.connectNext();
            assertTrue(waitFor(() -> HexinMidlet.isShowMain && HexinMidlet.isConnected));
        } finally {
            // Reset in finally so a failed assertion does not leave later tests on http.
            NetConfig.netType = 0;
        }
    }
}
