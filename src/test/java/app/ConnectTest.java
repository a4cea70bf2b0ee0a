package app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;

public class ConnectTest {
    private QuoteServer server;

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
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectsAndLogsIn() throws Exception {
        final HexinMidlet m = new HexinMidlet();
        NetworkSession.setServer("127.0.0.1", "" + server.port);
        m.connectNext();
        assertTrue(waitFor(() -> HexinMidlet.isConnected && HexinMidlet.isLogIn));
        server.stop();
        assertTrue(waitFor(() -> !HexinMidlet.isConnected));
    }
}
