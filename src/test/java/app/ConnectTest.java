package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;

public class ConnectTest {
    private QuoteServer server;
    private HexinMidlet m;

    static boolean waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 100 && !cond.call(); i++) {
            Thread.sleep(50);
        }
        return cond.call();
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
    public void downloadsNewerResourcesAfterLogin() throws Exception {
        PacketBuffer.deleteStores("address"); // the JAR's list and filelist, as on a first start
        PacketBuffer.deleteStores("filelist");
        NetworkSession.setServer("127.0.0.1", "" + server.port);
        m.connectNext();
        // the stand-in holds address.txt version 2, the JAR's filelist says version 1
        assertTrue(waitFor(() -> {
            String list = Config.getAddressList();
            return list != null && list.indexOf("本机行情二") >= 0;
        }));
        assertEquals("" + (server.port + 1), Config.settings.get("tcpport1"));
        assertTrue(new String(PacketBuffer.loadFromStore("filelist"), "UTF-8").indexOf("<version>2</version>") > 0);
    }

    @Test
    public void logsInOverHttp() throws Exception {
        NetConfig.netType = 2; // http: one POST per request, session id in front of the body
        NetworkSession.resetSessionId();
        HexinMidlet.isShowMain = false;
        try {
            NetworkSession.setServer("127.0.0.1", "" + server.port);
            m.connectNext();
            assertTrue(waitFor(() -> HexinMidlet.isShowMain && HexinMidlet.isConnected));
        } finally {
            NetConfig.netType = 0;
        }
    }
}
