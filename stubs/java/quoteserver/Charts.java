/*
 * STAND-IN chart answers of the quote server stand-in: K-lines, the intraday trend, fund net values, the
 * capital-flow series asked with tech=, ex-rights events and news marks, all computed from data/daily/<code>.csv,
 * data/minute/<code>.csv (one day of minute ticks), data/exrights.txt and data/news.txt.
 *
 * Requests (kinds of data/pages.txt, answered through Pages.KINDS; the stock is code=<code> as Pages sets it,
 * else the last one):
 *   kline       K-line, period=<p> (client: the popup's period items), p = index 0..7: 1/5/15/30/60 minutes from
 *               the ticks, day (default), week, month from the bars
 *   kline with landmine=<date>: type 4, the news of that date (the client's 信息地雷)
 *   trend       intraday trend of the tick day
 *   hotkey=05 on the trend page answers the K-line, hotkey=07 on the K-line page the trend (the confirm key),
 *               as the answers of those pages
 *   nav, navsum fund net value / accumulated net value (from the bars, dividends of exrights.txt added back),
 *               compared with 上证指数 (data/daily/1A0001.csv)
 *   0x8010000|page  tech=ZLMM|BBD|JBCJ|DDJE|ZJLX|SHSL: the capital-flow series; Level-2 data, for which the
 *                   stand-in's billing answers "not subscribed" (zeros and a notice, then the permission prompt,
 *                   Pages.prompt, once for each series the connection asks in turn: the client asks the series again
 *                   after every chart answer, and a prompt each time would leave no chart to go back to) unless paid
 *                   is set by a test.
 * Answer: type 1, a "cv1.0" block (client: StockData.parse):
 *   "cv1.0" no-volume flag | int32 rows | int32 K-line type (256 + period) | int32 rowOffset 0 | u16 dataLength
 *   | u16 recordSize | u16 cols
 *   cols x {u16 id | 0x2000 (int32) or 0x1000 (packed decimal), u8 width 4, u8 decimals}
 *   attribute area: u16 n, n x {u16 tag, value}: 55 name, 4 code (strings); 6 previous close, 8/9 day high/low,
 *     0x8001 decimals, 0x8005 period index, 0x8201 data id (ints); 0x8504 title; 0x8505 notice text;
 *     0x8002 (0x6000) trading sessions in seconds; 0x7000 tables: ex-rights (type 1: table A forward: date,
 *     rights price, cash, rights ratio, bonus ratio; table B backward: date, cash, ratio), news marks (type 4:
 *     dates, newest first)
 *   records: per row the columns, int32 LE: prices x10000; volumes, shares and the tech series as packed
 *   decimals (held x10000 by the client). Ratios of the ex-rights tables are per share, x10000.
 *   Sessions end one minute after their last tick (the client labels the end minute - 1).
 * Record ids: 1 date (YYYYMMDD; minutes MMDD*10000+HHMM, as (YYYYMMDD-19900000)*10000+HHMM passes int32 after
 *   2011), 7 open, 8 high, 9 low, 11/10 close, 13 volume (trend: cumulative), 407 circulating shares (stocks.txt);
 *   overlay 32969/32975/32970/32976/32991 = slots 0/2/3/4/5 of the tech series, sent before the price columns so
 *   that these keep the price slots.
 * Data ids: every full answer gets a new one, naming its series (code and period, trend, or tech=); a request
 * without period= keeps the period of its curdataid. A request whose curdataid names its series gets the last two
 * bars only (K-line)
 * or the ticks so far (trend, which grows by one minute every 3 s from the server's start, from 2/3 of the day;
 * while a trend is the connection's latest request, the grown trend is pushed every 3 s).
 *   0x90000 (KLINE_COUNT=, after the parameter form) -> the K-line of the last stock (the client drops it).
 */
package quoteserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class Charts {
    /** Level-2 billing of the stand-in: unpaid, only a test's own call may set it. */
    public static volatile boolean paid = false;
    private static volatile String lastCode = "600000";
    /** When the last server started (QuoteServer.start): the trend grows from there. */
    static volatile long start = System.currentTimeMillis();
    private static final int[] MINUTES = {1, 5, 15, 30, 60};
    /** The Level-2 series each connection was last prompted for. */
    private static final java.util.Map<OutputStream, String> PROMPTED = new java.util.concurrent.ConcurrentHashMap<>();

    /** Data ids handed out: id -> series ("code:period", "code:trend", "code:tech"). */
    private static final java.util.Map<Integer, String> IDS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger(1);

    private Charts() {
    }

    static void register() {
        Pages.KINDS.put("kline", (req, server, out) -> {
            if (req.params.containsKey("landmine")) {
                out.add(landmine(server.data, code(req, server.data), req.param("landmine", "")));
            } else if (req.param("hotkey", "").equals("07")) {
                int id = dataId(code(req, server.data) + ":trend", req);
                out.add(page(server.data, "trend", trend(server.data, code(req, server.data), id)));
                push(server, req, code(req, server.data), id);
            } else {
                out.add(kline(server.data, code(req, server.data), req));
            }
        });
        Pages.KINDS.put("trend", (req, server, out) -> {
            if (req.param("hotkey", "").equals("05")) {
                out.add(page(server.data, "kline", kline(server.data, code(req, server.data), req)));
            } else {
                int id = dataId(code(req, server.data) + ":trend", req);
                out.add(trend(server.data, code(req, server.data), id));
                push(server, req, code(req, server.data), id);
            }
        });
        Pages.KINDS.put("nav", (req, server, out) -> out.add(nav(server.data, code(req, server.data), false)));
        Pages.KINDS.put("navsum", (req, server, out) -> out.add(nav(server.data, code(req, server.data), true)));
        QuoteServer.HANDLERS.put(0x90000, (req, server, out) -> out.add(kline(server.data, lastCode, req)));
        QuoteServer.HANDLERS.put(0x8010000, (req, server, out) -> {
            out.add(tech(server, req));
            if (!paid && !req.param("tech", "BBD").equals(PROMPTED.put(QuoteServer.CONNECTION.get(), req.param("tech", "BBD")))) {
                out.add(Pages.prompt(server.data, 1));
            }
        });
    }

    /** The reply as the answer for the first page of this kind (0x20000 | its index). */
    private static QuoteServer.Reply page(Data data, String kind, QuoteServer.Reply r) throws IOException {
        for (String[] n : data.rows("pages.txt")) {
            if (n[4].equals(kind)) {
                r.requestId = 0x20000 | Integer.parseInt(n[0]);
                break;
            }
        }
        return r;
    }

    private static String code(QuoteServer.Request req, Data data) throws IOException {
        String c = req.param("code", "");
        if (!data.rows("daily/" + c + ".csv").isEmpty()) {
            lastCode = c;
        }
        return lastCode;
    }

    /** Bars: date, open, high, low, close (x10000), volume. */
    static List<long[]> bars(Data data, String code, int period) throws IOException {
        List<long[]> out = new ArrayList<>();
        if (period < 5) {
            List<long[]> ticks = ticks(data, code, 240);
            for (int i = 0; i < ticks.size(); i += MINUTES[period]) {
                long[] b = null;
                for (int j = i; j < Math.min(i + MINUTES[period], ticks.size()); j++) {
                    long[] t = ticks.get(j);
                    if (b == null) {
                        b = new long[] {0, t[1], t[1], t[1], t[1], 0};
                    }
                    b[0] = t[0];
                    b[2] = Math.max(b[2], t[1]);
                    b[3] = Math.min(b[3], t[1]);
                    b[4] = t[1];
                    b[5] += t[2];
                }
                out.add(b);
            }
            return out;
        }
        for (String[] r : data.rows("daily/" + code + ".csv")) {
            long[] d = {Long.parseLong(r[0]), price(r[1]), price(r[2]), price(r[3]), price(r[4]), Long.parseLong(r[5])};
            long[] last = out.isEmpty() ? null : out.get(out.size() - 1);
            if (period > 5 && last != null && group(last[0], period) == group(d[0], period)) {
                last[0] = d[0];
                last[2] = Math.max(last[2], d[2]);
                last[3] = Math.min(last[3], d[3]);
                last[4] = d[4];
                last[5] += d[5];
            } else {
                out.add(d);
            }
        }
        return out;
    }

    /** Week (period 6) or month (7) a date belongs to. */
    private static long group(long date, int period) {
        if (period == 7) {
            return date / 100;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((int) (date / 10000), (int) (date / 100 % 100) - 1, (int) (date % 100));
        return c.getTimeInMillis() / 86400000L + 3 - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** Minute ticks of the tick day, at most n: time, price (x10000), volume, amount. */
    static List<long[]> ticks(Data data, String code, int n) throws IOException {
        List<String[]> daily = data.rows("daily/" + code + ".csv");
        long day = daily.isEmpty() ? 20261204 : Long.parseLong(daily.get(daily.size() - 1)[0]);
        List<long[]> out = new ArrayList<>();
        for (String[] r : data.rows("minute/" + code + ".csv")) {
            if (out.size() < n) {
                out.add(new long[] {day % 10000 * 10000 + Long.parseLong(r[0]), price(r[1]), Long.parseLong(r[2]),
                        Long.parseLong(r[3])});
            }
        }
        return out;
    }

    static long price(String s) {
        return Math.round(Double.parseDouble(s) * 10000);
    }

    private static String[] stock(Data data, String code) throws IOException {
        for (String[] r : data.rows("stocks.txt")) {
            if (r[0].equals(code)) {
                return r;
            }
        }
        return new String[] {code, code, "stock", "0"};
    }

    static QuoteServer.Reply kline(Data data, String code, QuoteServer.Request req) throws IOException {
        String shown = IDS.get(curDataId(req));
        int period = Integer.parseInt(req.param("period",
                shown != null && shown.matches(code + ":[0-7]") ? shown.substring(shown.length() - 1) : "5"));
        int id = dataId(code + ":" + period, req);
        List<long[]> bars = bars(data, code, period);
        if (id == curDataId(req) && bars.size() > 2) {
            bars = bars.subList(bars.size() - 2, bars.size());
        }
        String[] s = stock(data, code);
        Block b = new Block(new int[] {1, 7, 8, 9, 11, 13, 407});
        long shares = s.length > 4 ? Long.parseLong(s[4]) : 0;
        b.klineType = 256 + period;
        b.noVolume = !bars.isEmpty();
        for (long[] r : bars) {
            b.row(r[0], r[1], r[2], r[3], r[4], r[5], shares);
            b.noVolume &= r[5] == 0;
        }
        b.str(55, s[1]).str(4, code).num(0x8001, "fund".equals(s[2]) ? 3 : 2).num(0x8005, period)
                .num(0x8201, id);
        if (period >= 5) {
            exRights(data, code, b);
            marks(data, code, b);
        }
        return b.reply();
    }

    static QuoteServer.Reply trend(Data data, String code, int id) throws IOException {
        int shown = (int) Math.min(240, 160 + (System.currentTimeMillis() - start) / 3000);
        List<long[]> ticks = ticks(data, code, shown);
        return trendBlock(data, code, ticks, null, id).reply();
    }

    /**
     * Pushes the grown trend every 3 s on the connection, as long as the trend request is its latest request
     * (the client appends it: same data id, StockData.appendRecords).
     */
    private static void push(QuoteServer server, QuoteServer.Request req, String code, int id) {
        final OutputStream out = QuoteServer.CONNECTION.get();
        if (out == null) {
            return;
        }
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(3000);
                    if (QuoteServer.LAST.get(out) != req) {
                        return;
                    }
                    QuoteServer.Reply r = trend(server.data, code, id);
                    r.requestId = req.id;
                    r.packageId = req.packageId;
                    QuoteServer.send(out, r);
                }
            } catch (Exception e) {
                QuoteServer.LAST.remove(out);
            }
        }, "trend-push");
        t.setDaemon(true);
        t.start();
    }

    private static Block trendBlock(Data data, String code, List<long[]> ticks, long[][] overlay, int id)
            throws IOException {
        String[] s = stock(data, code);
        List<long[]> daily = bars(data, code, 5);
        long prev = daily.isEmpty() ? price(s[3]) : daily.get(daily.size() - 1)[4];
        long high = 0, low = Long.MAX_VALUE;
        for (long[] t : ticks) {
            high = Math.max(high, t[1]);
            low = Math.min(low, t[1]);
        }
        int[] ids = overlay == null ? new int[] {1, 10, 13} : new int[] {32969, 32975, 32970, 32976, 32991, 1, 10, 13};
        Block b = new Block(ids);
        long volume = 0;
        for (int i = 0; i < ticks.size(); i++) {
            long[] t = ticks.get(i);
            volume += t[2];
            long[] o = overlay == null ? new long[0] : overlay[i];
            long[] row = new long[ids.length];
            System.arraycopy(o, 0, row, 0, o.length);
            row[o.length] = t[0];
            row[o.length + 1] = t[1];
            row[o.length + 2] = volume;
            b.row(row);
        }
        b.str(55, s[1]).str(4, code).num(6, prev).num(8, high).num(9, ticks.isEmpty() ? 0 : low)
                .num(0x8001, "fund".equals(s[2]) ? 3 : 2).str(0x8504, "分时走势")
                .num(0x8201, id).sessions(new int[] {34200, 41460, 46800, 54060});
        return b;
    }

    static QuoteServer.Reply nav(Data data, String code, boolean accumulated) throws IOException {
        String[] s = stock(data, code);
        List<long[]> bars = bars(data, code, 5);
        List<String[]> index = data.rows("daily/1A0001.csv"); // 上证指数, as the client labels the comparison
        Block b = new Block(new int[] {1, 13, 10});
        b.scale = 1;
        for (long[] r : bars) {
            long nav = r[4];
            if (accumulated) {
                for (String[] e : data.rows("exrights.txt")) {
                    if (e[0].equals(code) && Long.parseLong(e[1]) <= r[0]) {
                        nav += price(e[3]);
                    }
                }
            }
            long compare = 0;
            for (String[] x : index) {
                if (Long.parseLong(x[0]) == r[0]) {
                    compare = price(x[4]);
                }
            }
            b.row(r[0], nav, compare);
        }
        return b.str(55, s[1]).str(4, code).num(0x8001, 3).str(0x8504, accumulated ? "累计净值" : "单位净值").reply();
    }

    /**
     * tech= series from the ticks: the day's amount is split into buys (minutes at or above the previous price) and
     * sells; minutes with more than twice the average volume are super-large orders, above the average large ones.
     */
    static QuoteServer.Reply tech(QuoteServer server, QuoteServer.Request req) throws IOException {
        Data data = server.data;
        String code = code(req, data);
        String tech = req.param("tech", "BBD");
        boolean trend = false;
        for (String[] n : data.rows("pages.txt")) {
            if (Integer.parseInt(n[0]) == (req.id & 0xFFFF)) {
                trend = n[4].equals("trend");
            }
        }
        String notice = paid ? null : "Level-2数据(" + tech + ")需开通后查看, 您尚未订购。";
        if (trend) {
            List<long[]> ticks = ticks(data, code, 240);
            long[][] o = new long[ticks.size()][5];
            long bbd = 0;
            long avg = average(ticks);
            for (int i = 0; paid && i < ticks.size(); i++) {
                long[] t = ticks.get(i);
                long sign = i == 0 || t[1] >= ticks.get(i - 1)[1] ? 1 : -1;
                long big = t[2] > avg ? sign * t[3] : 0;
                bbd += big;
                o[i][3] = sign * t[2];
                o[i][4] = bbd;
            }
            return trendBlock(data, code, ticks, o, dataId(code + ":tech", null)).str(0x8505, notice).reply();
        }
        List<long[]> bars = bars(data, code, 5);
        String[] s = stock(data, code);
        long shares = s.length > 4 ? Long.parseLong(s[4]) : 0;
        Block b = new Block(new int[] {32969, 32975, 32970, 32976, 32991, 1, 7, 8, 9, 11, 13, 407});
        long bbd = 0;
        for (long[] r : bars) {
            long amount = r[5] * (r[2] + r[3]) / 2 / 10000;
            long buy = r[2] == r[3] ? amount / 2 : amount * (r[4] - r[3]) / (r[2] - r[3]);
            long sell = amount - buy;
            long[] v = new long[5];
            if (paid) {
                switch (tech) {
                case "JBCJ":
                    v[0] = Math.max(1, r[5] / 1000);
                    break;
                case "DDJE":
                    v[0] = (buy + sell) * 3 / 10;
                    break;
                case "ZJLX":
                    v[0] = buy;
                    v[1] = sell;
                    break;
                case "SHSL":
                    v[0] = r[5] / 100;
                    break;
                default:
                    // ZLMM and BBD amounts are held x10^6 by the client (it shows them with 6 + 8 digits as 亿)
                    v[0] = buy / 5 * 100;
                    v[1] = buy / 5 * 100;
                    v[2] = sell / 5 * 100;
                    v[3] = sell / 5 * 100;
                    bbd += (buy - sell) * 2 / 5 * 100;
                    v[4] = bbd;
                }
            }
            b.row(v[0], v[1], v[2], v[3], v[4], r[0], r[1], r[2], r[3], r[4], r[5], shares);
        }
        exRights(data, code, b); // the K-line it completes keeps its ex-rights and news marks
        marks(data, code, b);
        return b.str(55, s[1]).str(4, code).num(0x8001, 2).num(0x8005, 5)
                .num(0x8201, dataId(code + ":tech", null)).str(0x8505, notice).reply();
    }

    private static long average(List<long[]> ticks) {
        long sum = 0;
        for (long[] t : ticks) {
            sum += t[2];
        }
        return ticks.isEmpty() ? 0 : sum / ticks.size();
    }

    /** The request's curdataid if it names this series (an increment follows), else a new id (a full answer). */
    private static int dataId(String series, QuoteServer.Request req) {
        int shown = req == null ? -1 : curDataId(req);
        if (series.equals(IDS.get(shown))) {
            return shown;
        }
        int id = NEXT_ID.getAndIncrement();
        IDS.put(id, series);
        return id;
    }

    private static int curDataId(QuoteServer.Request req) {
        try {
            return Integer.parseInt(req.param("curdataid", "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * exrights.txt: code,date,kind,cash per share,bonus shares per share,rights shares per share,rights price.
     * Table A (kind q): date, rights price, cash, rights ratio, bonus ratio; table B (kind G): date, cash, ratio.
     */
    private static void exRights(Data data, String code, Block b) throws IOException {
        List<long[]> a = new ArrayList<>(), g = new ArrayList<>();
        for (String[] e : data.rows("exrights.txt")) {
            if (e[0].equals(code)) {
                long cash = price(e[3]), bonus = price(e[4]), rights = price(e[5]), rightsPrice = price(e[6]);
                if (e[2].equals("G")) {
                    g.add(new long[] {Long.parseLong(e[1]), cash - rightsPrice * rights / 10000, bonus + rights});
                } else {
                    a.add(new long[] {Long.parseLong(e[1]), rightsPrice, cash, rights, bonus});
                }
            }
        }
        if (a.isEmpty() && g.isEmpty()) {
            return;
        }
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        le(t, 1, 2);
        le(t, 1, 2);
        le(t, 0, 2);
        table(t, new int[] {1, 456, 463, 455, 454}, a);
        table(t, new int[] {1, 802, 803}, g);
        b.attr(0x7000 | 0x8006, t.toByteArray());
    }

    private static void table(ByteArrayOutputStream t, int[] ids, List<long[]> events) {
        le(t, ids.length, 2);
        le(t, events.size(), 2);
        for (int f = 0; f < ids.length; f++) {
            le(t, (f == 0 ? 0x2000 : 0x1000) | ids[f], 2);
            for (long[] e : events) {
                le(t, f == 0 ? e[0] : packed(e[f]), 4);
            }
        }
    }

    /** The news of a mark: type 4, title and the texts of the stock's and the market's news of that date. */
    static QuoteServer.Reply landmine(Data data, String code, String date) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] n : data.rows("news.txt")) {
            if ((n[1].isEmpty() || n[1].equals(code)) && n[2].equals(date)) {
                text.append(text.length() > 0 ? "\n" : "").append(n[3]).append(": ").append(n[4]);
            }
        }
        return new QuoteServer.Reply(QuoteServer.RSP_TEXT).string("信息地雷 " + date)
                .string(text.length() > 0 ? text.toString() : "该日没有资讯");
    }

    /** News marks: dates of the stock's news items and the market's, newest first. */
    private static void marks(Data data, String code, Block b) throws IOException {
        List<Long> dates = new ArrayList<>();
        for (String[] n : data.rows("news.txt")) {
            if (n[1].isEmpty() || n[1].equals(code)) {
                dates.add(0, Long.parseLong(n[2]));
            }
        }
        dates.sort((x, y) -> Long.compare(y, x));
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        le(t, 1, 2);
        le(t, 4, 2);
        le(t, 0, 2);
        le(t, 1, 2);
        le(t, dates.size(), 2);
        le(t, 0x2000 | 1, 2);
        for (long d : dates) {
            le(t, d, 4);
        }
        b.attr(0x7000 | 0x8007, t.toByteArray());
    }

    /** The client's packed decimal (NumberUtil.toLong gives back v, a value x10000). */
    static int packed(long v) {
        long m = Math.abs(v);
        int k = 0;
        while (m >= 0x8000000L) {
            m /= 10;
            k++;
        }
        return (k <= 4 ? 0x80000000 | (4 - k) << 28 : (k - 4) << 28) | (v < 0 ? 0x8000000 : 0) | (int) m;
    }

    static void le(ByteArrayOutputStream o, long v, int n) {
        for (int i = 0; i < n; i++) {
            o.write((int) (v >> (8 * i)));
        }
    }

    /** A "cv1.0" block of int32 columns. */
    static final class Block {
        /** Columns sent as packed decimals (the client holds them x10000, as prices): volumes, shares, series. */
        private static final String PACKED = ",13,407,32969,32975,32970,32976,32991,";
        private final int[] ids;
        private final ByteArrayOutputStream rows = new ByteArrayOutputStream();
        private final ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        private int count, attrCount;
        /** Factor of the packed columns: 10000, or 1 where the values are prices already (the net values). */
        long scale = 10000;
        /** Record header: K-line type (256 + period index, 0 = not a K-line), no volume in the bars. */
        int klineType;
        boolean noVolume;

        Block(int[] ids) {
            this.ids = ids;
        }

        Block row(long... values) {
            for (int i = 0; i < values.length; i++) {
                le(rows, PACKED.indexOf("," + ids[i] + ",") >= 0 ? packed(values[i] * scale) : values[i], 4);
            }
            count++;
            return this;
        }

        Block num(int id, long v) {
            le(attrs, 0x2000 | id, 2);
            le(attrs, v, 4);
            attrCount++;
            return this;
        }

        Block str(int id, String s) {
            if (s != null) {
                le(attrs, id, 2);
                le(attrs, s.length(), 2);
                for (char c : s.toCharArray()) {
                    le(attrs, c, 2);
                }
                attrCount++;
            }
            return this;
        }

        Block sessions(int[] seconds) {
            le(attrs, 0x6000 | 0x8002, 2);
            le(attrs, seconds.length, 2);
            for (int s : seconds) {
                le(attrs, s, 4);
            }
            attrCount++;
            return this;
        }

        Block attr(int tag, byte[] value) {
            le(attrs, tag, 2);
            attrs.write(value, 0, value.length);
            attrCount++;
            return this;
        }

        QuoteServer.Reply reply() throws IOException {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(new byte[] {'c', 'v', '1', '.', '0', (byte) (noVolume ? 1 : 0)});
            le(o, count, 4);
            le(o, klineType, 4);
            le(o, 0, 4);
            int dataLength = 24 + 4 * ids.length + 2 + attrs.size();
            le(o, dataLength, 2);
            le(o, 4 * ids.length, 2);
            le(o, ids.length, 2);
            for (int id : ids) {
                le(o, (PACKED.indexOf("," + id + ",") >= 0 ? 0x1000 : 0x2000) | id, 2);
                le(o, 4, 1);
                le(o, 0, 1);
            }
            le(o, attrCount, 2);
            attrs.writeTo(o);
            rows.writeTo(o);
            QuoteServer.Reply r = new QuoteServer.Reply(QuoteServer.RSP_DATA);
            o.writeTo(r.body);
            return r;
        }
    }
}
