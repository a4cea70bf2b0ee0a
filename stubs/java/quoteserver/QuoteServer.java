/*
 * STAND-IN for the quote server (the real one can't be had). Plain Java SE; not part of the client.
 * Start:  java -cp target/test-classes quoteserver.QuoteServer [port...]
 *         one server per port (default -Dhexin.server.port or 9123); the first port is the base of the ports
 *         named in the server list it sends; data folder -Dhexin.stub.data, default stubs/data.
 * Tests start it in-process with QuoteServer.start(port, dataDir) and stop it with stop().
 *
 * ===================== Protocol, as settled for client and stand-in =====================
 * Framing (TCP), both directions (client: PacketBuffer.send, NetworkSession protocol mode 1):
 *   FD FD FD FD | 8 ASCII hex digits, lower case, left-padded '0' = frame length - 13 | 00 | rest
 *   Every frame is written with one write+flush.
 * HTTP (net type http/wap): POST, body = sid(4, LE) ++ request[13..]; answer 200 with body
 *   sid(4) ++ reply payload (first reply only). sid 0 asks for a new one; ids are 0x80nnnn80.
 * Request, after the frame head (client: HexinMidlet.SendRequest):
 *   13..16 int32 LE request id      (high 16 bits = kind, low 16 bits = page index)
 *   17..20 int32 LE package id      (client's sequence number, echoed in the reply)
 *   21..24 int32 LE crypt type      (0 = plain; 0x10000000 = DES/ECB on bytes 29.. ; the stand-in takes 0)
 *   25..28 int32 LE parameter length
 *   29..   parameters: UTF-16LE text "key=value" items separated by "\r\n", "\n" or "||"
 * Reply payload (client: HexinMidlet.OnReceive):
 *   int32 type | int32 request id | int32 package id | int32 body length | body
 *   A payload of exactly 4 bytes is a heartbeat and is dropped by the client.
 * Kinds and types (constants REQ_* / RSP_* in HexinMidlet and here):
 *   0x7F000001 login     params user=, ver=           -> type 5: int32 result (0 = ok), u16 n + n UTF-16LE chars message
 *   0x7F000002 resources params RES_FILE=a,b,\nVER=1,2, -> one type 2 reply per file the stand-in holds in a newer
 *                        version: u16 nameBytes, name (UTF-16LE), u16 verBytes, version, int32 len, data
 *                        (the client's FileListCache.loadResource); address.* is sent XOR-0x24-obfuscated on even bytes
 *   0x7F000003 probe (speed test, relay mode)         -> type 6, empty body
 *   0x7F000004 page tree (after login)                -> type 7: u16 count + Element.write records (Pages.java)
 *   other kinds (0x10000 page, 0x20000 hotkey, 0x90000 K-line count, 0x8000000 overlay): answered in Pages, Charts,
 *   Forms and Level2; type 1 = data block ("tb"/"cv"), 3 = ticker, 4 = text (u16 n + title, u16 n + message).
 *   A request for a stock page (type 1/2 in pages.txt) carries code=<the stock the client shows>, which its answers
 *   name in their attribute 4 (client: PageCanvas.stockCode); an unknown code is answered with a type 4 text.
 *   A request nobody handles gets a type 4 reply "no data". A reply carries its request's id unless the handler
 *   gives it another page's (the client then shows that page).
 *   type 8 permission prompt (权限提示), after the answer of paid content the user has not subscribed to:
 *          int32 product (the client's permissinPageType), u16 element index (reqPageID), u16 n + title,
 *          u16 n + text. The client shows the box (a text page: its text with 订购/取消); 订购 asks page
 *          elements[elements[reqPageID].children[0]].children[0] with 0x10000 and CMD=<product>, which the
 *          stand-in's billing answers with type 4 "not subscribed" (Pages.PRODUCTS: 1 Level-2, 2 个股资料).
 *   type 9 market info (大盘信息), pushed with request id 0: u16 n + title, u16 n + text (Pages.grail).
 * Record header of type 1 blocks (client: StockData.buildDataBase), besides the fields named in Pages and Charts:
 *   byte 5 and the int32 after the row count: "tb" = page type (1 stock, 2 fund) and page id (Element.id of the
 *   page, pages.txt); "cv" = no-volume flag (1: the lower chart shows MACD) and K-line type (256 + period index).
 *
 * Adding a handler: write a class implementing QuoteServer.Handler (see the three in this file), register it in
 * HANDLERS by full request id (system requests) or by kind (id & 0xFFFF0000), from a register() method called in the
 * static block below as Pages, Level2, Charts and Forms do; a kind handler sees the page
 * index as id & 0xFFFF and the parameters as req.params. Compute the answer from req and DATA (Data.java reads the
 * data folder: stocks.txt, daily/<code>.csv, minute/<code>.csv, news.txt, pages.txt, res/).
 */
package quoteserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QuoteServer {
    public static final int REQ_LOGIN = 0x7F000001, REQ_RESOURCE = 0x7F000002, REQ_PROBE = 0x7F000003;
    public static final int RSP_DATA = 1, RSP_RESOURCE = 2, RSP_TICKER = 3, RSP_TEXT = 4, RSP_LOGIN = 5, RSP_PROBE = 6,
            RSP_PERMISSION = 8, RSP_GRAIL = 9;

    /** Computes the replies for one request. */
    public interface Handler {
        void handle(Request req, QuoteServer server, List<Reply> out) throws IOException;
    }

    static final Map<Integer, Handler> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put(REQ_LOGIN, QuoteServer::login);
        HANDLERS.put(REQ_RESOURCE, QuoteServer::resources);
        HANDLERS.put(REQ_PROBE, (req, server, out) -> out.add(new Reply(RSP_PROBE)));
        Pages.register();
        Level2.register();
        Charts.register();
        Forms.register();
    }

    public final Data data;
    public final int port;
    /** ${port} in the resource files: the first server's port */
    int basePort;
    private final ServerSocket socket;
    private final List<Socket> clients = new ArrayList<>();
    private int nextSid = 1;

    private QuoteServer(int port, String dataDir) throws IOException {
        this.data = new Data(dataDir);
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.port = socket.getLocalPort();
        this.basePort = this.port;
    }

    public static QuoteServer start(int port, String dataDir) throws IOException {
        QuoteServer s = new QuoteServer(port, dataDir);
        Charts.start = System.currentTimeMillis();
        Thread t = new Thread(s::acceptLoop, "quote-server-" + s.port);
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** Closes the listening socket and every open connection. */
    public synchronized void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Socket c : clients) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    public static void main(String[] args) throws Exception {
        String dataDir = System.getProperty("hexin.stub.data", "stubs/data");
        String[] ports = args.length > 0 ? args : new String[] {System.getProperty("hexin.server.port", "9123")};
        for (String p : ports) {
            QuoteServer s = start(Integer.parseInt(p), dataDir);
            s.basePort = Integer.parseInt(ports[0]);
            System.out.println("quote server stand-in on 127.0.0.1:" + s.port);
        }
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                synchronized (this) {
                    clients.add(c);
                }
                Thread t = new Thread(() -> serve(c), "quote-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket c) {
        try (Socket s = c) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            in.mark(1);
            int first = in.read();
            if (first == 'P') {
                serveHttp(in, out);
                return;
            }
            int marks = first == 0xFD ? 1 : 0;
            while (true) {
                while (marks < 4) {
                    int b = in.read();
                    if (b < 0) {
                        return;
                    }
                    marks = b == 0xFD ? marks + 1 : 0;
                }
                marks = 0;
                byte[] head = new byte[9];
                in.readFully(head);
                int len = Integer.parseInt(new String(head, 0, 8, StandardCharsets.US_ASCII).trim(), 16);
                byte[] rest = new byte[len];
                in.readFully(rest);
                Request req = new Request(rest);
                LAST.put(out, req);
                CONNECTION.set(out);
                for (Reply r : dispatch(req)) {
                    send(out, r);
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection ends
        } finally {
            synchronized (this) {
                clients.remove(c);
            }
        }
    }

    private void serveHttp(DataInputStream in, OutputStream out) throws IOException {
        int length = 0;
        String line;
        while ((line = readLine(in)).length() > 0) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        int sid = le(body, 0);
        if (sid == 0) {
            synchronized (this) {
                sid = 0x80000080 | (nextSid++ & 0xFFFF) << 8;
            }
        }
        List<Reply> replies = dispatch(new Request(body, 4));
        byte[] p = replies.isEmpty() ? new byte[0] : replies.get(0).payload();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Reply.writeInt(b, sid);
        b.write(p);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + b.size()
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        b.writeTo(out);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    /** The TCP reply stream of the connection a handler is serving, and each stream's latest request (pushes). */
    static final ThreadLocal<OutputStream> CONNECTION = new ThreadLocal<>();
    static final Map<OutputStream, Request> LAST = new java.util.concurrent.ConcurrentHashMap<>();

    /** Writes one reply frame; handlers may push more replies on the stream later. */
    static void send(OutputStream out, Reply r) throws IOException {
        byte[] p = r.payload();
        synchronized (out) {
            out.write(frame(p));
            out.flush();
        }
    }

    /** FD FD FD FD, 8 hex digits of (length - 13), 00, payload. */
    public static byte[] frame(byte[] payload) {
        byte[] f = new byte[13 + payload.length];
        for (int i = 0; i < 4; i++) {
            f[i] = (byte) 0xFD;
        }
        byte[] hex = String.format("%08x", payload.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(hex, 0, f, 4, 8);
        System.arraycopy(payload, 0, f, 13, payload.length);
        return f;
    }

    List<Reply> dispatch(Request req) throws IOException {
        Handler h = HANDLERS.get(req.id);
        if (h == null) {
            h = HANDLERS.get(req.id & 0xFFFF0000);
        }
        List<Reply> out = new ArrayList<>();
        if (h == null) {
            out.add(new Reply(RSP_TEXT).string("提示").string("暂无数据"));
        } else {
            h.handle(req, this, out);
        }
        for (Reply r : out) {
            r.requestId = r.requestId == 0 ? req.id : r.requestId;
            r.packageId = req.packageId;
        }
        return out;
    }

    static int le(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    // ---------------- system requests ----------------

    private static void login(Request req, QuoteServer server, List<Reply> out) {
        String user = req.param("user", "guest");
        out.add(new Reply(RSP_LOGIN).int32(0).string("欢迎 " + user));
    }

    /** Sends each listed file the data folder holds in a newer version. */
    private static void resources(Request req, QuoteServer server, List<Reply> out) throws IOException {
        String[] names = req.param("RES_FILE", "").split(",");
        String[] versions = req.param("VER", "").split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            String have = server.data.resourceVersion(name);
            String asked = i < versions.length ? versions[i].trim() : "0";
            if (name.isEmpty() || have == null || compareVersions(have, asked) <= 0) {
                continue;
            }
            byte[] content = server.data.resource(name, server.basePort);
            if (name.startsWith("address")) {
                for (int j = 0; j < content.length; j += 2) {
                    content[j] ^= 0x24;
                }
            }
            Reply r = new Reply(RSP_RESOURCE);
            r.int16(name.length() * 2).chars(name).int16(have.length() * 2).chars(have).int32(content.length);
            r.body.write(content);
            out.add(r);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One decoded request. */
    public static final class Request {
        public final int id, packageId, cryptType;
        public final String text;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(byte[] rest) {
            this(rest, 0);
        }

        /** rest = the request from byte 13 on, start = where byte 13 is in it. */
        Request(byte[] rest, int start) {
            id = le(rest, start);
            packageId = le(rest, start + 4);
            cryptType = le(rest, start + 8);
            int len = Math.min(le(rest, start + 12), rest.length - start - 16);
            // The crypt type is read but never applied, so a body sent as DES/ECB (crypt type
            // 0x10000000) would be parsed here as though it were plain UTF-16LE text.
            text = new String(rest, start + 16, Math.max(len, 0), StandardCharsets.UTF_16LE);
            for (String item : text.split("\r\n|\n|\\|\\|")) {
                int eq = item.indexOf('=');
                if (eq > 0) {
                    params.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
                }
            }
        }

        public String param(String key, String def) {
            String v = params.get(key);
            return v == null ? def : v;
        }
    }

    /** One reply; the body is written with the little-endian helpers. */
    public static final class Reply {
        public final int type;
        int requestId, packageId;
        public final ByteArrayOutputStream body = new ByteArrayOutputStream();

        public Reply(int type) {
            this.type = type;
        }

        public Reply int32(int v) {
            writeInt(body, v);
            return this;
        }

        public Reply int16(int v) {
            body.write(v);
            body.write(v >> 8);
            return this;
        }

        /** UTF-16LE characters without a count. */
        public Reply chars(String s) {
            for (int i = 0; i < s.length(); i++) {
                int16(s.charAt(i));
            }
            return this;
        }

        /** u16 character count + UTF-16LE characters. */
        public Reply string(String s) {
            return int16(s.length()).chars(s);
        }

        static void writeInt(ByteArrayOutputStream b, int v) {
            for (int i = 0; i < 4; i++) {
                b.write(v >> (8 * i));
            }
        }

        byte[] payload() {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            writeInt(p, type);
            writeInt(p, requestId);
            writeInt(p, packageId);
            writeInt(p, body.size());
            p.write(body.toByteArray(), 0, body.size());
            return p.toByteArray();
        }
    }
}
