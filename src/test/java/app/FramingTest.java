package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Test;

public class FramingTest {
    @Test
    public void requestFrameHeaderAndParameters() throws Exception {
        TestDevice.init();
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        HexinMidlet m = new HexinMidlet();
        NetworkSession.setServer("127.0.0.1", "" + ss.getLocalPort());
        m.connectNext(); // on connect the client sends its login request
        Socket s = ss.accept();
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[29];
        in.readFully(head);
        for (int i = 0; i < 4; i++) {
            assertEquals((byte) 0xFD, head[i]);
        }
        int len = Integer.parseInt(new String(head, 4, 8, "US-ASCII"), 16);
        assertEquals(0, head[12]);
        assertEquals(HexinMidlet.REQ_LOGIN, PacketBuffer.calLe(head, 13, 4));
        assertEquals(0, PacketBuffer.calLe(head, 21, 4)); // plain text
        int paramLen = PacketBuffer.calLe(head, 25, 4);
        assertEquals(len - 16, paramLen);
        byte[] params = new byte[paramLen];
        in.readFully(params);
        assertTrue(new String(params, "UTF-16LE").startsWith("user=guest\r\nver="));
        s.close();
        ss.close();
    }

    @Test
    public void failOverSkipsDisabledServersAndStopsAfterAll() {
        Hashtable c = AppState.config;
        c.clear();
        for (int i = 0; i < 3; i++) {
            c.put("tcpaddr" + i, "127.0.0.1");
            c.put("tcpport" + i, "" + (7000 + i));
        }
        c.put("selectenable1", "0");
        NetworkSession.serverCount = 3;
        NetworkSession.serverOffset = 0;
        NetworkSession.reset();
        assertEquals("7000", NetworkSession.port);
        assertTrue(NetworkSession.advanceServer());
        assertEquals("7002", NetworkSession.port);
        assertTrue(NetworkSession.advanceServer());
        assertTrue(NetworkSession.advanceServer());
        assertFalse(NetworkSession.advanceServer());
        c.clear();
    }

    /** The length field of a received frame: eight hex digits, the first the most significant. */
    @Test
    public void frameLengthReadsAllEightHexDigits() throws Exception {
        assertEquals(0x1000002AL, NumberUtil.toLong("1000002a".getBytes("US-ASCII")));
    }
}
