/*
 * STAND-IN form pages and ticker of the quote server stand-in: an order form computed from data/stocks.txt,
 * the answer to a submitted form computed from its fields, and the ticker records of the quotes.
 *
 * Form pages (pages.txt kind "form:order"; requests 0x10000|page as every page):
 *   answer: a "tb1.0" block of two string columns, type 0x0F01 (item flags, decimal) and 0x0F02 (item text),
 *   one row per item (client: PageCanvas.buildForm). Item flags: 0x20000000 edit, 0x10000000 combo,
 *   0x8000000 can be changed, 0x4000000 send the form when the item changes, 2048 password, 512 number with
 *   a decimal point, 256 digits only, low 8 bits = input length. Item text: "label\nvalue\nunit" for an edit,
 *   "label\noption 1\noption 2..." for a combo, plain lines for static text.
 *   The client sends the changeable items as f<i>=<value>, i = row (combo: the chosen option):
 *     with ctrl=<i> (an item changed)  -> the form again, name and price filled in for the code
 *     with submit=1                     -> a text page (tag 0x8101) with the order or the reason it is refused
 * Ticker: 0x7F000005 [mode=0..6]      -> type 3 (client: Marquee.parseData, base = start of body):
 *   u16 0, int32 last value, int32 mode, int32 0, u16 count (both rows when mode != 0), u16 0,
 *   rows (1 when mode 0, else 2) x count/rows x {u16 field id, int32 colour index, u16 offset, u16 byte length},
 *   then the UTF-16LE texts the offsets point at. Row 0: stocks, row 1: funds (name, price, change %).
 *   Colour indexes are the client's PageCanvas.colorTable: 0 white, 1 red (up), 2 green (down), 3 yellow.
 */
package quoteserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Forms {
    public static final int REQ_TICKER = 0x7F000005;
    static final int EDIT = 0x20000000, COMBO = 0x10000000, ENABLED = 0x8000000, AUTO = 0x4000000, PASSWORD = 2048,
            DECIMAL = 512, DIGITS = 256;

    private Forms() {
    }

    static void register() {
        Pages.KINDS.put("form:order", Forms::order);
        QuoteServer.HANDLERS.put(REQ_TICKER, Forms::ticker);
    }

    /** The order form, or the answer to it. */
    private static void order(QuoteServer.Request req, QuoteServer server, List<QuoteServer.Reply> out)
            throws IOException {
        String code = req.param("f2", "");
        Object[] stock = null;
        for (Object[] q : Pages.quotes(server.data)) {
            if (q[0].equals(code)) {
                stock = q;
            }
        }
        QuoteServer.Reply r = new QuoteServer.Reply(QuoteServer.RSP_DATA);
        if (req.params.containsKey("submit")) {
            r.body.write(new Pages.Table("委托").text(answer(req, stock)).encode());
        } else {
            String name = stock == null ? "" : (String) stock[1];
            String price = req.param("f4", "");
            if (stock != null && price.isEmpty()) {
                price = String.format("%.2f", (Double) stock[2]);
            }
            Pages.Table t = new Pages.Table("委托下单").columns("类型", "内容").ids(0xF01, 0xF02);
            t.row("0", "请输入委托信息");
            t.row(String.valueOf(EDIT | ENABLED | DIGITS | 12), "资金账号:\n" + req.param("f1", "") + "\n");
            t.row(String.valueOf(EDIT | ENABLED | AUTO | DIGITS | 6), "证券代码:\n" + code + "\n");
            t.row(String.valueOf(EDIT | 16), "证券名称:\n" + name + "\n");
            t.row(String.valueOf(EDIT | ENABLED | DECIMAL | 8), "委托价格:\n" + price + "\n元");
            t.row(String.valueOf(EDIT | ENABLED | DIGITS | 8), "委托数量:\n" + req.param("f5", "") + "\n股");
            t.row(String.valueOf(COMBO | ENABLED), "买卖方向:\n买入\n卖出");
            t.row(String.valueOf(EDIT | ENABLED | PASSWORD | 6), "交易密码:\n\n");
            r.body.write(t.encode());
        }
        out.add(r);
    }

    /** The answer to a submitted order, computed from its fields; stock = the quote (code, name, price...). */
    static String answer(QuoteServer.Request req, Object[] stock) {
        String side = req.param("f6", "买入");
        if (req.param("f1", "").isEmpty()) {
            return "委托失败\n请输入资金账号";
        }
        if (stock == null) {
            return "委托失败\n证券代码不存在";
        }
        double price;
        long quantity;
        try {
            price = Double.parseDouble(req.param("f4", ""));
            quantity = Long.parseLong(req.param("f5", ""));
        } catch (NumberFormatException e) {
            return "委托失败\n请输入委托价格和数量";
        }
        if (quantity <= 0 || side.equals("买入") && quantity % 100 != 0) {
            return "委托失败\n买入数量须为100股的整数倍";
        }
        double close = (Double) stock[2];
        if (price <= 0 || Math.abs(price - close) > close * 0.1 + 1e-9) {
            return "委托失败\n委托价格超出涨跌停范围";
        }
        if (req.param("f7", "").length() != 6) {
            return "委托失败\n交易密码为6位数字";
        }
        return String.format("委托已提交\n%s %s(%s)\n价格 %.2f元 数量 %d股\n金额 %.2f元", side, stock[1], stock[0], price,
                quantity, price * quantity);
    }

    /** Ticker records of the quotes: stocks in row 0, funds in row 1. */
    private static void ticker(QuoteServer.Request req, QuoteServer server, List<QuoteServer.Reply> out)
            throws IOException {
        int mode = Integer.parseInt(req.param("mode", "0"));
        List<String[]> kinds = server.data.rows("stocks.txt");
        List<List<Object[]>> rows = new ArrayList<>();
        rows.add(new ArrayList<>());
        rows.add(new ArrayList<>());
        int k = 0;
        for (Object[] q : Pages.quotes(server.data)) {
            boolean fund = kinds.get(k++)[2].equals("fund");
            double ch = (Double) q[3];
            int color = ch > 0 ? 1 : ch < 0 ? 2 : 0;
            List<Object[]> row = rows.get(mode != 0 && fund ? 1 : 0);
            row.add(new Object[] { q[1], 3 });
            row.add(new Object[] { String.format("%.2f", (Double) q[2]), color });
            row.add(new Object[] { String.format("%+.2f%%", ch), color });
        }
        out.add(ticker(mode, mode == 0 ? rows.subList(0, 1) : rows));
    }

    /** Encodes rows of {text, colour index}; a shorter row ends with field id 30. */
    public static QuoteServer.Reply ticker(int mode, List<List<Object[]>> rows) {
        int perRow = 0;
        for (List<Object[]> row : rows) {
            perRow = Math.max(perRow, row.size());
        }
        int entries = 0;
        for (List<Object[]> row : rows) {
            entries += row.size() < perRow ? row.size() + 1 : perRow;
        }
        QuoteServer.Reply r = new QuoteServer.Reply(QuoteServer.RSP_TICKER);
        r.int16(0).int32(0).int32(mode).int32(0).int16(perRow * rows.size()).int16(0);
        int offset = 18 + entries * 10;
        StringBuilder texts = new StringBuilder();
        for (List<Object[]> row : rows) {
            for (int j = 0; j < perRow; j++) {
                if (j == row.size()) {
                    r.int16(30).int32(0).int16(0).int16(0);
                    break;
                }
                String s = (String) row.get(j)[0];
                r.int16(j + 1).int32((Integer) row.get(j)[1]).int16(offset).int16(s.length() * 2);
                offset += s.length() * 2;
                texts.append(s);
            }
        }
        return r.chars(texts.toString());
    }
}
