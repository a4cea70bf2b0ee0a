package app;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CheckListPanel;
import unnamed.ForecastChart;
import unnamed.Listener;
import unnamed.ScrollBar;
import unnamed.SliderPanel;
import unnamed.SplitTablePanel;
import unnamed.StackedTablePanel;
import unnamed.StockRatingPanel;
import unnamed.TabBar;

// 页面引擎: 按菜单树 Config.elements 打开页面, 发请求, 显示服务器返回的列表/文本页面, 处理菜单与按键
public abstract class PageCanvas extends BaseCanvas implements CommandListener {

    /** 启动画面第一次布局已做 */
    public static boolean showHelpFlag = false;

    /**
     * 名字：splitLines
     * 说明：按宽度把文本分行 (遇换行符也分行)，结果放入 lines (先清空)
     * 返回：行数
     */
    public static int splitLines(Font font, int width, String text, Vector lines) {
        // Lines are cleared first; null text gives 0 lines.
        lines.removeAllElements();
        if (text == null) {
            return 0;
        }
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                lines.addElement(text.substring(start, i));
                // "\r\n" counts as one break; a lone '\r' or '\n' also breaks, and consecutive
                // breaks give empty lines.
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            // i > start keeps at least one character per line even if it is wider than width.
            // Example: width 20, chars 8 px wide: "abcd" gives "ab", "cd".
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        // Text ending in a newline adds no empty last line.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        return lines.size();
    }

    /**
     * 名字：drawSplashTitle
     * 说明：在启动画面顶部画标题栏 (splashtitlename 为空时不画)
     */
    public static void drawSplashTitle(Graphics g, String title) {
        int h = Config.getTopHeight();
        if (title == null || h == 0) {
            return;
        }
        g.setColor(Config.titleBgColor);
        g.fillRect(0, 0, Config.screenWidth, h);
        g.setFont(Config.getFont());
        g.setColor(0xffffff);
        // Centered: h 30 and fontHeight 20 give y 5.
        g.drawString(title, Config.screenWidth / 2, (h - Config.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /** 颜色下标对应的颜色 (NumberUtil.saveAll、Marquee) */
    public static int[] colorTable = { 0xFFFFFF, 0xFF0000, 0x00FF00, 0xFFFF00, 0x00FFFF, 0xFF00FF, 0x8080FF, 0xC0C0C0,
            0x808080, 0xFF8000, 0x0000FF, 0x000000, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF };

    /** 输入计时起点 */
    public static long inputTime = System.currentTimeMillis();

    /**
     * 名字：resetInputTimer
     * 说明：屏幕重新布局后输入计时重新开始
     */
    public static void resetInputTimer() {
        inputTime = System.currentTimeMillis();
    }

    /** 页面元素 id: 买卖队列 (TabBar 的标签 5 五档, 414 十档, 415); 业绩预测, 综合评级, 分栏表, 多栏表, 成交统计 */
    public static final int PAGE_QUEUE = 415, PAGE_FORECAST = 416, PAGE_RATING = 417, PAGE_SPLIT = 418,
            PAGE_STACKED = 419, PAGE_TRADES = 420;
    /** mainPage 所属的页面键 */
    private char mainPageKey = '\uffff';

    /** 当前页面的主面板: 同一页面刷新时沿用原面板, 否则按元素 id 新建; 其余页面为普通列表 */
    protected ListCtrl createMainPage(int w, int h, StockData data) {
        Element e = getCurrentItem();
        int id = e == null ? -1 : e.id;
        ListSelectorScreen page = null;
        // A panel built for this same page key is reused on refresh so its tab and scroll state
        // survive. A plain ListSelectorScreen never matches and is always rebuilt.
        if (mainPage != null && mainPageKey == pageKey && mainPage.getClass() != ListSelectorScreen.class) {
            page = mainPage;
        } else if (id == 5 || id == 414 || id == PAGE_QUEUE) {
            TabBar tabs = new TabBar(0, 0, w, h);
            // Only PAGE_QUEUE uses a slider; ids 5 and 414 use a list panel.
            tabs.setPanel(id == PAGE_QUEUE ? new SliderPanel(0, 0, w, h) : new ListSelectorScreen(0, 0, w, h));
            tabs.selectTabById(e);
            page = tabs;
        } else if (id == PAGE_FORECAST) {
            page = new ForecastChart(0, 0, w, h);
        } else if (id == PAGE_RATING) {
            page = new StockRatingPanel(0, 0, w, h);
        } else if (id == PAGE_SPLIT) {
            page = new SplitTablePanel(0, 0, w, h);
        } else if (id == PAGE_STACKED) {
            page = new StackedTablePanel(0, 0, w, h);
        } else {
            // Plain lists return here, so mainPageKey keeps the key of the last special panel.
            return createList(0, 0, w, h);
        }
        // 分栏表: 服务器给出的加框单元格; 多栏表: 并排两页
        Listener listener = new Listener();
        // Null marks become an empty array.
        listener.cells = data.marks != null ? data.marks : new int[0];
        listener.pageCount = 2;
        if (page instanceof SplitTablePanel || page instanceof StackedTablePanel) {
            page.setListener(listener);
        }
        mainPageKey = pageKey;
        return page;
    }

    // 请求末尾是否附加往返时间和4字节签名
    public static boolean isSignEnabled() {
        return false;
    }

    public static boolean isHttpConnection() {
        return NetConfig.isHttpMode();
    }

    public static boolean isWapConnection() {
        return NetConfig.useWapProxy();
    }

    /** 表单项类型位: 下拉框, 输入框, 可操作, 改后自动提交, 密码; 低8位为输入长度 */
    public static final int ITEM_COMBO = 0x10000000, ITEM_EDIT = 0x20000000, ITEM_ENABLED = 0x8000000,
            ITEM_AUTO_SUBMIT = 0x4000000, ITEM_PASSWORD = 2048;
    /** 表单表格的项类型列 (int32); 另一列为项文字 ("标签\n值\n单位" 或 "标签\n选项1\n选项2...") */
    public static final int FORM_FLAGS_COLUMN = 0xF01;
    /** 系统菜单的"委托下单数量自动填充"开关 */
    public static final char KEY_AUTO_FILL = '\uffe0';

    /** 服务器发来的表单表格 -> 表单页; 不是表单时 false */
    protected boolean buildForm(DataTable data) {
        // A table is a form only with exactly two columns and a first-column type equal to
        // FORM_FLAGS_COLUMN once masked with 0x8FFF; other type bits are ignored.
        if (data.getColumnCount() != 2 || (data.columnTypes[0] & 0x8FFF) != FORM_FLAGS_COLUMN) {
            return false;
        }
        int n = data.getRowCount();
        // Focus is kept only when a form replaces a form with the same item count, as after a ctrl
        // refresh; otherwise the first enabled item gets it and scrolling resets.
        int keep = pageMode == 4 && itemCount == n ? selectedIndex : -1;
        itemCount = n;
        itemFlags = new int[n];
        itemTexts = new String[n];
        itemStates = new char[n];
        itemRects = new char[n][4];
        int y = Config.titleBarHeight() + 2;
        selectedIndex = -1;
        for (int i = 0; i < n; i++) {
            // A non-numeric flag cell throws NumberFormatException here.
            itemFlags[i] = Integer.parseInt(data.textCells[i][0].trim());
            itemTexts[i] = data.textCells[i][1];
            if (hasBits(itemFlags[i], ITEM_EDIT)) {
                // 表格里的文字去掉了末尾的换行: 补回 "标签\n值\n单位" 的两个换行
                int a = itemTexts[i].indexOf('\n');
                // Example: "价格\n10" becomes "价格\n10\n" and "价格" becomes "价格\n\n", so value and
                // unit always sit after the first and second newline.
                itemTexts[i] += a < 0 ? "\n\n" : itemTexts[i].indexOf('\n', a + 1) < 0 ? "\n" : "";
            }
            itemStates[i] = 1;
            int lines = 1;
            // Edit and combo items are always one line tall; static text gets one line per
            // newline.
            if ((itemFlags[i] & (ITEM_EDIT | ITEM_COMBO)) == 0) {
                for (int k = itemTexts[i].indexOf('\n'); k >= 0; k = itemTexts[i].indexOf('\n', k + 1)) {
                    lines++;
                }
            }
            itemRects[i][0] = 2;
            itemRects[i][1] = (char) y;
            itemRects[i][2] = (char) (Config.screenWidth - 4);
            // Example: fontHeight 12 and two lines give 2*13+3 = 29 px; the next item starts 3 px
            // below. Values are stored as char, so they must stay within 0..65535.
            itemRects[i][3] = (char) (lines * (Config.fontHeight + 1) + 3);
            y += itemRects[i][3] + 3;
            // A remembered value fills only an empty field. Labels containing "数量" are filled only
            // while auto-fill is on.
            if ((itemFlags[i] & ITEM_EDIT) != 0 && getFieldValue(itemTexts[i]).length() == 0) {
                // 记住的输入 (userinfo); 委托数量仅在开启自动填充时
                String label = fieldLabel(itemTexts[i]);
                if (label.indexOf("数量") < 0 || ConfigStore.enabled) {
                    setFieldValue(i, Settings.get(label));
                }
            }
            if (selectedIndex < 0 && hasBits(itemFlags[i], ITEM_ENABLED)) {
                selectedIndex = (byte) i;
            }
        }
        if (keep >= 0) {
            selectedIndex = (byte) keep;
        } else {
            // With no enabled item, focus falls on item 0.
            selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
            scrollOffset = 0;
        }
        // pageMode must be 4 before refreshLayout; drawContent paints the form only when
        // itemBounds exists.
        pageMode = 4;
        refreshLayout();
        return true;
    }

    /** 项文字的标签 (第一行, 去掉冒号) */
    public static String fieldLabel(String text) {
        int i = text.indexOf('\n');
        String s = (i < 0 ? text : text.substring(0, i)).trim();
        return s.endsWith(":") || s.endsWith("：") ? s.substring(0, s.length() - 1).trim() : s;
    }

    /** 把第 index 项的值 (第一、二个换行之间) 换成 value */
    public void setFieldValue(int index, String value) {
        String t = itemTexts[index];
        int a = t.indexOf('\n');
        int b = a < 0 ? -1 : t.indexOf('\n', a + 1);
        // Example: "数量\n100\n股" with "200" gives "数量\n200\n股". With no second newline the rest of
        // the text is replaced. With no newline "\n" + value is appended.
        itemTexts[index] = (a < 0 ? t + "\n" : t.substring(0, a + 1)) + value + (b < 0 ? "" : t.substring(b));
    }

    /** 下拉框第 index 项当前选中的选项 */
    public String getOption(int index) {
        // The appended "\n" gives the last option a terminator for the substring below.
        String t = itemTexts[index] + "\n";
        int a = 0;
        // Skips itemStates[index] newlines. Example: "类型\nA\nB" with state 2 gives "B"; a state
        // past the last option gives "".
        for (int i = 0; i < itemStates[index]; i++) {
            a = t.indexOf('\n', a) + 1;
        }
        return a <= 0 || a >= t.length() ? "" : t.substring(a, t.indexOf('\n', a));
    }

    /** 表单的提交参数: f<i>=值 (下拉框为选中的选项) */
    public String getFormParams() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < itemCount; i++) {
            if (hasBits(itemFlags[i], ITEM_EDIT)) {
                // Each field is sent as f<index>=value plus CRLF. Static items are skipped but
                // keep their indices, so numbers can have gaps.
                sb.append('f').append(i).append('=').append(getFieldValue(itemTexts[i])).append("\r\n");
            } else if (hasBits(itemFlags[i], ITEM_COMBO)) {
                sb.append('f').append(i).append('=').append(getOption(i)).append("\r\n");
            }
        }
        return sb.toString();
    }

    /** 提交表单; 记下输入 (不含密码) */
    public void submitForm() {
        for (int i = 0; ConfigStore.loaded && i < itemCount; i++) {
            remember(i);
        }
        // 0x10000 marks a page request, as in openPage; "submit=1" separates a submit from a ctrl
        // refresh.
        sendRequest(0x10000 | pageKey, getFormParams() + "submit=1\r\n", true);
    }

    /** 控制定时器到时: 把表单连同改动的项发给服务器, 服务器回填其余项 */
    public void onCtrlTimer(int index) {
        // Ignored if the page left form mode before the timer fired.
        if (pageMode == 4) {
            sendRequest(0x10000 | pageKey, getFormParams() + "ctrl=" + index + "\r\n", false);
        }
    }

    /** 表单页按键: 上下换项, 左右换选项, 确定键提交 (输入框点按后用键盘输入) */
    protected boolean handleParamKey(int keyCode) {
        if (pageMode != 4 || itemCount == 0) {
            return false;
        }
        // selectedIndex must lie within 0..itemCount-1.
        int i = selectedIndex;
        int f = itemFlags[i];
        if (keyCode == Config.keyUp || keyCode == Config.keyDown) {
            int step = keyCode == Config.keyUp ? -1 : 1;
            // No wrap-around: focus stays put when no enabled item lies in that direction.
            for (int j = i + step; j >= 0 && j < itemCount; j += step) {
                if (hasBits(itemFlags[j], ITEM_ENABLED)) {
                    selectedIndex = (byte) j;
                    break;
                }
            }
            ensureVisible(selectedIndex);
        } else if ((keyCode == Config.keyLeft || keyCode == Config.keyRight) && hasBits(f, ITEM_COMBO)) {
            int options = 0;
            // Options are the newlines after the label, less one for a trailing newline. Example:
            // "类型\nA\nB" and "类型\nA\nB\n" both give 2.
            for (int k = itemTexts[i].indexOf('\n'); k >= 0; k = itemTexts[i].indexOf('\n', k + 1)) {
                options++;
            }
            if (itemTexts[i].endsWith("\n")) {
                options--;
            }
            int s = itemStates[i] + (keyCode == Config.keyLeft ? -1 : 1);
            // Wraps: left from option 1 goes to the last, right past the last goes to 1.
            itemStates[i] = (char) (s < 1 ? options : s > options ? 1 : s);
            if (hasBits(f, ITEM_AUTO_SUBMIT)) {
                HexinMidlet.SetCtrlTimer((byte) i);
            }
        } else if (keyCode == Config.keyFire) {
            submitForm();
        } else {
            return false;
        }
        repaint();
        return true;
    }

    /** 键盘输入的内容写回当前项 */
    public void commitInput() {
        if (itemTexts != null && selectedIndex < itemCount) {
            setFieldValue(selectedIndex, inputText.toString());
        }
    }

    /** 记下当前项的输入 (userinfo) */
    public void saveInputToItem() {
        remember(selectedIndex);
    }

    private void remember(int i) {
        // Password fields are never stored. The label is the key, so equal labels in different
        // forms share one value.
        if (hasBits(itemFlags[i], ITEM_EDIT) && !hasBits(itemFlags[i], ITEM_PASSWORD)) {
            Settings.getInstance().put(fieldLabel(itemTexts[i]), getFieldValue(itemTexts[i]));
        }
    }

    /** 由 itemRects 算出各项的位置和内容高度 */
    public void refreshLayout() {
        // itemTypes refers to the same array as itemFlags, not a copy.
        itemTypes = itemFlags;
        itemBounds = new int[itemCount][4];
        contentHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            for (int k = 0; k < 4; k++) {
                itemBounds[i][k] = itemRects[i][k];
            }
            // contentHeight is the lowest item's bottom plus 2.
            contentHeight = Math.max(contentHeight, itemBounds[i][1] + itemBounds[i][3] + 2);
        }
        // Made once, sized from the font height at that time (fontHeight 16 gives 10x16). Only its
        // width is used, for the combo arrows.
        if (arrowImage == null) {
            int h = Config.fontHeight;
            arrowImage = Image.createImage(h / 2 + 2, h);
        }
        pageFlags |= 1;
        repaint();
    }

    /** 滚动到能看见第 index 项 */
    public void ensureVisible(int index) {
        int top = Config.titleBarHeight();
        int bottom = Config.getClientBottom();
        if (itemBounds == null || index < 0 || index >= itemCount) {
            return;
        }
        // Scrolling up leaves 2 px below the title; scrolling down leaves 2 px above the bottom.
        // The offset never goes below 0.
        if (itemBounds[index][1] - scrollOffset < top) {
            scrollOffset = itemBounds[index][1] - top - 2;
        } else if (itemBounds[index][1] + itemBounds[index][3] - scrollOffset > bottom) {
            scrollOffset = itemBounds[index][1] + itemBounds[index][3] - bottom + 2;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    /** 画表单: 输入框 (标签, 值, 单位), 下拉框 (两侧箭头), 文字 */
    protected void paintForm(Graphics g) {
        StyleTheme t = Config.theme;
        int top = Config.titleBarHeight();
        // Clipped to the client area so scrolled items cannot draw over the title or soft keys;
        // the full clip is restored before the title is drawn.
        g.setClip(0, top, Config.screenWidth, Config.getClientBottom() - top);
        Font font = g.getFont();
        for (int i = 0; i < itemCount; i++) {
            int x = itemBounds[i][0], y = itemBounds[i][1] - scrollOffset, w = itemBounds[i][2], h = itemBounds[i][3];
            boolean focus = i == selectedIndex;
            String text = itemTexts[i];
            int ty = y + (h - Config.fontHeight) / 2;
            if (hasBits(itemFlags[i], ITEM_EDIT)) {
                String label = fieldLabel(text) + ":";
                int b = text.indexOf('\n', text.indexOf('\n') + 1);
                String unit = b < 0 ? "" : text.substring(b + 1).trim();
                String value = getFieldValue(text);
                if (hasBits(itemFlags[i], ITEM_PASSWORD)) {
                    // At most 16 mask characters, whatever the value length.
                    value = "****************".substring(0, Math.min(16, value.length()));
                }
                // The label takes its width plus 2 and the unit, if any, its width plus 2; the
                // edit box fills the rest.
                int lw = font.stringWidth(label) + 2, uw = unit.length() > 0 ? font.stringWidth(unit) + 2 : 0;
                g.setColor(t.getEditLabelColor());
                g.drawString(label, x, ty, Graphics.TOP | Graphics.LEFT);
                g.setColor(!hasBits(itemFlags[i], ITEM_ENABLED) ? (focus ? t.getEditReadonlyBgFocus() : t.getEditReadonlyBg())
                        : focus ? t.getEditBgFocusColor() : t.getEditBgColor());
                g.fillRect(x + lw, y, w - lw - uw, h);
                g.setColor(focus ? t.getEditBoardFocusColor() : t.getEditBoardColor());
                g.drawRect(x + lw, y, w - lw - uw, h);
                g.setColor(t.getEditFontColor());
                g.drawString(value, x + lw + 2, ty, Graphics.TOP | Graphics.LEFT);
                g.setColor(t.getEditUnitColor());
                g.drawString(unit, x + w, ty, Graphics.TOP | Graphics.RIGHT);
            } else if (hasBits(itemFlags[i], ITEM_COMBO)) {
                int aw = arrowImage.getWidth();
                g.setColor(focus ? t.getComboxFontBgFocusColor() : t.getComboxFontBgColor());
                g.fillRect(x, y, w, h);
                g.setColor(t.getComboxBoardColor());
                g.drawRect(x, y, w, h);
                g.setColor(t.getComboxTriangle());
                g.fillTriangle(x + 2, y + h / 2, x + aw - 1, y + 2, x + aw - 1, y + h - 2);
                g.fillTriangle(x + w - 2, y + h / 2, x + w - aw + 1, y + 2, x + w - aw + 1, y + h - 2);
                g.setColor(focus ? t.getComboxFontFocusColor() : t.getComboxFontColor());
                g.drawString(fieldLabel(text) + ": " + getOption(i), x + aw + 2, ty, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(t.getStaticFontColor());
                int line = 0;
                // a <= length lets a trailing newline draw an empty last line; the line spacing
                // matches the heights from buildForm.
                for (int a = 0; a <= text.length(); line++) {
                    int b = text.indexOf('\n', a);
                    b = b < 0 ? text.length() : b;
                    g.drawString(text.substring(a, b), x, y + 1 + line * (Config.fontHeight + 1), Graphics.TOP | Graphics.LEFT);
                    a = b + 1;
                }
            }
        }
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        drawTitle(g, pageTitle);
    }

    /** 系统菜单里的自动填充开关 */
    public void toggleAutoFill() {
        ConfigStore.enabled = !ConfigStore.enabled;
        ConfigStore.updateAutoFillLabel();
        Settings.getInstance().put("autofill", ConfigStore.enabled ? "1" : "0");
        showMessage("系统提示", Config.elements[Config.menuItems.length - 1 + Config.itemOffset].text);
    }

    /** 系统菜单功能键 (Config.menuElements 中 0x800FFE1..0x800FFEE 的低16位) */
    public static final char KEY_EXIT = '\uffe1', KEY_CLEAR_EXIT = '\uffe2', KEY_HOTLINE = '\uffe3',
            KEY_HELP = '\uffe5', KEY_ABOUT = '\uffe6', KEY_SYSTEM = '\uffe8', KEY_SERVER = '\uffea', KEY_RETURN = '\uffed',
            KEY_REINIT = '\uffee';
    /** 客服热线 */
    public static String hotline = "95105885";
    public static int blinkTicks;
    public static int[] cancelButtonRect = new int[4];
    public static boolean inRealtimeRequest;
    public static String waitingText = "正在请求数据...";
    public static boolean showTitleBar = true;
    public static boolean useSharedCursor;
    public static boolean redQSignal, redGSignal;
    /**
     * 64 slots: slot 0 holds negative ids, others 1 + id % 63. Example: ids 7 and 70 both map to
     * slot 8 and evict each other.
     */
    private static Image[] images = new Image[64];
    private static int[] imageIds = new int[64]; // 各槽中图标的 id

    protected Display display;
    /** 当前页面在 Config.elements 中的下标 */
    public char pageKey = (char) HexinMidlet.PGID_MAIN;
    public int currentPage = HexinMidlet.PGID_MAIN;
    /** 已发出请求、等待应答的页面 ('\uffff' 无); 打开新页面时等待中显示提示 */
    public char requestKey = '\uffff';
    protected boolean waiting, opening;
    /** 等待应答的请求的包序号 */
    public int requestPackage = -1;
    /** 页面所示证券的代码 (应答的 StockData.code); 证券页面的请求带上它 (code=) */
    public String stockCode;
    public int pageType, pageMode, pageFlags = 1, levelMode, headerFlag, lastRecordType, newsTabIndex;
    public byte uiMode;
    /** 返回用的页面历史 */
    protected char[] history = new char[32];
    protected int historySize;
    /** 服务器分页: 当前页, 总页数 */
    public int pageIndex, pageCount;
    public String pageTitle = "";
    /** 打开证券页面时来源列表的代码与行 */
    protected String[] rowCodes;
    protected int rowIndex;
    public String message, messageTitle;
    public Element formula = new Element(0);
    public boolean menuVisible, helpVisible, pieChartShown, tradeTableShown, inGrailPopup, dialogShown;
    public MenuPanel optionsMenu;

    public ListSelectorScreen mainPage;
    public ListCtrl listScreen;
    public TextArea scrollScreen;
    public boolean paidLocked;

    // 页面、表单与图表共用的状态
    public int[] bodyBounds = new int[4], rowBounds = new int[4], toastBounds = new int[4];
    public Image bufferImage, bufferImage2, arrowImage;
    public IndicatorChart mainChart, subChart, selectedElement;
    public int selectedTech = 1, fullScreen, formStyle, focusIndex, itemCount;
    public int[] itemFlags, itemTypes, inputRange = new int[2];
    public int[][] itemBounds;
    public char[][] itemRects;
    public char[] itemStates;
    public Image[] itemImages;
    public String[] itemTexts;
    public GestureArea formPanel, parentCanvas, exemplarArea;
    public CheckListPanel footerDialog, landminePanel, textPopup, exemplarBox;
    public ScrollBar scrollBar;
    public boolean hasScrollBar, readOnly, landmineMode, textPopupOpen, tapPending, dragMode, useCommands,
            layoutDirty, showLevel2, switchByButton, keyMapEnabled = true, extendedBars,
            leftAxisFixed, rightAxisFixed, flagPending, flagShown, pendingSelect, exitPending, cannotHandle,
            keyRepeatAllowed, hasCommandMenu = true, inputLocked, paramEditMode;
    public int scrollOffset, contentHeight, primaryId = -1, secondaryId = -1, sectionId, dialogId;
    public long focusStamp, currentStamp;
    public byte selectedIndex;
    public char inputMode, confirmKey, pendingChar = '\uffff', targetKey;
    public StringBuffer inputText = new StringBuffer();
    public String chartTitle = "", overlayText;

    public PageCanvas(Display display) {
        setFullScreenMode(true);
        initScreen(display);
    }

    // ==================== 页面树 ====================

    public final char getCurrentIndex() {
        return pageKey;
    }

    public final Element getCurrentItem() {
        return Config.elements != null && pageKey < Config.elements.length ? Config.elements[pageKey] : null;
    }

    /** 页面(向服务器请求)还是本地菜单 */
    public static boolean isPage(Element e) {
        return e != null && (e.flags & 0x10000) != 0;
    }

    public final boolean hasBits(int value, int mask) {
        return (value & mask) != 0;
    }

    /** 执行菜单/页面键: 系统功能, 打开菜单或向服务器请求页面 */
    public void handleKeyCommand(char key, boolean force) {
        switch (key) {
        case KEY_EXIT:
            display.setCurrent(new KeyCommand(this, display, this, "退出", "确定退出程序吗?", '\uffef').getForm());
            return;
        case '\uffef':
            HexinMidlet.GetMidlet().exit();
            return;
        case KEY_CLEAR_EXIT:
            display.setCurrent(new ExitDialog(display, this, "清除数据并退出", "将删除本机保存的全部数据并退出程序, 确定吗?").getForm());
            return;
        case KEY_HOTLINE:
            new DialThread(this, hotline).start();
            return;
        case KEY_HELP:
        case KEY_ABOUT:
            display.setCurrent(new ReturnCommand(this, key == KEY_HELP ? "帮助" : "关于",
                    key == KEY_HELP ? "上下键移动, 确定键打开, 左软键为选项菜单, 右软键返回。" : Config.appName + "\n客服热线: " + hotline));
            return;
        case KEY_RETURN:
            handleBackKey(Config.keyBack);
            return;
        case KEY_SYSTEM:
            Config.showSystemSetting(display, this);
            return;
        case KEY_SERVER:
            Config.showServerSetting(display, this);
            return;
        case KEY_AUTO_FILL:
            toggleAutoFill();
            return;
        case KEY_REINIT:
            if (HexinMidlet.isShowMain) { // 系统菜单的重新登录: 在启动画面上重新连接、登录; 登录后收到菜单树 (showMain) 再到这里回主页
                HexinMidlet.isShowMain = false;
                HexinMidlet.GetMidlet().startMIDlet();
                return;
            }
            historySize = 0;
            message = null;
            menuVisible = false;
            openPage((char) HexinMidlet.PGID_MAIN, true);
            return;
        }
        if (Config.elements == null || key >= Config.elements.length) {
            return;
        }
        Element e = Config.elements[key];
        // Local items with flag 0x8000000 and low 16 bits at or above 0xFFE0 are system function
        // keys and are dispatched again through the switch.
        if (!isPage(e) && (e.flags & 0x8000000) != 0 && (e.flags & 0xFFFF) >= 0xFFE0) {
            handleKeyCommand((char) (e.flags & 0xFFFF), force);
            return;
        }
        // Reopening the current page adds no history entry.
        if (key != pageKey) {
            if (historySize == history.length) {
                System.arraycopy(history, 1, history, 0, --historySize);
            }
            history[historySize++] = pageKey;
        }
        openPage(key, force);
    }

    /** 切换到页面 key; 服务器页面在未请求过时发出请求 */
    protected void openPage(char key, boolean force) {
        Element e = Config.elements[key];
        // answering is true when this page's own request is outstanding, as when handlePacket
        // opens it for an arriving reply; then no new request is sent.
        boolean answering = key == requestKey;
        pageKey = key;
        currentPage = key;
        pageType = e.flags & 0x60000;
        pageTitle = e.alt != null && e.alt.length() > 0 ? e.alt : e.text;
        // dialogId changes only for server pages whose depth has either low bit set; otherwise the
        // old value is kept.
        dialogId = isPage(e) && (e.depth & 3) != 0 ? key : dialogId;
        tradeTableShown = e.id == PAGE_TRADES;
        pieChartShown = false;
        menuVisible = false;
        primaryId = -1;
        // The last local kind-3 child becomes primaryId, the root of the options menu.
        for (int i = 0; isPage(e) && i < e.getCharCount(); i++) {
            if (!isPage(Config.elements[e.chars[i]]) && Config.elements[e.chars[i]].isKind3()) {
                primaryId = e.chars[i];
            }
        }
        secondaryId = Config.optionsGroup;
        Config.elements[Config.optionsGroup + 1].text = historySize > 0 ? "返回" : "退出";
        if (!isPage(e)) {
            pageMode = 0;
            showMenuPage(e);
        } else if (!answering) {
            // A new page starts at server page 0, so the request carries no "page=" line.
            pageIndex = 0;
            opening = true;
            sendRequest(0x10000 | key, null, force);
        }
        pageFlags |= 1;
        repaint();
    }

    /** 本地菜单页: 子项列成图标格 (主菜单) 或列表 */
    protected void showMenuPage(Element e) {
        int n = e.getCharCount();
        String[][] rows = new String[n][1];
        int[] icons = new int[n];
        for (int i = 0; i < n; i++) {
            rows[i][0] = Config.elements[e.chars[i]].text;
            icons[i] = e.chars[i];
        }
        ListCtrl list = createList(0, 0, Config.screenWidth, Config.getClientBottom());
        list.setTitle(pageTitle);
        list.setHeaderShown(false);
        list.setData(rows, null);
        if (pageKey == HexinMidlet.PGID_MAIN) {
            list.setIconIds(icons);
            list.enableGrid(true, this);
        }
        setList(list);
    }

    private void setList(ListCtrl list) {
        listScreen = list;
        // mainPage is cleared for lists that are not ListSelectorScreen, so the next
        // createMainPage builds a new panel.
        mainPage = list instanceof ListSelectorScreen ? (ListSelectorScreen) list : null;
        list.setCanvas(this);
        scrollScreen = null;
    }

    /** 返回上一页; 没有上一页时询问退出 */
    protected boolean handleBackKey(int key) {
        // Back closes in this order: menu, message, history, then the exit prompt.
        if (menuVisible) {
            menuVisible = false;
        } else if (message != null) {
            message = null;
        } else if (historySize > 0) {
            // Clearing requestKey makes openPage treat the history page as not answering, so it is
            // requested again even if it matches the last pending key.
            requestKey = '\uffff';
            openPage(history[--historySize], false);
        } else {
            handleKeyCommand(KEY_EXIT, true);
        }
        afterAction(0);
        repaint();
        return true;
    }

    /** 列表/菜单第 index 项被选中 */
    public boolean onMenuItemSelected(short index) {
        Element e = getCurrentItem();
        if (e == null) {
            return false;
        }
        if (!isPage(e)) {
            if (index >= 0 && index < e.getCharCount()) {
                handleKeyCommand(e.chars[index], true);
                return true;
            }
            return false;
        }
        String code = rowCode(index);
        if (code != null && e.getCharCount() > 0) {
            // 列表行: 打开该股票的页面 (页面的第一个子页面); 记下整列代码供上一只/下一只
            rowCodes = new String[listScreen.getRowCount()];
            for (int i = 0; i < rowCodes.length; i++) {
                rowCodes[i] = rowCode(i);
            }
            rowIndex = index;
            // The stock opens in this page's first child.
            dialogId = e.chars[0];
            openStock(code);
            return true;
        }
        return false;
    }

    /** 打开来源列表中的证券代码 code */
    private void openStock(String code) {
        opening = true;
        showDialog(0x20000 | dialogId, "hotkey=" + code + "\r\ntp=stock\r\n", true);
    }

    /** 上一只/下一只: 来源列表中前后一行的证券 (循环) */
    private void nextStock(int delta) {
        if (rowCodes != null && rowCodes.length > 0) {
            // Wraps around. Example: 5 rows, row 0, delta -1 gives row 4.
            rowIndex = (rowIndex + delta + rowCodes.length) % rowCodes.length;
            openStock(rowCodes[rowIndex]);
        }
    }


    /** 列表第 row 行的证券代码 ("代码"列, 否则第一列) */
    protected final String rowCode(int row) {
        if (listScreen == null || row < 0 || row >= listScreen.getRowCount()) {
            return null;
        }
        String[] headers = listScreen.getHeaders();
        int col = 0;
        // The last column titled "代码" wins; without one, column 0 is used.
        for (int i = 0; headers != null && i < headers.length; i++) {
            if ("代码".equals(headers[i])) {
                col = i;
            }
        }
        return listScreen.getValues()[row][col];
    }

    // ==================== 请求与应答 ====================

    /** 组请求包并发送: id = 请求类型|页面下标, params = "key=value\r\n" 参数 */
    public void sendRequest(int id, String params, boolean force) {
        // The low 16 bits are the page key; the higher bits are the request type.
        char key = (char) (id & 0xFFFF);
        requestKey = key;
        StringBuffer sb = new StringBuffer();
        String header = getHeaderText();
        String footer = getFooterText();
        if (header != null && header.length() > 0) sb.append(header).append("\r\n");
        // Params get a trailing CRLF unless they already end in '\n'.
        if (params != null) sb.append(params).append(params.endsWith("\n") ? "" : "\r\n");
        // "page=" is sent only on page requests past the first page.
        if ((id & 0x10000) != 0 && pageIndex > 0) sb.append("page=").append(pageIndex).append("\r\n");
        if (stockCode != null && Config.elements != null && key < Config.elements.length
                && (Config.elements[key].depth & 3) != 0) sb.append("code=").append(stockCode).append("\r\n");
        if (footer != null) sb.append(footer);
        // The waiting overlay shows only for requests flagged by opening (new page, page turn,
        // stock). Form submits and ctrl refreshes stay silent. The flag is consumed here.
        waiting = opening;
        opening = false;
        // requestKey is set before this call and waiting is settled above it, so a reply that
        // arrives before SendRequest returns already finds both.
        synchronized (this) { // the answer may come before SendRequest returns: dispatchPage waits for the package id
            requestPackage = HexinMidlet.GetMidlet().SendRequest(id, sb.toString());
        }
        repaint();
    }

    public void showPage(int n) {
        pageMode = n;
        pageFlags |= 1;
        repaint();
    }

    public void showDialog(int id, String params, boolean force) {
        sendRequest(id, params, force);
    }

    /** 服务器应答交给页面: 表格 -> 列表页, 带正文 -> 文本页 */
    public void handlePacket(int recordType, char key, DataTable record) {
        lastRecordType = recordType;
        // A reply for another page switches to it first. requestKey is set so openPage sees that
        // page as answering and sends no second request.
        if (key != pageKey && Config.elements != null && key < Config.elements.length) {
            requestKey = key;
            handleKeyCommand(key, false);
        }
        // Only kind 1 (StockData) is shown; other kinds just clear the pending key.
        if (record.getKind() != 1) {
            requestKey = '\uffff';
            return;
        }
        StockData data = (StockData) record;
        pageIndex = data.currPage;
        pageCount = data.totalCount;
        paidLocked = false;
        // Form is checked first, then text, then list. formula.text is cleared so it is not shown
        // again.
        if (buildForm(data)) {
            formula.text = null;
        } else if (formula.text != null) {
            pageMode = 2;
            // The arguments are top, left, bottom, right.
            TextArea text = createTextPanel(0, 0, Config.getClientBottom(), Config.screenWidth);
            text.setTitle(data.title2 != null ? data.title2 : pageTitle);
            text.appendText(formula.text);
            text.setCanvas(this);
            scrollScreen = text;
            formula.text = null;
        } else {
            pageMode = 0;
            ListCtrl list = createMainPage(Config.screenWidth, Config.getClientBottom(), data);
            list.setTitle(data.title2 != null ? data.title2 : pageTitle);
            if (data.getTitles() != null) {
                list.setHeaders(data.getTitles());
            }
            list.setFixedFirstCol(true);
            list.setData(data.textCells != null ? data.textCells : new String[0][0], colors(data));
            setList(list);
        }
        requestKey = '\uffff';
        repaint();
    }

    private static int[][] colors(DataTable data) {
        if (data.precisions == null) {
            return null;
        }
        int[][] c = new int[data.precisions.length][];
        for (int r = 0; r < c.length; r++) {
            c[r] = new int[data.precisions[r].length];
            for (int i = 0; i < c[r].length; i++) {
                // The low 4 bits always index within the 16-entry table.
                c[r][i] = colorTable[data.precisions[r][i] & 15];
            }
        }
        return c;
    }

    public final boolean hasNextPage() {
        return pageIndex + 1 < pageCount;
    }

    public final boolean hasPreviousPage() {
        return pageIndex > 0;
    }

    /** 服务器翻页 */
    public final void requestPage(int delta) {
        int p = pageIndex + delta;
        // Out-of-range pages are ignored.
        if (p >= 0 && p < pageCount) {
            pageIndex = p;
            opening = true;
            sendRequest(0x10000 | pageKey, null, true);
        }
    }

    public final boolean canWrapToTop() {
        return !hasNextPage();
    }

    public final char getCaptionStyle() {
        return '\0';
    }

    // ==================== 按键 ====================

    protected void keyPressed(int keyCode) {
        if (message != null) {
            message = null;
            repaint();
            return;
        }
        // With the left soft key mapped to fire, the check below sends both keys to handleBackKey
        // in this state.
        if (inRealtimeRequest && keyCode == Config.leftSoftKey) {
            keyCode = Config.keyFire; // 代码键盘打开时左软键是"确定"
        }
        if (handleMenuKey(keyCode)) {
            return;
        }
        if (keyCode == Config.keyGrail && HexinMidlet.hasGrailInfo) {
            // 大盘信息: 打开最新的一条
            HexinMidlet.currentGrailItem = HexinMidlet.itemCount;
            HexinMidlet.hasNewGrailInfo = false;
            selectGrail();
            return;
        }
        if (keyCode == Config.keyBack || keyCode == Config.rightSoftKey || inRealtimeRequest && keyCode == Config.keyFire) {
            handleBackKey(keyCode);
            return;
        }
        if (menuVisible && optionsMenu != null) {
            optionsMenu.handleKey(keyCode);
            // Fire or select closes the menu and runs the chosen id; a negative id does nothing.
            if (keyCode == Config.keyFire || keyCode == Config.keySelect) {
                menuVisible = false;
                int id = optionsMenu.getSelectedId();
                if (id >= 0) {
                    handleKeyCommand((char) id, true);
                }
            }
            repaint();
            return;
        }
        handleKey(keyCode);
    }

    /** 正文按键: 交给列表或文本; 列表到顶/底时向服务器翻页 */
    public void handleKey(int keyCode) {
        if (pageMode == 4 && handleParamKey(keyCode)) {
            return;
        }
        boolean done = false;
        if (pageMode == 0 && listScreen != null) {
            // Page keys go to the server only when another page exists; otherwise the list gets
            // them.
            if (keyCode == Config.keyPageDown && hasNextPage()) {
                requestPage(1);
                return;
            } else if (keyCode == Config.keyPageUp && hasPreviousPage()) {
                requestPage(-1);
                return;
            }
            done = listScreen.handleKey(keyCode);
        } else if (pageMode == 2 && scrollScreen != null) {
            done = scrollScreen.handleKey(keyCode);
        }
        if (done) {
            repaint();
        }
    }

    /** 左软键: 选项菜单 */
    protected boolean handleMenuKey(int keyCode) {
        // Ignored when pageFlags bit 2 is set or the text page is paid-locked.
        if (keyCode != Config.leftSoftKey || hasBits(pageFlags, 2) || pageMode == 2 && paidLocked) {
            return false;
        }
        if (menuVisible) {
            menuVisible = false;
        } else {
            int root = primaryId >= 0 ? primaryId : Config.systemMenu;
            // With neither an options root nor a system menu, the key is left unhandled.
            if (root < 0) {
                return false;
            }
            optionsMenu = new MenuPanel(this, Config.elements, root);
            menuVisible = true;
        }
        repaint();
        return true;
    }

    protected int resolveKeyType(int keyCode) {
        return getGameAction(keyCode);
    }

    public void moveUp() {
        nextStock(-1);
    }

    public void moveDown() {
        nextStock(1);
    }

    public void pressKey(int keyCode) {
        keyPressed(keyCode);
    }

    public void sendKeyCode(int code) {
        sendRequest(0x20000 | pageKey, "key=" + code + "\r\n", true);
    }

    public void commandAction(Command c, Displayable d) {
        // BACK commands act as the back key; all others open the options menu.
        keyPressed(c.getCommandType() == Command.BACK ? Config.keyBack : Config.leftSoftKey);
    }

    // ==================== 绘制 ====================

    public void paint(Graphics g) {
        // Layout is rebuilt when the canvas size changes.
        if (Config.checkSizeChanged(getWidth(), getHeight())) {
            Config.initScreen(this);
        }
        g.setFont(Config.getFont());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawBackground(g);
        drawContent(g);
        if (Marquee.enabled && Marquee.getInstance() != null) {
            Marquee.getInstance().paint(g);
        }
        if (menuVisible && optionsMenu != null) {
            optionsMenu.paint(g);
        }
        // Soft keys are hidden on a paid-locked text page; the left label is blank while pageFlags
        // bit 2 is set.
        if (pageMode != 2 || !paidLocked) {
            drawSoftKeys(g, hasBits(pageFlags, 2) ? "" : "选项", historySize > 0 ? "返回" : "退出");
        }
        drawWaiting(g, waiting && requestKey != '\uffff');
        if (message != null) {
            drawOverlay(g, messageTitle + ": " + message);
        }
    }

    protected void drawBackground(Graphics g) {
    }

    public void drawContent(Graphics g) {
        if (pageMode == 0 && listScreen != null) {
            listScreen.paint(g);
        } else if (pageMode == 2 && scrollScreen != null) {
            scrollScreen.paint(g);
        } else if (pageMode == 4 && itemBounds != null) {
            paintForm(g);
        } else {
            drawTitle(g, pageTitle);
        }
    }

    public static void drawTitle(Graphics g, String title) {
        // A false flag skips one title draw and then resets to true.
        if (!showTitleBar) {
            showTitleBar = true;
            return;
        }
        int h = Config.titleBarHeight();
        g.setColor(Config.theme.getTitleBgColor());
        g.fillRect(0, 0, Config.screenWidth, h);
        g.setColor(Config.theme.getTitleFontColor());
        if (title != null) {
            g.drawString(title, Config.screenWidth / 2, (h - Config.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        // While new information is pending the marker disappears during the off half of each
        // blink.
        if (HexinMidlet.hasGrailInfo && !(HexinMidlet.hasNewGrailInfo && Config.blinkState)) {
            // 大盘信息的标记 (点这里或按键6打开), 有新的一条时闪烁
            g.setColor(Config.noteColor);
            g.fillRect(4, h / 4, 12, h / 2);
        }
    }

    public static void drawSoftKeys(Graphics g, String left, String right) {
        int h = Config.getBarHeight();
        int y = Config.screenHeight - h;
        g.setColor(0x202020);
        g.fillRect(0, y, Config.screenWidth, h);
        g.setColor(0xFFFFFF);
        if (left != null) g.drawString(left, 2, y + (h - Config.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
        if (right != null) g.drawString(right, Config.screenWidth - 2, y + (h - Config.fontHeight) / 2, Graphics.TOP | Graphics.RIGHT);
    }

    /** 软键栏上等宽的一排按钮 (如测速的 确定/测速/取消), pressed 非 0 时第 selected 个按下; StockScreen 画它 */
    public void drawTabs(Graphics g, String[] labels, int selected, int pressed) {
    }

    public static void drawOverlay(Graphics g, Object text) {
        if (text == null) {
            return;
        }
        Vector lines = new Vector();
        // 4/5 of screen width with 4 px padding. Example: 240 px gives a 192 px box and 184 px of
        // text.
        int w = Config.screenWidth * 4 / 5;
        int n = splitLines(Config.getFont(), w - 8, text.toString(), lines);
        int h = n * (Config.fontHeight + 1) + 8;
        int x = (Config.screenWidth - w) / 2, y = (Config.screenHeight - h) / 2;
        g.setColor(0x404040);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, h);
        for (int i = 0; i < n; i++) {
            g.drawString((String) lines.elementAt(i), x + 4, y + 4 + i * (Config.fontHeight + 1), Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawMainButton(Graphics g) {
        int h = Config.getBarHeight();
        // The middle third of the soft-key bar.
        cancelButtonRect[0] = Config.screenWidth / 3;
        cancelButtonRect[1] = Config.screenHeight - h;
        cancelButtonRect[2] = Config.screenWidth / 3;
        cancelButtonRect[3] = h;
        g.setColor(0x404040);
        g.fillRect(cancelButtonRect[0], cancelButtonRect[1], cancelButtonRect[2], cancelButtonRect[3]);
        g.setColor(0xFFFFFF);
        g.drawString("取消", Config.screenWidth / 2, cancelButtonRect[1] + 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void drawWaiting(Graphics g, boolean show) {
        if (show) {
            drawOverlay(g, waitingText);
        }
    }

    public void drawToolbar(Graphics g, String left, String right) {
        drawSoftKeys(g, left != null ? left : "选项", right != null ? right : "返回");
    }

    /** 权限提示框 */
    public void drawExemplar(Graphics g) {
        if (exemplarBox != null) {
            exemplarBox.draw(g);
        }
    }

    /**
     * 服务器的权限提示 (HexinMidlet 已记下 permissinPageType, reqPageID): 左软键或确定键订购, 右软键或返回键关闭;
     * 文本页的正文作样张 (订购/取消), 上下键翻页
     */
    public void showExemplar(String title, String text) {
        exemplarBox = new CheckListPanel(this, KlineCanvas.dialogBounds(), new String[] { "订购", "取消" }, title, text);
        // Only a text page is locked; other pages just show the box.
        paidLocked = pageMode == 2 && scrollScreen != null;
        if (paidLocked) {
            scrollScreen.expand(true);
        }
        exemplarArea = parentCanvas = paidLocked ? scrollScreen : null;
        HexinMidlet.receiveExemplarData = true;
        repaint();
    }

    /** 图标 (/icon<id>.png), 没有时为空白 */
    public static Image getImage(int id) {
        int slot = id < 0 ? 0 : 1 + id % (images.length - 1);
        if (images[slot] == null || imageIds[slot] != id) {
            imageIds[slot] = id;
            try {
                // A missing resource yields a 32x32 grey placeholder. It is cached under the id,
                // so loading is not retried until the slot is taken by another id.
                images[slot] = Image.createImage("/icon" + id + ".png");
            } catch (Exception e) {
                images[slot] = Image.createImage(32, 32);
                Graphics g = images[slot].getGraphics();
                g.setColor(0xd4d4d4);
                g.fillRect(0, 0, 31, 31);
                g.setColor(0x808080);
                g.drawRect(0, 0, 31, 31);
            }
        }
        return images[slot];
    }

    public void loadImages(IntStack ids) {
        for (int i = 0; i < ids.size(); i++) {
            getImage(ids.get(i));
        }
    }

    // ==================== 提示信息 ====================

    public void showMessage(String title, String text) {
        messageTitle = title;
        message = text;
        repaint();
    }

    // ==================== 供各页面覆盖的方法 ====================

    public DataTable createPageData() {
        return new StockData();
    }

    public ListCtrl createList(int x, int y, int w, int h) {
        return new ListSelectorScreen(x, y, w, h);
    }

    /** 文本页的正文 (上, 左, 下, 右) */
    public TextArea createTextPanel(int top, int left, int bottom, int right) {
        return new TextArea(top, left, bottom, right);
    }

    protected String getHeaderText() {
        return null;
    }

    protected String getFooterText() {
        return null;
    }

    public void initScreen(Display display) {
        this.display = display;
        Config.initScreen(this);
    }

    public void afterAction(int action) {
        repaint();
    }

    public void afterInputAction(int action, char key, String name, String value) {
    }

    public void onKeyEvent(int action, char key, Element item) {
    }

    public void clearInput() {
        inputText.setLength(0);
        inputRange[0] = inputRange[1] = 0;
    }

    /** "标签: 值" 中的值 */
    public String getFieldValue(String text) {
        int i = text.indexOf('\n');
        int j = i < 0 ? -1 : text.indexOf('\n', i + 1);
        // Example: "数量\n100\n股" gives "100"; text without a newline is returned whole.
        return i < 0 ? text : j < 0 ? text.substring(i + 1).trim() : text.substring(i + 1, j).trim();
    }

    public GestureArea createPanel(Element e) {
        return null;
    }

    /** 点了要编辑的输入项: 它原来的值作为键盘输入前的内容 (确定后与新值比较, 改了才自动提交) */
    public void layoutItem(int type, String text, int x, int y, int w, int h) {
        clearInput();
        inputText.append(getFieldValue(text));
        inputRange[1] = inputText.length();
    }

    public void updateFocus() {
    }

    public void selectGrail() {
    }

    public CheckListPanel getExemplarBox() {
        return exemplarBox;
    }

    /** 主画面不在前台 (表单、对话框或别的程序在前); 买卖队列的定时刷新 (unnamed.RefreshTask) 此时停止 */
    public static boolean isUiHidden() {
        return HexinMidlet.GetUI() == null || !HexinMidlet.GetUI().isShown();
    }

    private java.util.Timer animTimer;

    /** 等待动画: 每半秒重画当前屏幕 (测速时) */
    public void setTimer() {
        // Any earlier timer is cancelled so only one runs. It repaints whichever Canvas is current
        // every 500 ms.
        cancelTimer();
        animTimer = new java.util.Timer();
        animTimer.schedule(new java.util.TimerTask() {
            public void run() {
                blinkTicks++;
                Displayable d = display == null ? null : display.getCurrent();
                if (d instanceof javax.microedition.lcdui.Canvas) {
                    ((javax.microedition.lcdui.Canvas) d).repaint();
                }
            }
        }, 500, 500);
    }

    public void cancelTimer() {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
    }
}
