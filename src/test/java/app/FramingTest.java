package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

import quoteserver.QuoteServer;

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
        // The head is 29 bytes: four 0xFD marks, eight ASCII hex length digits, a zero byte, then
        // four little-endian 4-byte fields (request type, an unchecked field, encoding, parameter
        // length).
        byte[] head = new byte[29];
        in.readFully(head);
        for (int i = 0; i < 4; i++) {
            assertEquals((byte) 0xFD, head[i]);
        }
        // The length is hex text, so "00000032" means 50.
        int len = Integer.parseInt(new String(head, 4, 8, "US-ASCII"), 16);
        assertEquals(0, head[12]);
        assertEquals(HexinMidlet.REQ_LOGIN, PacketBuffer.readLe(head, 13, 4));
        assertEquals(0, PacketBuffer.readLe(head, 21, 4)); // plain text
        int paramLen = PacketBuffer.readLe(head, 25, 4);
        // The length counts everything after byte 12: the four 16 bytes of fields plus the
        // parameters. For example, 34 parameter bytes give 50.
        assertEquals(len - 16, paramLen);
        byte[] params = new byte[paramLen];
        in.readFully(params);
        // Parameters are UTF-16LE text, one key=value per CRLF-ended line.
        assertTrue(new String(params, "UTF-16LE").startsWith("user=guest\r\nver="));
        s.close();
        ss.close();
    }

    @Test
    public void failOverSkipsDisabledServersAndStopsAfterAll() {
        // The config table is shared static state, so it is cleared before and after use.
        Hashtable c = AppState.config;
        c.clear();
        for (int i = 0; i < 3; i++) {
            c.put("tcpaddr" + i, "127.0.0.1");
            c.put("tcpport" + i, "" + (7000 + i));
        }
        // Server 1 is switched off, so fail-over must pass over it.
        c.put("selectenable1", "0");
        NetworkSession.serverCount = 3;
        NetworkSession.serverOffset = 0;
        NetworkSession.reset();
        assertEquals("7000", NetworkSession.port);
        // From 7000 the next server is 7002, because 7001 is disabled.
        assertTrue(NetworkSession.advanceServer());
        assertEquals("7002", NetworkSession.port);
        assertTrue(NetworkSession.advanceServer());
        assertTrue(NetworkSession.advanceServer());
        // The fourth advance returns false: the fail-over round has ended instead of cycling
        // forever.
        assertFalse(NetworkSession.advanceServer());
        c.clear();
    }

    /** A frame that comes in pieces (TCP segments) reaches OnReceive whole: its length digits and its body */
    @Test
    public void frameArrivingInPiecesIsReadWhole() throws Exception {
        TestDevice.init();
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // This is a one-slot array because the anonymous subclass can only write through a final
        // reference.
        final byte[][] got = new byte[1][];
        HexinMidlet m = new HexinMidlet() {
            public void OnReceive(byte[] buf, int len) {
                // Only the first len bytes are the frame, so the comparison sees exactly what was
                // delivered.
                got[0] = Arrays.copyOf(buf, len);
            }
        };
        NetworkSession.setServer("127.0.0.1", "" + ss.getLocalPort());
        m.connectNext();
        Socket s = ss.accept();
        byte[] payload = new byte[40];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i + 1);
        }
        byte[] f = QuoteServer.frame(payload);
        // The first cut falls inside the length digits and the second inside the body. The reader
        // must join both before acting.
        int[] cuts = {0, 8, 30, f.length}; // in the length digits, then in the body
        for (int i = 1; i < cuts.length; i++) {
            s.getOutputStream().write(f, cuts[i - 1], cuts[i] - cuts[i - 1]);
            s.getOutputStream().flush();
            // The pause makes each piece likely to arrive on its own read.
            Thread.sleep(200);
        }
        assertTrue(ConnectTest.waitFor(() -> got[0] != null));
        assertArrayEquals(payload, got[0]);
        HexinMidlet.Cancel(1);
        s.close();
        ss.close();
    }

    /** Page tree records (Element.write, Element.readNew): a null text, and a payload read from a stream that gives it in pieces */
    @Test
    public void treeRecordsComeBackWithANullTextAndAPayloadGivenInPieces() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The null text must come back as null.
        new Element(0x10000, null, "alt", new char[] {1, 2}).write(out);
        BinaryRecord r = new BinaryRecord(0x8000000);
        r.data = new byte[40];
        for (int i = 0; i < r.data.length; i++) {
            r.data[i] = (byte) (i + 1);
        }
        r.write(out);
        // Every read gives at most 8 bytes, so the 40-byte payload is only whole if readNew loops
        // until it has all of it.
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray()) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 8));
            }
        };
        Element e = Element.readNew(in);
        assertNull(e.text);
        assertEquals("alt", e.alt);
        assertArrayEquals(new char[] {1, 2}, e.chars);
        // The second readNew only works if the first one stopped exactly at its record's end.
        assertArrayEquals(r.data, ((BinaryRecord) Element.readNew(in)).data);
    }

    /** HTTP (net type http) to ss: the session thread posts each request handed over (the login first) and waits for the next */
    private static HexinMidlet httpSession(ServerSocket ss) throws Exception {
        // With a timeout, a post that never comes fails accept() instead of hanging the test.
        ss.setSoTimeout(5000);
        HexinMidlet m = new HexinMidlet();
        NetConfig.netType = 2;
        NetworkSession.setRelayMode(false);
        NetworkSession.resetSessionId();
        NetworkSession.setServer("127.0.0.1", "" + ss.getLocalPort());
        m.connectNext(); // posts the login request
        return m;
    }

    private static byte[] readPost(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        int length = 0;
        // This reads header lines up to the empty line that ends them. Without a Content-Length
        // header the body is empty.
        for (String line; (line = in.readLine()).length() > 0; ) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:".
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    private static void endHttp(HexinMidlet m, ServerSocket ss) throws Exception {
        // Setting the net type back to 0 means later tests don't start HTTP sessions.
        NetConfig.netType = 0;
        m.session.disconnect();
        HexinMidlet.Cancel(1);
        ss.close();
    }

    /** HTTP: a request handed over just as the session thread comes to wait for one is posted (its wake-up is not lost) */
    @Test
    public void httpRequestHandedOverAsTheSessionThreadComesToWaitIsPosted() throws Exception {
        TestDevice.init();
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        HexinMidlet m = httpSession(ss);
        try {
            Socket s = ss.accept();
            readPost(s);
            Field f = NetworkSession.class.getDeclaredField("receiveThread");
            f.setAccessible(true);
            Thread t = (Thread) f.get(null);
            // While this lock is held, the session thread blocks on its way into waitForData. The
            // request below is then handed over before the thread can wait.
            synchronized (m.session) { // the thread, answered, comes to wait for the next request while this holds its lock
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 12\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
                // These are the 12 body bytes that Content-Length declares.
                s.getOutputStream().write(new byte[] {(byte) 0x80, 0, 0, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0}); // too short to act on
                s.getOutputStream().flush();
                assertTrue(ConnectTest.waitFor(() -> t.getState() == Thread.State.BLOCKED
                        && "waitForData".equals(t.getStackTrace()[0].getMethodName())));
                m.SendRequest(HexinMidlet.REQ_PAGES, null);
            }
            // Bytes 4..7 of the posted body hold the request type, little-endian. Getting
            // REQ_PAGES shows the handed-over request was not lost.
            assertEquals(HexinMidlet.REQ_PAGES, PacketBuffer.readLe(readPost(ss.accept()), 4, 4));
        } finally {
            endHttp(m, ss);
        }
    }

    /** HTTP: an answer without the session flag (0x80) posts the request again, as it was, also when another one was handed over meanwhile */
    @Test
    public void httpAnswerWithoutSessionFlagPostsTheSameRequestAgain() throws Exception {
        TestDevice.init();
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        HexinMidlet m = httpSession(ss);
        try {
            Socket s = ss.accept();
            byte[] login = readPost(s);
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 12\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
            // The first 6 of the 12 declared body bytes are all zero, so the answer carries no
            // session flag.
            out.write(new byte[6]); // session id 0: no flag
            out.flush();
            assertTrue(ConnectTest.waitFor(() -> m.session.idle)); // reading the answer
            // This request is handed over while the flagless answer is still being read.
            m.SendRequest(HexinMidlet.REQ_PAGES, "code=600000&page=1&count=20&sort=up&field=10&more=1\r\n");
            // The other 6 bytes complete the declared body.
            out.write(new byte[6]);
            out.flush();
            s.close();
            // The repost is the login body byte for byte, not the request handed over meanwhile.
            assertArrayEquals(login, readPost(ss.accept()));
        } finally {
            endHttp(m, ss);
        }
    }

    /** The length field of a received frame: eight hex digits, the first the most significant. */
    @Test
    public void frameLengthReadsAllEightHexDigits() throws Exception {
        // Weighting the leading digit by 16^7 gives 0x10000000 + 0x2A = 268435498. A short or
        // reversed read of the digits would differ.
        assertEquals(0x1000002AL, NumberUtil.toLong("1000002a".getBytes("US-ASCII")));
    }
}
