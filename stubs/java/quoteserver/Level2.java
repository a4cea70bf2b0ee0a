/*
 * STAND-IN Level-2 and analysis answers of the quote server stand-in, registered as page kinds of data/pages.txt
 * (Pages.KINDS). Computed from data/l2/:
 *   book5 / book10  five / ten price levels of each side of the order book (book.csv): 档位, 价格, 数量 (lots)
 *   queue           the orders waiting at the best ask and the best bid, one row per order; columns by id:
 *                   1 time, 10 price, 34103 lots at the price, 34104 orders at the price, 34105 lots of the order,
 *                   34106 flags (0x1000 = bid side, low bits 1 = being filled); ask rows last (client: SliderPanel)
 *   tradestat       active buying / selling (主动买入/卖出) by order size from the ticks (ticks.csv):
 *                   8 rows 特大单/大单/中单/小单 x buy, sell; columns 方向, 类别, 成交量, 占比 ("NN%")
 *   forecast        EPS by year (forecast.csv), columns year, mgsy; attributes 34057 institutions, 34058 rating,
 *                   34059 average growth, 34060 indicator
 *   rating          analyst rating (rating.csv), columns zhpj_old, zhpj_new, pre, first_target, second_target,
 *                   rise, fall, amount
 *   split / stacked the stock's last minutes of the day (minute/<code>.csv): 时间, 价格; the minute of the largest
 *                   volume is boxed (attribute 34061 = (row << 16) | side, once per side)
 * Level-2 (book5, book10, queue, tradestat) is paid content: the stand-in's billing answers "not subscribed" with a
 * notice page and the permission prompt (Pages.prompt) unless a test calls setPaid(true). The stock is the request's
 * code= or hotkey= parameter, else the first stock of stocks.txt.
 */
package quoteserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Level2 {
    private static volatile boolean paid;

    private Level2() {
    }

    /** Only a test's own call may subscribe the stand-in's user to Level-2. */
    public static void setPaid(boolean on) {
        paid = on;
    }

    /** A page kind's table for one stock. */
    private interface Maker {
        Pages.Table make(Data data, String code) throws IOException;
    }

    static void register() {
        kind("book5", true, (data, code) -> book(data, code, 5));
        kind("book10", true, (data, code) -> book(data, code, 10));
        kind("queue", true, Level2::queue);
        kind("tradestat", true, Level2::tradeStat);
        kind("forecast", false, Level2::forecast);
        kind("rating", false, Level2::rating);
        kind("split", false, (data, code) -> minutes(data, code, 24));
        kind("stacked", false, (data, code) -> minutes(data, code, 20));
    }

    /** The answer names its stock (attribute 4, the client's StockData.code), the not-subscribed notice too. */
    private static void kind(String name, boolean level2, Maker maker) {
        Pages.KINDS.put(name, (req, server, out) -> {
            String code = code(req, server.data);
            Pages.Table t = !level2 || paid ? maker.make(server.data, code)
                    : new Pages.Table("Level-2").text("Level-2 行情为收费产品, 您尚未订购。");
            t.attrs.add(new Object[] { 4, code });
            QuoteServer.Reply r = new QuoteServer.Reply(QuoteServer.RSP_DATA);
            r.body.write(t.encode());
            out.add(r);
            if (level2 && !paid) {
                out.add(Pages.prompt(server.data, 1));
            }
        });
    }

    private static String code(QuoteServer.Request req, Data data) throws IOException {
        String code = req.param("code", req.param("hotkey", ""));
        return code.isEmpty() ? data.rows("stocks.txt").get(0)[0] : code;
    }

    /** Price levels of one side, best first: {time, price, orders...}. */
    private static List<String[]> side(Data data, String code, String side) throws IOException {
        List<String[]> levels = new ArrayList<>();
        for (String[] r : data.rows("l2/book.csv")) {
            if (r[0].equals(code) && r[2].equals(side)) {
                levels.add(r);
            }
        }
        levels.sort((a, b) -> Double.compare(Double.parseDouble(a[3]), Double.parseDouble(b[3])) * (side.equals("B") ? -1 : 1));
        return levels;
    }

    private static String[] orders(String[] level) {
        return level[4].trim().split(" +");
    }

    private static int lots(String order) {
        return Integer.parseInt(order.replace("*", ""));
    }

    private static int total(String[] level) {
        int sum = 0;
        for (String o : orders(level)) {
            sum += lots(o);
        }
        return sum;
    }

    static Pages.Table book(Data data, String code, int depth) throws IOException {
        Pages.Table t = new Pages.Table(depth == 5 ? "五档盘口" : "十档盘口").columns("档位", "价格", "数量");
        List<String[]> asks = side(data, code, "S"), bids = side(data, code, "B");
        for (int i = Math.min(depth, asks.size()) - 1; i >= 0; i--) {
            t.row("卖" + (i + 1), asks.get(i)[3], String.valueOf(total(asks.get(i))));
        }
        for (int i = 0; i < Math.min(depth, bids.size()); i++) {
            t.row("买" + (i + 1), bids.get(i)[3], String.valueOf(total(bids.get(i))));
        }
        return t;
    }

    static Pages.Table queue(Data data, String code) throws IOException {
        Pages.Table t = new Pages.Table("买卖队列").columns("时间", "价格", "总量", "笔数", "委托量", "标志");
        t.ids = new int[] { 1, 10, 34103, 34104, 34105, 34106 };
        List<String[]> bids = side(data, code, "B"), asks = side(data, code, "S");
        if (!bids.isEmpty()) {
            queueRows(t, bids.get(0), 0x1000);
        }
        if (!asks.isEmpty()) {
            queueRows(t, asks.get(0), 0);
        }
        return t;
    }

    private static void queueRows(Pages.Table t, String[] level, int side) {
        String[] orders = orders(level);
        for (String o : orders) {
            int flags = side | (o.endsWith("*") ? 1 : 0);
            t.row(level[1], level[3], String.valueOf(total(level)), String.valueOf(orders.length),
                    String.valueOf(lots(o)), String.valueOf(flags));
        }
    }

    /** Order size classes by lots: 特大单 >= 500, 大单 >= 100, 中单 >= 20, 小单. */
    static int sizeClass(int lots) {
        return lots >= 500 ? 0 : lots >= 100 ? 1 : lots >= 20 ? 2 : 3;
    }

    static Pages.Table tradeStat(Data data, String code) throws IOException {
        long[] volume = new long[8];
        long sum = 0;
        for (String[] r : data.rows("l2/ticks.csv")) {
            if (r[0].equals(code)) {
                int lots = Integer.parseInt(r[3]);
                volume[(r[4].equals("B") ? 0 : 4) + sizeClass(lots)] += lots;
                sum += lots;
            }
        }
        String[] names = { "特大单", "大单", "中单", "小单" };
        Pages.Table t = new Pages.Table("逐笔成交成交量统计").columns("方向", "类别", "成交量", "占比");
        for (int i = 0; i < 8; i++) {
            long percent = sum == 0 ? 0 : Math.round(volume[i] * 100.0 / sum);
            t.row(i < 4 ? "主动买入" : "主动卖出", names[i % 4], String.valueOf(volume[i]),
                    percent + "%");
        }
        return t;
    }

    static Pages.Table forecast(Data data, String code) throws IOException {
        Pages.Table t = new Pages.Table("业绩预测").columns("year", "mgsy");
        for (String[] r : data.rows("l2/forecast.csv")) {
            if (r[0].equals(code)) {
                for (String y : r[5].split(" +")) {
                    t.row(y.substring(0, y.indexOf(':')), y.substring(y.indexOf(':') + 1));
                }
                t.attrs.add(new Object[] { 34057, Integer.parseInt(r[1]) });
                t.attrs.add(new Object[] { 34058, Integer.parseInt(r[2]) });
                t.attrs.add(new Object[] { 34059, r[3] });
                t.attrs.add(new Object[] { 34060, r[4] });
            }
        }
        return t;
    }

    static Pages.Table rating(Data data, String code) throws IOException {
        Pages.Table t = new Pages.Table("综合评级").columns("zhpj_old", "zhpj_new", "pre", "first_target",
                "second_target", "rise", "fall", "amount");
        for (String[] r : data.rows("l2/rating.csv")) {
            if (r[0].equals(code)) {
                t.row((Object[]) java.util.Arrays.copyOfRange(r, 1, 9));
            }
        }
        return t;
    }

    /** The last minutes: time and price; the minute of the largest volume is boxed (attribute 34061, one per side). */
    static Pages.Table minutes(Data data, String code, int count) throws IOException {
        List<String[]> m = data.rows("minute/" + code + ".csv");
        Pages.Table t = new Pages.Table("分时成交").columns("时间", "价格");
        int first = Math.max(0, m.size() - count), peak = first;
        for (int i = first; i < m.size(); i++) {
            String[] r = m.get(i);
            t.row(r[0].substring(0, 2) + ":" + r[0].substring(2), r[1]);
            peak = Long.parseLong(r[2]) > Long.parseLong(m.get(peak)[2]) ? i : peak;
        }
        for (int side : new int[] { 0x0010, 0x1000, 0x0100, 0x0001 }) {
            t.attrs.add(new Object[] { 34061, (peak - first + 1) << 16 | side });
        }
        return t;
    }
}
