package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public class Config {

    /** 屏幕尺寸、字体高度、汉字宽度，由 initScreen 取自画布 */
    public static int screenWidth = 176;
    public static int screenHeight = 176;
    public static int fontHeight;
    public static int charWidth;
    public static int scrollBarWidth = 6;
    /** 文本横向滚动步长 */
    public static int scrollStep;
    /** 底部软键栏高度 */
    public static int barHeight;
    public static boolean touchScreen;
    /** 触摸屏上用系统 Command 代替画出的软键 (istouchsystemmenu) */
    public static boolean touchSystemMenu;
    /** 横屏；横屏且软键在侧边时菜单以 altBottom 为底 */
    public static boolean landscape;
    public static boolean hasSoftKeys;
    public static int altBottom;
    /** 图表全屏 */
    public static boolean fullScreen;
    /** 文本页标题栏 logo 与中间图片 (uiMode 1) */
    public static boolean showLogo;
    public static boolean showCenterImage;
    public static String logoImagePath = "/logo.png";
    public static String centerImagePath = "/logo.png";
    public static int titleBgColor = 0x07132e;
    /** 颜色方案 (style 存储) */
    public static StyleTheme theme = new StyleTheme();
    /** NumberUtil.saveAll 保存的用户名与菜单项 */
    public static String profileName = "";
    public static Element[] savedItems;

    /** 按键码 (MIDP 通用键码，软键为 -6/-7) */
    public static int keyUp = -1, keyDown = -2, keyLeft = -3, keyRight = -4;
    public static int keySelect = -5, keyFire = -5;
    public static int keyUp2 = Canvas.KEY_NUM2, keyDown2 = Canvas.KEY_NUM8;
    public static int keySelect2 = Canvas.KEY_NUM5;
    public static int keyBack = -8, keyBackAlt = -11;
    public static int leftSoftKey = -6, rightSoftKey = -7;
    public static int keyPageUp = Canvas.KEY_NUM1, keyPageDown = Canvas.KEY_NUM3;
    /** 关于页上显示诊断信息的键 */
    public static int refreshKey = Canvas.KEY_POUND;
    /** 切换屏幕键 (iskeychangescreen / keychangescreen)，翻盖合上/打开键 (keyshut / keyopen) */
    public static boolean keyChangeScreen;
    public static int changeScreenKey;
    public static int shutKey;
    public static int openKey;

    /** logoinfo 中的启动配置 (SplashCanvas.loadConfig) */
    public static String appName = "";
    public static String splashTitle = "";
    public static boolean showSplashTip = true;
    public static int splashTipColor = 0xffffff;
    public static boolean showSplashLogo = true;
    public static String splashLogoPath = "/splashlogo.png";
    public static int exitTipBgColor;
    public static boolean showBrandLogo = true;
    public static String exitTipLogoPath = "/splashlogo.png";
    public static boolean showCenterLogo;
    public static String centerLogoPath = "/logo.png";
    public static String updateInfo = "";
    public static String updateInfo2 = "";
    /** 检测升级无需退出 */
    public static boolean updateNoExit;
    public static int netServerState;
    public static boolean showDisclaimer;
    public static String disclaimerContent = "";
    public static boolean showServer = true;
    public static String networkConfirmContent = "";
    public static boolean hasNetworkMenu;
    public static String marqueeText = "";
    public static String statServer = "";
    public static boolean showSpeed;
    public static String passport = "";
    public static int speedPosition;
    public static boolean addTitleLogo = true;
    public static String titleLogoName = "";
    public static int titleLogoAlign;
    public static boolean textLogoFirst;
    public static boolean showTime;
    public static boolean firstConnFail;
    public static boolean exitFlash;
    public static boolean autoNextAddress;
    public static String techListStr = "";
    public static String techTitle = "";
    public static String techStr = "";
    public static boolean pauseCancel;
    public static boolean pauseConnect;
    public static boolean fetchImei;
    public static boolean fetchImsi;
    public static boolean turnEnabled;
    public static boolean accountFix;
    public static boolean drawHello;
    /** 系统菜单的子项下标 */
    public static char[] mainMenuKeys;
    public static char[][] boxKeys = new char[2][];
    public static char[][] listKeys = new char[2][];

    /** 经代理联网 */
    public static boolean useProxy;
    static ProxyManager proxyManager = new ProxyManager();

    private static Font font;

    public static Font getFont() {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        return font;
    }

    /** 从画布取屏幕尺寸、字体和触摸能力 */
    public static void initScreen(Canvas canvas) {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        fontHeight = getFont().getHeight();
        // This overwrites the default of 14, so lineHeight is only right after initScreen has run.
        // For example, a 12-pixel font gives 14.
        lineHeight = fontHeight + 2;
        // Widths are measured with one CJK ideograph, because menu and page text is Chinese and
        // such characters share one width.
        charWidth = getFont().charWidth('\u56fd');
        barHeight = fontHeight + 4;
        touchScreen = canvas.hasPointerEvents();
        // A square screen counts as portrait.
        landscape = screenWidth > screenHeight;
    }

    /** 画布尺寸与记下的不同时记下新尺寸，返回 true */
    public static boolean checkSizeChanged(int width, int height) {
        // Only the two sizes are updated here. Font heights and landscape stay as they were, so a
        // caller that needs a full relayout calls initScreen.
        if (width == screenWidth && height == screenHeight) {
            return false;
        }
        screenWidth = width;
        screenHeight = height;
        return true;
    }

    public static int getBarHeight() {
        return barHeight;
    }

    public static int titleBarHeight() {
        return fontHeight + 4;
    }

    /** 标题栏与软键栏之间的高度 */
    public static int getContentHeight() {
        // With a 176-pixel screen and a 12-pixel font, this is 176 - 16 - 16 = 144. barHeight is 0
        // until initScreen runs.
        return screenHeight - titleBarHeight() - getBarHeight();
    }

    /** 启动画面顶部标题的高度，没有标题时为 0 */
    public static int getTopHeight() {
        return splashTitle == null || splashTitle.length() == 0 ? 0 : titleBarHeight();
    }

    /** 软键栏之上另留的高度: 显示跑马灯时是它那一栏 */
    public static int getBottomOffset() {
        // Index 3 of loadBounds is the marquee row's height, which equals the soft-key bar height.
        // A new array is built on each call.
        return Marquee.enabled && Marquee.getInstance() != null ? loadBounds()[3] : 0;
    }

    public static boolean isChangeScreenKey(int keyCode) {
        return keyChangeScreen && keyCode == changeScreenKey;
    }

    /** "true" 或 "1" */
    public static boolean parseBoolean(String s) {
        // The match is case-sensitive, and null gives false.
        return "true".equals(s) || "1".equals(s);
    }

    /** 选中的服务器序号（address 的 connectfirst） */
    public static int serverIndex = 0;
    /** 下载到的 address 文件存入记录存储 */
    public static boolean storeAddress = true;
    /** 启动画面上的联网方式设置关闭后执行 */
    static final NetworkReset resetAction = new NetworkReset();

    public static void showNetworkSetting(Display display, Displayable splash) {
        new ResetAction(display, splash).show();
    }

    public static void showServerSetting(Display display, Displayable splash) {
        if (HexinMidlet.isConnected) { // 已连接：先显示"正在更新服务器地址列表"，address（版本0）到达后显示列表
            new FlagDialog(display, splash, true).show();
            // requestResources sets this back to true at the next login.
            storeAddress = false; // 这份列表只用来显示：存储里的列表 (连接前选的服务器) 不被它覆盖
            HexinMidlet.GetMidlet().SendRequest(HexinMidlet.REQ_RESOURCE, FileListCache.getInstance().getResourceInfo("address"));
            return;
        }
        new PlainDialog(display, splash).show();
    }

    public static void showSystemSetting(Display display, Displayable splash) {
        new SettingNotice(display, splash).show();
    }

    /** 运营商：0 未选，1 移动，2 电信，3 联通 */
    public static int getCarrier() {
        return AppState.networkType;
    }

    public static void setCarrier(int carrier) {
        AppState.networkType = carrier;
    }

    /** 接入方式：0 net，2 http，3 wap，4 wifi */
    public static int getNetType() {
        return NetConfig.netType;
    }

    public static void setNetType(int type) {
        NetConfig.netType = type;
    }

    /** 保存运营商和接入方式 */
    public static void save() {
        Settings.getInstance().put("carrier", "" + getCarrier());
        Settings.getInstance().put("nettype", "" + getNetType());
    }

    /** 重新连接前：运营商和接入方式取保存的设置，重读服务器地址表 */
    public static void resetState() {
        // This makes sure the settings are loaded before the static Settings.get calls below.
        Settings.getInstance();
        // A missing or non-numeric setting becomes 0 through parseInt.
        setCarrier(parseInt(Settings.get("carrier")));
        setNetType(parseInt(Settings.get("nettype")));
        onAddressUpdated();
    }

    /** 读 address 存储（没有时用程序自带的），填入 AppState.config，返回其文本 */
    public static String getAddressList() {
        byte[] data = PacketBuffer.loadFromStore("address");
        // It returns null when the store is absent or cannot be decoded. In both cases the
        // previous config table is kept, because clearing happens only after decoding succeeds.
        if (data == null) {
            return null;
        }
        String text;
        try {
            text = new String(NumberUtil.xorBytes(data), "UTF-8");
        } catch (Exception e) {
            return null;
        }
        AppState.config.clear();
        int start = 0;
        while (start < text.length()) {
            // Lines are split on '\n'. A trailing '\r' is removed by the trim below.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            int eq = line.indexOf('=');
            // eq > 0 skips lines with no '=' or with an empty key. A later duplicate key
            // overwrites an earlier one.
            if (eq > 0) {
                AppState.config.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            }
            // This steps past the newline. A trailing newline ends the loop without an empty extra
            // line.
            start = end + 1;
        }
        return text;
    }

    /** address 存储更新后：重读服务器地址表，从首选服务器开始连接 */
    public static void onAddressUpdated() {
        getAddressList();
        // The return value is ignored. A missing addcount or connectfirst yields 0, and if the
        // reload failed, the old table's values are used.
        NetworkSession.serverCount = parseInt((String) AppState.config.get("addcount"));
        serverIndex = parseInt((String) AppState.config.get("connectfirst"));
        onServerChanged();
    }

    /** 选了另一台服务器：下次连接从它开始 */
    public static void onServerChanged() {
        // The offset must be set before reset so that the reset session starts at the chosen
        // server.
        NetworkSession.serverOffset = serverIndex;
        NetworkSession.reset();
    }

    public static int parseInt(String s) {
        try {
            // Null, blank or malformed input all give 0, so callers cannot tell "0" from missing.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 跑马灯闪烁的相位 (Marquee 每两拍翻转) 与左侧小 logo 的边长 */
    public static boolean blinkState;
    public static int logoSize = 11;
    /** ConfigStore 在系统菜单项 menuItems 之后加"委托下单数量自动填充", 其下标接在根的子项 menuKeys 之后;
     *  显示的树 displayItems 中菜单项从 itemOffset 起 */
    public static Element[] menuItems, displayItems;
    public static char[] menuKeys;
    public static int itemOffset;

    /** 代码输入: 个股/基金页上打开键盘的按钮 (文字, 是否隐藏), 键盘带 600/601/000/300/002 键, 键盘顶上另有标题行;
     *  表单里 id 100 的页面不能改焦点项 */
    public static String stockInfoLabel = "个股", fundInfoLabel = "基金";
    public static boolean hideInfoButton, symbolInput = true, showInputTitle, restrictEdit;

    /** 跑马灯所在的一栏: 软键栏之上 */
    public static int[] loadBounds() {
        int h = getBarHeight();
        // With screenHeight 176 and a 16-pixel bar, this gives y = 144, height 16, just above the
        // soft-key bar.
        return new int[] { 0, screenHeight - 2 * h, screenWidth, h };
    }

    /** 系统菜单 (elements 中 systemMenu 起) 末尾加上自动填充开关, 开关状态记在 userinfo */
    public static void addAutoFill() {
        // ConfigStore.applyAutoFill works on menuItems and menuKeys. Those are pointed at the live
        // tree first, and its result is copied back into elements and the system menu root
        // afterwards.
        menuItems = displayItems = elements;
        menuKeys = elements[systemMenu].chars;
        itemOffset = 0;
        ConfigStore.applyAutoFill();
        elements = displayItems = menuItems;
        elements[systemMenu].chars = menuKeys;
        ConfigStore.loaded = true;
        ConfigStore.enabled = "1".equals(Settings.getInstance().get("autofill"));
        ConfigStore.updateAutoFillLabel();
    }

    /** ConfigStore 改过的配置 (%key%value...) 记在 userinfo */
    public static void applyChanges() {
        Settings.getInstance().put("config", ConfigStore.rawConfig);
    }

    /** 一行文字占的高度 (字高加行距) */
    public static int lineHeight = 14;
    /** 图表页: 切换副图指标、放大、缩小的键 */
    public static int KEY_SWITCH = Canvas.KEY_NUM0, KEY_ZOOM_IN = Canvas.KEY_NUM1, KEY_ZOOM_OUT = Canvas.KEY_NUM3;
    /** 分时页顶行为 "新 涨 %" 一行 */
    public static int trendHeaderStyle = 1;
    /** 全屏时右侧工具图标的宽度 */
    public static int iconWidth = 20;
    /** 弹出框: 标题栏里有关闭按钮, 新样式按钮 */
    public static boolean popWinCloseBtnInTitleEnable = true, popWinNewStyle = false;
    /** 图表里的文字间距与信息框边距 */
    public static final Metrics metrics = new Metrics();
    private static Font smallFont;

    /** 图表坐标与数值用的小字体 */
    public static Font smallFont() {
        if (smallFont == null) {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        return smallFont;
    }

    public static final class Metrics {
        /** 行与行之间可重叠的高度 */
        public int lineGap() {
            return 2;
        }

        public int boxPadHeight() {
            return 4;
        }

        public int boxPadWidth() {
            return 4;
        }
    }

    /** 页面/菜单树: 下标即页面键; 服务器发来的树之后接系统菜单 menuElements */
    public static Element[] elements;
    /** SplashCanvas.loadConfig 建立的系统菜单 (根 + 0x800FFE1..0x800FFEE 功能项) */
    public static Element[] menuElements;
    /** 系统菜单根在 elements 中的下标 (-1 无); 软键栏 "系统/返回" 组的下标 */
    public static int systemMenu = -1, optionsGroup = -1;
    private static final String[] SYSTEM_LABELS = { "退出", "清除数据并退出", "客服热线", "保存指标参数", "帮助", "关于",
            "指标参数设置", "系统设置", "", "服务器设置", "", "", "", "重新登录" };

    /** 收到服务器的树: 其后接软键栏的 "系统/返回" 组、返回项和系统菜单; 系统功能项补上名称, 系统菜单根的子项为全部功能项 */
    public static void setElements(Element[] tree) {
        // When no system menu was built, a single empty root stands in, so systemMenu always
        // indexes a real element.
        Element[] menu = menuElements != null ? menuElements : new Element[] { new Element(0x1800000, "", "", null) };
        // The layout is [server tree][options group][return item][system menu...]. For example, a
        // tree of 10 gives optionsGroup 10, the return item 11 and systemMenu 12. Indices are
        // stored as char, so the total must stay below 65536.
        int base = tree.length + 2;
        elements = new Element[base + menu.length];
        System.arraycopy(tree, 0, elements, 0, tree.length);
        systemMenu = base;
        optionsGroup = tree.length;
        elements[optionsGroup] = new Element(0x1800000, "", "", new char[] { (char) systemMenu, (char) (optionsGroup + 1) });
        elements[optionsGroup + 1] = new Element(0x8000000 | PageCanvas.KEY_RETURN, "返回", "", null);
        char[] items = new char[menu.length];
        int n = 0;
        for (int i = 0; i < menu.length; i++) {
            // Copies are stored so that filling in labels or children never changes menuElements,
            // which is reused on the next login.
            Element e = menu[i].copy();
            elements[base + i] = e;
            int code = e.flags & 0xFFFF;
            // Function codes run from 0xFFE1 and index SYSTEM_LABELS. Codes whose label is empty
            // get no name and are not listed under the root.
            if ((e.flags & 0x8000000) != 0 && code >= 0xFFE1 && code - 0xFFE1 < SYSTEM_LABELS.length
                    && SYSTEM_LABELS[code - 0xFFE1].length() > 0) {
                if (e.text == null || e.text.length() == 0) {
                    e.text = SYSTEM_LABELS[code - 0xFFE1];
                }
                // These two codes get a name but are left out of the root's children.
                if (code != 0xFFE4 && code != 0xFFE7) {
                    items[n++] = (char) (base + i);
                }
            }
        }
        Element root = elements[systemMenu];
        // A root that already has children keeps them, and only a childless root gets the
        // collected list.
        if (root.getCharCount() == 0) {
            root.chars = new char[n];
            System.arraycopy(items, 0, root.chars, 0, n);
        }
        if (root.text == null || root.text.length() == 0) {
            root.text = "系统";
        }
    }

    /** 热键先回主页再打开目标页; 请求头带 TEXT_COUNT/KLINE_COUNT; /hotkey.xml 热键生效 */
    public static boolean returnToMainFirst = true, sendCountsInHeader = true, hotkeysEnabled = true;
    /** 指标参数表单: 菜单树末尾另有菜单项, 表单样式, 参数名前缀 */
    public static boolean hasExtraMenu = false;
    public static int defaultFormStyle = 0;
    public static String paramLabel = "参数";

    /** 主界面: 触摸操作打开 (StockScreen.initScreen 打开), 打开大盘信息的键, 软键栏窄的高度, 附注/Level-2 按钮颜色 */
    public static boolean touchEnabled;
    public static int keyGrail = Canvas.KEY_NUM6, smallBarHeight = 12, noteColor = 0xffcc00, l2Color = 0x00ccff;

    /** 隐藏的诊断信息 */
    public static String getInfoText() {
        return "屏幕 " + screenWidth + "x" + screenHeight + "\n服务器 " + NetworkSession.address + ":" + NetworkSession.port;
    }

    /** 左右滑动切换的页面组 (记录存储 hdinfo) */
    public static byte[] loadHdData() {
        return PacketBuffer.loadFromStore("hdinfo");
    }

    // 列表、图标格与软键对话框
    /** 列表默认按页翻 (不用滚动条) */
    public static boolean defaultPaging = false;
    /** 表格行间距, 右侧触发越界滚动的宽度, 图标格表头高度 */
    public static int lineSpacing = 1, edgeZone = 12, headerHeight = 0;
    /** 列表背景图缩放到列表大小 */
    public static boolean scaleBackground = false;
    /** 图标格的自定义标题 (列下标, 文字); 没有时用表格里的文字 */
    public static int[] customCaptionIndex = {};
    public static String[] customCaptions = {};
    /** 表格图例色块的宽与高 */
    public static int itemWidth = 8, itemHeight = 8;
    /** 其他厂商的左右软键码; 软键对话框不用全屏 */
    public static int leftSoftKeyAlt = -21, rightSoftKeyAlt = -22;
    public static boolean noFullScreen = false;

    public static Font getCaptionFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static boolean hasCustomCaptions() {
        return customCaptions.length > 0;
    }

    public static int getCustomCaptionCount() {
        return customCaptions.length;
    }

    public static int getCustomCaptionIndex(int i) {
        return customCaptionIndex[i];
    }

    public static String getCustomCaption(int i) {
        return customCaptions[i];
    }

    /** 页面正文区之底: 软键栏 (显示跑马灯时跑马灯) 之上 */
    public static int getClientBottom() {
        return screenHeight - getBarHeight() - getBottomOffset();
    }

    /** 节点 id 为 nodeId 的页面下标 (标签对应的页面键), 没有时 -1 */
    public static int pageIndexOf(int nodeId) {
        // If elements is null, the result is -1. The first matching index wins.
        for (int i = 0; elements != null && i < elements.length; i++) {
            if (elements[i] != null && elements[i].id == nodeId) {
                return i;
            }
        }
        return -1;
    }

    public static int maxStoreLen = 60000;  // 每个记录存储最多存放的字节数
    public static int maxRecordLen = 8000;  // 每条记录最多存放的字节数
}
