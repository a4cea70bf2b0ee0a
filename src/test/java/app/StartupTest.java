package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;
import unnamed.ApnSelectionForm;
import unnamed.MessageForm;
import unnamed.SpeedTestScreen;

/** J8 connect and fail over, start-up dialogs, J7 speed test: through the splash and the start-up code. */
public class StartupTest {
    private QuoteServer server;
    private HexinMidlet m;
    private boolean exited;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        server = QuoteServer.start(0, "stubs/data");
        // Records the exit instead of ending the MIDlet, so the cancel test can assert it.
        m = new HexinMidlet() {
            public void exit() {
                exited = true;
            }
        };
        m.startApp();
        // These statics outlive each test. They are reset so startMIDlet goes straight to
        // connecting unless a test turns a dialog back on.
        Config.showDisclaimer = false;
        Config.networkConfirmContent = "";
        Config.hasNetworkMenu = false;
        SplashCanvas.selectServerFlag = "-1";
        AppState.useServerManager = false;
        Config.autoNextAddress = false;
        NetConfig.netType = 0;
        HexinMidlet.isShowMain = false;
        NetworkSession.setRelayMode(false);
    }

    @After
    public void tearDown() {
        server.stop();
        // session is null when no connection was made, as in the disclaimer test before 确定.
        if (m.session != null) {
            m.session.disconnect();
        }
        HexinMidlet.isConnected = false;
        m.destroyApp(true); // its splash would read the startup configuration later
        HexinMidlet.Cancel(1);
    }

    private static int deadPort() throws Exception {
        // Port 0 gets a free port. Once it is closed, nothing listens there, so connecting to it
        // fails.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Writes the address store the way the program keeps it: key=value lines, XOR-obfuscated. */
    private static void addressList(int... ports) throws Exception {
        StringBuffer sb = new StringBuffer("addcount=" + ports.length + "\r\nconnectfirst=0\r\n");
        for (int i = 0; i < ports.length; i++) {
            sb.append("nameaddr" + i + "=s" + i + "\r\nvisible" + i + "=1\r\nselectenable" + i + "=1\r\ntcpaddr" + i
                    + "=127.0.0.1\r\ntcpport" + i + "=" + ports[i] + "\r\n");
        }
        byte[] data = NumberUtil.xorBytes(sb.toString().getBytes("UTF-8"));
        PacketBuffer.saveToStore("address", data, 0, data.length);
    }

    private static void press(MessageForm form, String field) throws Exception {
        // The commands are private fields. Calling commandAction with one acts as pressing it.
        Field f = MessageForm.class.getDeclaredField(field);
        f.setAccessible(true);
        form.commandAction((Command) f.get(form), form.getForm());
    }

    private static void tap(Object canvas, int x, int y) throws Exception {
        for (String name : new String[] {"pointerPressed", "pointerReleased"}) {
            // The pointer methods are looked up on SpeedTestScreen, so `canvas` must be one.
            Method m = SpeedTestScreen.class.getDeclaredMethod(name, int.class, int.class);
            m.setAccessible(true);
            m.invoke(canvas, x, y);
        }
    }

    @Test
    public void firstServerDownShowsFailureAndFireKeyTriesTheNext() throws Exception {
        addressList(deadPort(), server.port);
        m.startMIDlet();
        // Gives the dead first address time to fail before the fire key is pressed.
        Thread.sleep(500);
        assertFalse(HexinMidlet.isConnected);
        m.m_pSplash.keyPressed(Config.keyFire); // the failure tip is up: fire goes to the next server
        Field state = SplashCanvas.class.getDeclaredField("state");
        state.setAccessible(true);
        assertEquals(1, state.getInt(m.m_pSplash)); // and the tip says it is connecting
        assertTrue(ConnectTest.waitFor(() -> HexinMidlet.isConnected));
        // The session ends up on the second address.
        assertEquals("" + server.port, NetworkSession.port);
    }

    @Test
    public void reloginInTheSystemMenuConnectsAndLogsInAgain() throws Exception {
        addressList(server.port);
        m.startMIDlet();
        assertTrue(ConnectTest.waitFor(() -> HexinMidlet.isShowMain));
        // Kept to prove the relogin made a new session.
        NetworkSession first = m.session;
        HexinMidlet.GetUI().handleKeyCommand(PageCanvas.KEY_REINIT, true);
        assertTrue(ConnectTest.waitFor(() -> HexinMidlet.isShowMain && m.session != first && HexinMidlet.isConnected));
    }

    @Test
    public void disclaimerLeadsToTheConnectionAndCancelEnds() throws Exception {
        addressList(server.port);
        Config.showDisclaimer = true;
        Config.disclaimerContent = "声明";
        m.startMIDlet();
        assertNull(m.session);
        // The test builds its own alert on the same MIDlet and splash and drives its commands: 确定
        // connects, 取消 exits.
        SplashAlert alert = new SplashAlert(m, m.getDisplay(), m.m_pSplash, "软件声明", "声明");
        press(alert, "okCommand");
        assertTrue(ConnectTest.waitFor(() -> HexinMidlet.isConnected));
        press(alert, "cancelCommand");
        assertTrue(exited);
    }

    @Test
    public void speedTestRanksTheServersSavesThemAndConnectsToTheFastest() throws Exception {
        QuoteServer second = QuoteServer.start(0, "stubs/data");
        try {
            // The third address is dead and is saved last as s2net=-2. The first two are ranked by
            // measured speed, so either can come first.
            addressList(server.port, second.port, deadPort());
            SplashCanvas.selectServerFlag = "1";
            m.startMIDlet();
            final SpeedTestScreen dialog = AppState.serverManager;
            assertTrue(ConnectTest.waitFor(() -> m.getDisplay().getCurrent() == dialog)); // showing sets its full-screen size
            Config.touchScreen = true; // the device has a touch screen: 测速 is the middle of the soft-key bar
            // Taps the middle of the bottom edge, 2 px above it.
            tap(dialog, dialog.getWidth() / 2, dialog.getHeight() - 2);
            assertTrue(ConnectTest.waitFor(() -> !dialog.testing)); // probes on this machine take milliseconds
            dialog.keyPressed(Config.rightSoftKey); // the first (fastest) server
            byte[] saved = PacketBuffer.loadFromStore("speed");
            // The speed store is UTF-16LE text with CRLF lines.
            String[] lines = new String(saved, "UTF-16LE").split("\r\n");
            assertEquals(3, lines.length);
            assertTrue(lines[0].matches("s[01]net=\\d+"));
            assertTrue(lines[1].matches("s[01]net=\\d+"));
            assertEquals("s2net=-2", lines[2]);
            assertTrue(ConnectTest.waitFor(() -> HexinMidlet.isConnected));
            assertTrue(NetworkSession.port.equals("" + server.port) || NetworkSession.port.equals("" + second.port));
        } finally {
            second.stop();
        }
    }

    /** The network choice and the speed test due in one start: 确定 on the choice shows the speed test, whose 确定 connects. */
    @Test
    public void networkChoiceLeadsToTheSpeedTestWhichConnects() throws Exception {
        addressList(server.port);
        Config.hasNetworkMenu = true;
        // hasNetworkMenu is on and nettype is empty.
        Settings.getInstance().put("nettype", "");
        SplashCanvas.selectServerFlag = "1";
        m.startMIDlet();
        SplashConfirm choice = new SplashConfirm(m, m.getDisplay(), m.m_pSplash);
        Form form = choice.getForm();
        Field ok = ApnSelectionForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        choice.commandAction((Command) ok.get(choice), form);
        Thread.sleep(500); // the screens are set in the display's event queue
        assertTrue(m.getDisplay().getCurrent() == AppState.serverManager);
        Config.touchScreen = true; // its left soft key is 确定
        AppState.serverManager.keyPressed(Config.leftSoftKey);
        assertTrue(ConnectTest.waitFor(() -> HexinMidlet.isConnected));
    }

    /** Settings text read line by line (NumberUtil.readLine): an empty line is a line, the last needs no line end. */
    @Test
    public void textLinesKeepAnEmptyLineAndTheLastLine() {
        // Three reads give "a=1", then "", then "b=2". pos is still before the end after the empty
        // line and at or past it after the last.
        String text = "a=1\r\n\r\nb=2";
        StringBuffer line = new StringBuffer();
        int pos = NumberUtil.readLine(line, text, 0, text.length());
        assertEquals("a=1", line.toString());
        pos = NumberUtil.readLine(line, text, pos, text.length());
        assertEquals("", line.toString());
        assertTrue(pos < text.length());
        pos = NumberUtil.readLine(line, text, pos, text.length());
        assertEquals("b=2", line.toString());
        assertTrue(pos >= text.length());
    }
}
