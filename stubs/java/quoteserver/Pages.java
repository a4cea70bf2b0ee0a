/*
 * STAND-IN page answers of the quote server stand-in: the page/menu tree (data/pages.txt), ranking and list
 * tables computed from data/stocks.txt and data/daily/<code>.csv (paged), news lists and texts (data/news.txt),
 * the about page (element id 17), the market info (大盘信息) pushed after the tree, and paid content (个股资料 here,
 * Level-2 in Level2 and Charts), for which the stand-in's billing always answers "not subscribed": the answer is
 * followed by a permission prompt (type 8, prompt()), and the page of kind "subscribe" it leads to answers type 4.
 *
 * Requests (see QuoteServer's header for the framing):
 *   0x7F000004 tree            -> type 7: u16 count, then per node the client's Element.write form
 *                                 (a node sits at its index of pages.txt, the gaps before it blank):
 *                                 int32 flags, u16 id, u16 type, u16 n + text, u16 n + title, u16 k + k x u16 children
 *                                 (+ u16 0 for the nodes the client reads as BinaryRecord)
 *   0x10000|page  open page    params page=<n> (server page, 0 = first)
 *   0x20000|page  open page for one row (hotkey=<code or news id>)
 *   A stock page's stock is hotkey= (typed or a row's), else code= (the stock shown); one not in stocks.txt is
 *   answered type 4 "证券代码…不存在"; the answers name it (attribute 4).
 *   pushed after the tree: type 9 market info, the market news of news.txt (empty code) oldest first at once,
 *                 8 s later the market overview computed from the quotes (the new item)
 * Page answers are type 1 "tb1.0" blocks (client: DataTable.parseHeader/parseCells, StockData attribute area):
 *   "tb1.0" page type | int32 rows | int32 page id | int32 rowOffset | u16 dataLength | u16 0 | u16 cols
 *   | cols x {u16 type, u8 width, u8 0}   (page type and id: the node's, stamped by page())
 *   attribute area: u16 n + title, cols x {u16 n + column title}, u16 m, m x {u16 tag, value}
 *     tags: 0x8504 string = page title, 0x8101 string = article text, 0xA200 int32 = current page,
 *           0xA501 int32 = page count
 *   cells: strings (0x0000, width bytes UTF-16LE) or packed decimals (0x1000, int32), each followed by an
 *   attribute byte: low nibble = colour index (1 red up, 2 green down), high nibble = unit (0x20 = %).
 */
package quoteserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Pages {
    public static final int REQ_PAGES = 0x7F000004, RSP_PAGES = 7;
    /** Rows per server page of a table. */
    public static final int PAGE_ROWS = 4;

    /** Answers for other page kinds of pages.txt (e.g. "kline", "trend"), registered by their code. */
    public static final Map<String, QuoteServer.Handler> KINDS = new HashMap<>();

    private Pages() {
    }

    static void register() {
        QuoteServer.HANDLERS.put(REQ_PAGES, Pages::tree);
        QuoteServer.HANDLERS.put(0x10000, Pages::page);
        QuoteServer.HANDLERS.put(0x20000, Pages::page);
    }

    /** Products of the stand-in's billing (CMD=<index> of the prompt's 订购); nobody has subscribed to them. */
    static final String[] PRODUCTS = { "该产品", "Level-2 行情", "个股资料" };

    /** The permission prompt for a product; reqPageID is the node of kind "order" (its first child's first child
     *  is the page of kind "subscribe"). */
    static QuoteServer.Reply prompt(Data data, int product) throws IOException {
        int order = 0;
        for (String[] n : data.rows("pages.txt")) {
            order = n[4].equals("order") ? Integer.parseInt(n[0]) : order;
        }
        return new QuoteServer.Reply(QuoteServer.RSP_PERMISSION).int32(product).int16(order).string("权限提示")
                .string(PRODUCTS[product] + "为收费服务, 您尚未订购。\n左软键或确定键订购, 右软键或返回键取消。");
    }

    /** Pushes the market info on the connection: the market news at once, the overview of the quotes 8 s later. */
    private static void grail(QuoteServer server) throws IOException {
        final java.io.OutputStream out = QuoteServer.CONNECTION.get();
        if (out == null) {
            return; // HTTP: no pushes
        }
        final List<QuoteServer.Reply> items = new ArrayList<>();
        List<String[]> news = new ArrayList<>(server.data.rows("news.txt"));
        news.sort(Comparator.comparing(n -> n[2]));
        for (String[] n : news) {
            if (n[1].isEmpty()) {
                items.add(new QuoteServer.Reply(QuoteServer.RSP_GRAIL).string(n[3]).string(n[2] + "\n" + n[4]));
            }
        }
        List<Object[]> quotes = quotes(server.data);
        int up = 0, down = 0;
        double amount = 0;
        for (Object[] q : quotes) {
            up += (Double) q[3] > 0 ? 1 : 0;
            down += (Double) q[3] < 0 ? 1 : 0;
            amount += (Double) q[4];
        }
        items.add(new QuoteServer.Reply(QuoteServer.RSP_GRAIL).string("市场概况").string(String.format(
                "上涨 %d 只, 下跌 %d 只, 平盘 %d 只\n成交额合计 %.2f 亿元", up, down, quotes.size() - up - down,
                amount / 1e8)));
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(1000);
                for (int i = 0; i < items.size(); i++) {
                    Thread.sleep(i == items.size() - 1 ? 8000 : 0);
                    QuoteServer.send(out, items.get(i));
                }
            } catch (Exception e) {
                // connection ended
            }
        }, "grail-push");
        t.setDaemon(true);
        t.start();
    }

    private static void tree(QuoteServer.Request req, QuoteServer server, List<QuoteServer.Reply> out) throws IOException {
        List<String[]> nodes = new ArrayList<>();
        for (String[] n : server.data.rows("pages.txt")) {
            while (nodes.size() < Integer.parseInt(n[0])) {
                nodes.add(new String[] { "", "0", "0", "0", "", "", "" }); // blank filler up to the row's index
            }
            nodes.add(n);
        }
        QuoteServer.Reply r = new QuoteServer.Reply(RSP_PAGES).int16(nodes.size());
        for (String[] n : nodes) {
            r.int32((int) Long.parseLong(n[1], 16)).int16(Integer.parseInt(n[2])).int16(Integer.parseInt(n[3]));
            r.string(n[5]).string(n[6]);
            String[] kids = n.length > 7 && !n[7].isEmpty() ? n[7].split(" +") : new String[0];
            r.int16(kids.length);
            for (String k : kids) {
                r.int16(Integer.parseInt(k));
            }
            if (binary((int) Long.parseLong(n[1], 16))) {
                r.int16(0);
            }
        }
        out.add(r);
        grail(server);
    }

    /** Nodes the client reads as BinaryRecord (Element.create), which carry u16 length + bytes more. */
    static boolean binary(int flags) {
        switch ((flags & 0x8000000) != 0 ? -1 : flags & 0x3800000) {
        case -1:
        case 0x2800000:
            return true;
        case 0x800000:
            return (flags & 0x400000) != 0;
        case 0x1800000:
            return (flags & 0x10000) != 0;
        case 0:
            return (flags & 0x200000) != 0;
        default:
            return false;
        }
    }

    private static void page(QuoteServer.Request req, QuoteServer server, List<QuoteServer.Reply> out) throws IOException {
        int index = req.id & 0xFFFF;
        String[] node = null;
        for (String[] n : server.data.rows("pages.txt")) {
            if (Integer.parseInt(n[0]) == index) {
                node = n;
            }
        }
        String kind = node == null ? "" : node[4];
        String key = req.param("hotkey", "");
        // a stock page's stock: hotkey= (a typed code, a table row's) unless it is a chart's confirm key (05/07),
        // else code= (the stock the client's page shows); handlers read it as code=
        String code = key.isEmpty() || kind.matches("trend|kline") && key.matches("0[57]") ? req.param("code", "") : key;
        if (node != null && !node[3].equals("0") && !code.isEmpty()) {
            if (server.data.rows("stocks.txt").stream().noneMatch(s -> s[0].equals(code))) {
                out.add(new QuoteServer.Reply(QuoteServer.RSP_TEXT).string("提示").string("证券代码" + code + "不存在"));
                return;
            }
            req.params.put("code", code);
        }
        int page = Integer.parseInt(req.param("page", "0"));
        Table t;
        if (kind.startsWith("rank:")) {
            t = ranking(server.data, kind.split(":"), page, node[6]);
        } else if (kind.equals("news")) {
            t = newsList(server.data, page);
        } else if (kind.equals("newstext")) {
            t = newsText(server.data, key);
        } else if (kind.equals("f10")) {
            t = new Table(node[6]).text("【公司概况】\n(订购后可阅读完整的个股资料)");
        } else if (kind.equals("subscribe")) {
            int product = Integer.parseInt(req.param("CMD", "0"));
            out.add(new QuoteServer.Reply(QuoteServer.RSP_TEXT).string("订购").string("您尚未订购"
                    + PRODUCTS[product >= 0 && product < PRODUCTS.length ? product : 0] + ", 暂时无法订购。"));
            return;
        } else if (kind.equals("about")) {
            List<String[]> days = server.data.rows("daily/" + server.data.rows("stocks.txt").get(0)[0] + ".csv");
            t = new Table(node[6]).text(String.format("行情服务器 (stand-in)\n证券 %d 只, 资讯 %d 条\n行情至 %s",
                    server.data.rows("stocks.txt").size(), server.data.rows("news.txt").size(),
                    days.get(days.size() - 1)[0]));
        } else if (kind.equals("quote")) {
            t = quote(server.data, code);
        } else if (KINDS.containsKey(kind)) {
            KINDS.get(kind).handle(req, server, out);
            stamp(out, node);
            return;
        } else {
            out.add(new QuoteServer.Reply(QuoteServer.RSP_TEXT).string("提示").string("暂无数据"));
            return;
        }
        QuoteServer.Reply r = new QuoteServer.Reply(QuoteServer.RSP_DATA);
        r.body.write(t.encode());
        out.add(r);
        stamp(out, node);
        if (kind.equals("f10")) {
            out.add(prompt(server.data, 2));
        }
    }

    /** The page fields of the "tb" record headers: byte 5 = the node's type, the int32 at 10 = its id. */
    private static void stamp(List<QuoteServer.Reply> out, String[] node) {
        for (QuoteServer.Reply r : out) {
            byte[] b = r.body.toByteArray();
            if (r.type == QuoteServer.RSP_DATA && b.length > 14 && b[0] == 't') {
                b[5] = (byte) Integer.parseInt(node[3]);
                for (int i = 0; i < 4; i++) {
                    b[10 + i] = (byte) (Integer.parseInt(node[2]) >> (8 * i));
                }
                r.body.reset();
                r.body.write(b, 0, b.length);
            }
        }
    }

    /** Last day of a stock: code, name, close, change %, amount (yuan), volume (shares). */
    static List<Object[]> quotes(Data data) throws IOException {
        List<Object[]> q = new ArrayList<>();
        for (String[] s : data.rows("stocks.txt")) {
            List<String[]> days = data.rows("daily/" + s[0] + ".csv");
            double close = Double.parseDouble(s[3]), prev = close, amount = 0, volume = 0;
            if (days.size() > 0) {
                String[] last = days.get(days.size() - 1);
                close = Double.parseDouble(last[4]);
                volume = Double.parseDouble(last[5]);
                amount = Double.parseDouble(last[6]);
                prev = days.size() > 1 ? Double.parseDouble(days.get(days.size() - 2)[4]) : prev;
            }
            q.add(new Object[] { s[0], s[1], close, (close - prev) * 100 / prev, amount, volume });
        }
        return q;
    }

    private static Table ranking(Data data, String[] how, int page, String title) throws IOException {
        List<Object[]> q = quotes(data);
        final int col = how[1].equals("amount") ? 4 : 3;
        Comparator<Object[]> c = Comparator.comparingDouble(o -> (Double) o[col]);
        q.sort(how[2].equals("desc") ? c.reversed() : c);
        Table t = new Table(title).columns("代码", "名称", "现价", "涨跌幅", "成交额");
        t.paging(page, (q.size() + PAGE_ROWS - 1) / PAGE_ROWS);
        for (int i = page * PAGE_ROWS; i < Math.min(q.size(), (page + 1) * PAGE_ROWS); i++) {
            Object[] o = q.get(i);
            double ch = (Double) o[3];
            int color = ch > 0 ? 1 : ch < 0 ? 2 : 0;
            t.row((String) o[0], (String) o[1], new Cell((Double) o[2], 2, color, 0), new Cell(ch, 2, color, 0x20),
                    new Cell((Double) o[4] / 1e4, 0, 0, 0x40));
        }
        return t;
    }

    private static Table quote(Data data, String code) throws IOException {
        for (Object[] o : quotes(data)) {
            if (o[0].equals(code)) {
                double ch = (Double) o[3];
                int color = ch > 0 ? 1 : ch < 0 ? 2 : 0;
                Table t = new Table(o[1] + " " + code).columns("项目", "数值");
                t.attrs.add(new Object[] { 4, code });
                t.row("现价", new Cell((Double) o[2], 2, color, 0));
                t.row("涨跌幅", new Cell(ch, 2, color, 0x20));
                t.row("成交量", new Cell((Double) o[5] / 1e6, 2, 0, 0x10));
                t.row("成交额", new Cell((Double) o[4] / 1e4, 0, 0, 0x40));
                return t;
            }
        }
        return new Table("个股报价").text("没有该股数据");
    }

    private static Table newsList(Data data, int page) throws IOException {
        List<String[]> news = data.rows("news.txt");
        // two columns: ListCtrl gives a column after the first 4.5 characters, but half the screen when there are two (the date is in the text)
        Table t = new Table("财经资讯").columns("编号", "标题");
        t.paging(page, (news.size() + PAGE_ROWS - 1) / PAGE_ROWS);
        for (int i = page * PAGE_ROWS; i < Math.min(news.size(), (page + 1) * PAGE_ROWS); i++) {
            String[] n = news.get(i);
            t.row(n[0], n[3]);
        }
        return t;
    }

    private static Table newsText(Data data, String id) throws IOException {
        for (String[] n : data.rows("news.txt")) {
            if (n[0].equals(id)) {
                return new Table(n[3]).text(n[3] + "\n" + n[2] + "\n" + n[4]);
            }
        }
        return new Table("资讯").text("该资讯已不存在");
    }

    /** A packed-decimal cell: value with `decimals` digits, colour index and unit nibble. */
    static final class Cell {
        final double value;
        final int decimals, attr;

        Cell(double value, int decimals, int color, int unit) {
            this.value = value;
            this.decimals = decimals;
            this.attr = color | unit;
        }

        /** bits 0-26 mantissa, 27 sign, 28-30 exponent, 31 = negative exponent (client: NumberUtil.toLong). */
        int packed() {
            long m = Math.round(Math.abs(value) * Math.pow(10, decimals));
            return (decimals > 0 ? 0x80000000 : 0) | decimals << 28 | (value < 0 ? 0x8000000 : 0) | (int) (m & 0x7FFFFFF);
        }
    }

    /** One "tb" block. */
    static final class Table {
        final String title;
        String[] columns = { "内容" };
        final List<Object[]> rows = new ArrayList<>();
        String text;
        int page = -1, pages;
        /** further attributes (tag, Integer or String) */
        final List<Object[]> attrs = new ArrayList<>();

        Table(String title) {
            this.title = title;
        }

        /** Column ids (the low 12 bits of a column's type), e.g. a form's 0xF01/0xF02. */
        int[] ids;

        Table ids(int... ids) {
            this.ids = ids;
            return this;
        }

        Table columns(String... names) {
            columns = names;
            return this;
        }

        Table row(Object... cells) {
            rows.add(cells);
            return this;
        }

        Table paging(int page, int pages) {
            this.page = page;
            this.pages = pages;
            return this;
        }

        Table text(String text) {
            this.text = text;
            return this;
        }

        private int width(int c) {
            int w = 2;
            for (Object[] r : rows) {
                if (r[c] instanceof String) {
                    w = Math.max(w, ((String) r[c]).length() * 2);
                }
            }
            return w;
        }

        byte[] encode() {
            int n = columns.length;
            boolean[] numeric = new boolean[n];
            for (int c = 0; c < n; c++) {
                numeric[c] = !rows.isEmpty() && rows.get(0)[c] instanceof Cell;
            }
            QuoteServer.Reply attrs = new QuoteServer.Reply(0);
            attrs.string(title);
            for (String c : columns) {
                attrs.string(c);
            }
            int count = 1 + (text != null ? 1 : 0) + (page >= 0 ? 2 : 0) + this.attrs.size();
            attrs.int16(count).int16(0x8504).string(title);
            if (text != null) {
                attrs.int16(0x8101).string(text);
            }
            if (page >= 0) {
                attrs.int16(0xA200).int32(page).int16(0xA501).int32(pages);
            }
            for (Object[] a : this.attrs) {
                if (a[1] instanceof String) {
                    attrs.int16((Integer) a[0]).string((String) a[1]);
                } else {
                    attrs.int16(0x2000 | (Integer) a[0]).int32((Integer) a[1]);
                }
            }
            QuoteServer.Reply b = new QuoteServer.Reply(0);
            b.body.write('t');
            b.body.write('b');
            b.body.write('1');
            b.body.write('.');
            b.body.write('0');
            b.body.write(0);
            int dataLength = 24 + 4 * n + attrs.body.size();
            b.int32(rows.size()).int32(0).int32(0).int16(dataLength).int16(0).int16(n);
            for (int c = 0; c < n; c++) {
                b.int16((numeric[c] ? 0x1000 : 0) | (ids != null ? ids[c] : 0)).int16(numeric[c] ? 4 : width(c));
            }
            b.body.write(attrs.body.toByteArray(), 0, attrs.body.size());
            for (Object[] r : rows) {
                for (int c = 0; c < n; c++) {
                    if (numeric[c]) {
                        Cell cell = (Cell) r[c];
                        b.int32(cell.packed());
                        b.body.write(cell.attr);
                    } else {
                        String s = (String) r[c];
                        b.chars(s);
                        for (int k = s.length() * 2; k < width(c); k++) {
                            b.body.write(0);
                        }
                        b.body.write(0);
                    }
                }
            }
            return b.body.toByteArray();
        }
    }
}
