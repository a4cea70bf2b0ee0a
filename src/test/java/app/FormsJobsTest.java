package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.QuoteServer;

/** Code entry, form pages, the ticker and the look, against the quote server stand-in (J28, J29, J31, J32). */
public class FormsJobsTest {
    private QuoteServer server;
    private StockScreen ui;
    private HexinMidlet m;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        server = QuoteServer.start(0, "stubs/data");
        // Set before login so the ticker has text to scroll; tearDown empties it again.
        Config.marqueeText = "欢迎使用";
        PageCanvas.inRealtimeRequest = false;
        m = ConnectTest.login(server);
        ui = (StockScreen) HexinMidlet.GetUI();
    }

    @After
    public void tearDown() {
        // Ticker state is static, so it is stopped and switched off for the next test.
        Marquee.stop();
        Marquee.enabled = false;
        Config.marqueeText = "";
        m.session.disconnect();                        // no reconnecting session is left for the next test
        server.stop();
    }

    private void open(final int key) throws Exception {
        ui.handleKeyCommand((char) key, true);
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == key && ui.requestKey == '\uffff'));
    }

    /** Taps key (col,row) of the open keypad, which has `cols` columns (the keys are laid out when it is drawn). */
    static void tapKey(StockScreen ui, int cols, int col, int row) {
        ui.paint(Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics());
        // Keys fill the content below 2*(h/6) in four rows. With h = 300: keysTop = 100, bh = (300
        // - 100 - 1) / 4 = 49.
        int h = Config.getContentHeight(), keysTop = 2 * (h / 6), bh = (h - keysTop - 1) / 4;
        int bw = Config.screenWidth / cols;
        // The width left over by whole columns is split on both sides. With width 240 and 7
        // columns: bw = 34, offset 1, key (0,0) at x = 18.
        int x = (Config.screenWidth % cols) / 2 + col * bw + bw / 2, y = keysTop + row * bh + bh / 2;
        ui.pointerPressed(x, y);
        ui.pointerReleased(x, y);
    }

    private String typed() throws Exception {
        Field f = StockScreen.class.getDeclaredField("inputPanel");
        f.setAccessible(true);
        return ((InputPanel) f.get(ui)).getText();
    }

    /** Taps the info button (top right of a stock page), then the keys of the code keypad. */
    private void enterCode(String... keys) throws Exception {
        ui.paint(Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics());
        // The info button ends 5 px from the right edge and is the label's width plus 2; the tap
        // hits its centre, halfway down the first text row.
        int right = Config.screenWidth - 5, w = Config.charWidth * Config.stockInfoLabel.length() + 2;
        ui.pointerPressed(right - w / 2, (Config.fontHeight + 1) / 2);
        ui.pointerReleased(right - w / 2, (Config.fontHeight + 1) / 2);
        assertTrue(ui.inRealtimeRequest);
        // A 4 by 4 keypad read row by row: key n sits at column n % 4, row n / 4, e.g. "0" is 14
        // at (2,3).
        java.util.List<String> symbols = java.util.Arrays.asList("600,1,2,3,601,4,5,6,000,7,8,9,300,002,0,<".split(","));
        for (String k : keys) {
            int n = symbols.indexOf(k);
            tapKey(ui, 4, n % 4, n / 4);
        }
    }

    /** A chart page's new records for the same page (a code typed on it, the pushed trend) are drawn as they come. */
    @Test
    public void chartRecordsForTheShownPageAreDrawn() throws Exception {
        Marquee.stop();
        ui.showDialog(0x20000 | 10, "hotkey=000858\r\ntp=stock\r\n", true);
        assertTrue(ConnectTest.waitFor(() -> ui.pageKey == 10 && ui.stockData != null && !ui.needRedraw));
        final int rows = ui.stockData.getRowCount();
        assertTrue(ConnectTest.waitFor(() -> ui.stockData.getRowCount() > rows && !ui.needRedraw));
    }

    @Test
    public void codeEntryOpensTheStockOrShowsTheError() throws Exception {
        open(ui.dialogId);                    // 个股报价, the first stock page
        // "<" removes the last digit: 600001 becomes 60000, and the last 0 gives 600000.
        enterCode("600", "0", "0", "1", "<", "0");
        assertEquals("600000", typed());
        ui.keyPressed(Config.keyFire);
        assertFalse(ui.inRealtimeRequest);
        assertTrue(ConnectTest.waitFor(() -> ui.requestKey == '\uffff' && ui.pageKey == ui.dialogId && ui.pageMode == 0
                && ui.listScreen.title.indexOf("600000") >= 0));
        assertTrue(ui.listScreen.title.indexOf("浦发银行") >= 0);

        enterCode("300", "9", "9");
        // the keypad's type button (top right) switches to letters
        int h = Config.getContentHeight();
        // Halfway down the first sixth of the content height, at the right edge.
        ui.pointerPressed(Config.screenWidth - 4, h / 12);
        ui.pointerReleased(Config.screenWidth - 4, h / 12);
        // On the 7-column letter keypad, (0,0) adds "a".
        tapKey(ui, 7, 0, 0);
        assertEquals("30099a", typed());
        // Key (6,3) takes the "a" off again: the error below names 30099.
        tapKey(ui, 7, 6, 3);
        ui.keyPressed(Config.leftSoftKey);   // the keypad's 确定 soft key sends the code, the system menu stays shut
        assertFalse(ui.inRealtimeRequest || ui.menuVisible);
        // the stand-in's error text shows over the stock still shown
        assertTrue(ConnectTest.waitFor(() -> ui.requestKey == '\uffff' && ui.message != null));
        assertEquals("证券代码30099不存在", ui.message);
        // A code that fails leaves the stock already shown.
        assertTrue(ui.listScreen.title.indexOf("600000") >= 0);
    }

    /** Index of the form page in the tree. */
    static int formPage() {
        for (int i = 0; i < Config.elements.length; i++) {
            if ("委托下单".equals(Config.elements[i].text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps form item i and types the digits on its keypad ('.' = the point key), then OK. */
    private void fill(int i, String digits) {
        int x = ui.itemBounds[i][0] + ui.itemBounds[i][2] / 2, y = ui.itemBounds[i][1] + ui.itemBounds[i][3] / 2;
        ui.pointerPressed(x, y - ui.scrollOffset);
        ui.pointerReleased(x, y - ui.scrollOffset);
        assertTrue(ui.inRealtimeRequest);
        for (int k = 0; k < digits.length(); k++) {
            // Same 3-column layout: '.' is 9 at (0,3), '0' is 10 at (1,3).
            int n = "123456789.0".indexOf(digits.charAt(k));
            tapKey(ui, 3, n % 3, n / 3);
        }
        ui.keyPressed(Config.keyFire);
    }

    @Test
    public void orderFormFillsSubmitsAndRemembers() throws Exception {
        // With userinfo gone and a restart, no account or quantity is filled in from before.
        PacketBuffer.deleteStores("userinfo");         // nothing remembered yet
        SettingsTest.restart();
        Settings.getInstance();
        open(formPage());
        assertEquals(4, ui.pageMode);
        assertEquals(1, ui.selectedIndex);
        fill(1, "8800123");                            // 资金账号
        fill(2, "600000");                             // 证券代码: the stand-in fills in name and price
        assertTrue(ConnectTest.waitFor(() -> ui.itemTexts[3].indexOf("浦发银行") >= 0));
        assertEquals("6.36", ui.getFieldValue(ui.itemTexts[4]));      // the last close
        fill(5, "300");
        ui.keyPressed(Config.keyDown);                 // to 买卖方向
        ui.keyPressed(Config.keyRight);
        assertEquals("卖出", ui.getOption(6));
        ui.keyPressed(Config.keyLeft);
        fill(7, "123456");
        ui.keyPressed(Config.keyFire);
        assertTrue(ConnectTest.waitFor(() -> ui.pageMode == 2 && ui.requestKey == '\uffff'));
        String answer = ui.scrollScreen.getText();
        // 300 shares at 6.36 give 1908.00.
        assertTrue(answer, answer.indexOf("委托已提交") >= 0 && answer.indexOf("1908.00") >= 0);

        // after a restart the account comes back; the quantity only with 委托下单数量自动填充 on
        SettingsTest.restart();
        Settings.getInstance();                        // the next start reads userinfo
        open(formPage());
        assertEquals("8800123", ui.getFieldValue(ui.itemTexts[1]));
        // Quantity and password come back empty while auto fill is off.
        assertEquals("", ui.getFieldValue(ui.itemTexts[5]));
        assertEquals("", ui.getFieldValue(ui.itemTexts[7]));
        // Toggles auto fill on; the last element's text then ends with 已开启.
        ui.handleKeyCommand(PageCanvas.KEY_AUTO_FILL, true);
        assertTrue(Config.elements[Config.elements.length - 1].text.endsWith("已开启"));
        open(formPage());
        assertEquals("300", ui.getFieldValue(ui.itemTexts[5]));
        // Toggled back off so the setting does not reach the next test.
        ui.handleKeyCommand(PageCanvas.KEY_AUTO_FILL, true);
    }

    /** ConfigStore: the auto-fill item waits for a menu; a changed translation is kept once in the saved config; the
     *  page switch lists answer before they are loaded and past an empty section. */
    @Test
    public void configStoreMenuTranslationsAndPageSwitches() throws Exception {
        Element[] menu = Config.menuItems;
        Config.menuItems = null;
        try {
            ConfigStore.applyAutoFill();
            assertNull(Config.menuItems);
        } finally {
            Config.menuItems = menu;
        }

        ConfigStore.modeTag = "%2";
        try {
            ConfigStore.setTranslation("涨幅", "升幅");
            ConfigStore.setTranslation("跌幅", "降幅");
            // Setting 涨幅 again replaces its value in place: the length check shows 升幅 is gone and
            // no second pair was added.
            ConfigStore.setTranslation("涨幅", "涨跌");
            String saved = ConfigStore.rawConfig;
            assertEquals("%涨幅%涨跌%跌幅%降幅".length(), saved.length());
            assertTrue(saved.indexOf("%涨幅%涨跌") >= 0 && saved.indexOf("%跌幅%降幅") >= 0);
            // The same string is kept in Settings under "config".
            assertEquals(saved, Settings.get("config"));
        } finally {
            ConfigStore.modeTag = null;
            ConfigStore.translations.clear();
            ConfigStore.rawConfig = null;
        }

        Field switches = ConfigStore.class.getDeclaredField("pageSwitches");
        switches.setAccessible(true);
        // Cleared by reflection so nextSwitch sees no pages loaded and answers -1.
        switches.set(null, null);
        assertEquals(-1, ConfigStore.nextSwitch(3));
        // A trailing comma and an empty section are both read; 3 in Switch1 leads to 4, and 9 is
        // in no list.
        ConfigStore.loadPages("<Pagecount>2</Pagecount><Switch1>3,4,</Switch1><Switch2></Switch2>".getBytes("UTF-8"));
        assertEquals(4, ConfigStore.nextSwitch(3));
        assertEquals(-1, ConfigStore.nextSwitch(9));
    }

    @Test
    public void tickerScrollsTheQuotesInTheirColours() throws Exception {
        assertTrue(ConnectTest.waitFor(() -> Marquee.getInstance() != null
                && Marquee.getInstance().getContext().measureWidth() > Config.screenWidth));
        Image shot = Image.createImage(Config.screenWidth, Config.screenHeight);
        ui.paint(shot.getGraphics());
        int[] bounds = Config.loadBounds();
        int[] px = new int[1];
        // Bottom-right pixel of the ticker's bounds (x, y, width, height).
        shot.getRGB(px, 0, 1, Config.screenWidth - 1, bounds[1] + bounds[3] - 1, 1, 1);
        assertEquals(Config.theme.getTickerBgColor(), px[0] & 0xFFFFFF);
        assertTrue(ui.listScreen.bottom <= bounds[1]);      // the page (the main grid) ends above the ticker
    }

    @Test
    public void styleResourceColoursTheScreensAndTheHiddenInfoShows() throws Exception {
        // the stand-in's style resource arrives after login; the next start reads it
        assertTrue(ConnectTest.waitFor(() -> PacketBuffer.loadFromStore("style") != null));
        StyleTheme before = Config.theme;
        // A new theme reads the stored style, so the title bar colour comes from it.
        Config.theme = new StyleTheme();
        try {
            assertEquals(0x8b1a1a, Config.theme.getTitleBgColor());
            Image shot = Image.createImage(Config.screenWidth, Config.screenHeight);
            ui.paint(shot.getGraphics());
            int[] px = new int[1];
            shot.getRGB(px, 0, 1, 1, 1, 1, 1);
            assertEquals(0x8b1a1a, px[0] & 0xFFFFFF);
        } finally {
            // Restored so later tests see the theme read at startup.
            Config.theme = before;
        }

        ui.getCurrentItem().id = 17;
        ui.pointerPressed(5, 5);
        ui.pointerReleased(5, 5);
        assertEquals(Config.getInfoText(), ui.message);
    }
}
