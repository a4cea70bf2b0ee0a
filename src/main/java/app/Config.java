package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class Config {

    // ============ 屏幕、字体、按键、启动画面 (issue 2) ============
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
    public static int keySelect = -5, keyFire = -5, fireKey = -5;
    public static int keyUp2 = Canvas.KEY_NUM2, keyDown2 = Canvas.KEY_NUM8;
    public static int keySelect2 = Canvas.KEY_NUM5, keySelectAlt = Canvas.KEY_NUM5;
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
        charWidth = getFont().charWidth('\u56fd');
        barHeight = fontHeight + 4;
        touchScreen = canvas.hasPointerEvents();
        landscape = screenWidth > screenHeight;
    }

    /** 画布尺寸与记下的不同时记下新尺寸，返回 true */
    public static boolean checkSizeChanged(int width, int height) {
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

    public static int getSoftKeyHeight() {
        return barHeight;
    }

    public static int titleBarHeight() {
        return fontHeight + 4;
    }

    /** 标题栏与软键栏之间的高度 */
    public static int getContentHeight() {
        return screenHeight - titleBarHeight() - getBarHeight();
    }

    /** 启动画面顶部标题的高度，没有标题时为 0 */
    public static int getTopHeight() {
        return splashTitle == null || splashTitle.length() == 0 ? 0 : titleBarHeight();
    }

    /** 文本页底部另留的高度 */
    public static int getBottomOffset() {
        return 0;
    }

    public static boolean isChangeScreenKey(int keyCode) {
        return keyChangeScreen && keyCode == changeScreenKey;
    }

    /** "true" 或 "1" */
    public static boolean parseBoolean(String s) {
        return "true".equals(s) || "1".equals(s);
    }

    // ==================== 记录存储分块（net） ====================
    public static int maxStoreLen = 60000;  // 每个记录存储最多存放的字节数
    public static int maxRecordLen = 8000;  // 每条记录最多存放的字节数

    // ============ panels (issue 7): 标签页 ============
    /** 标签页元素 id 对应的页面键 */
    public static int keyCodeForId(int id) {
        return pageIndexOf(id);
    }
}
