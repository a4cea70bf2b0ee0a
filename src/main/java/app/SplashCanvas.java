/*
 * Paints the startup screens and handles their input, choosing among three layouts: a text-logo
 * screen until setReady is called, then either a centred-image splash or, when the "isgreat"
 * setting is on, a loading screen with animated dots. loadConfig must run first, because it reads
 * the "logoinfo" record into this class's static fields and Config and builds the popup menu and
 * menuIds that the fire key reads. showStatus sets the state code and forces a synchronous
 * repaint; buildTipLines turns that code, the network type and the connection flags into the
 * status text in currentText. Keys, pointer taps and system commands all go through keyPressed,
 * which opens or closes the menu and text view, exits, or retries the connection.
 */
package app;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 闪屏画布
 * <p/>
 * 负责启动画面、加载提示、退出画面以及启动菜单的显示和按键处理。
 */
public final class SplashCanvas
        extends BaseCanvas
        implements CommandListener {
    /**
     * Status tip for connecting states when Config.getNetType() is 0 or 4; buildTipLines picks it,
     * and the "sockettip" tag replaces it.
     */
    private static String socketTip = "";
    /**
     * Status tip for connecting states when the network type is 2; the "httptip" tag replaces it.
     */
    private static String httpTip = "正在尝试http联网...";
    /**
     * Status tip for connecting states on any network type other than 0, 2 and 4; the "waptip" tag
     * replaces it.
     */
    private static String wapTip = "";
    /**
     * While connectFailed is set, this tip replaces the connecting text when
     * NetworkSession.serverCount is above 1.
     */
    private static String multiServerTip = "";
    /**
     * While connectFailed is set, this tip replaces the connecting text when there is at most one
     * server.
     */
    private static String singleServerTip = "";
    /**
     * Fallback tip for state codes that buildTipLines does not list; it is also the starting value
     * of currentText.
     */
    private static String unusedTip = "";
    /**
     * Tip for state 4, the network check.
     */
    private static String checkingNetworkTip = "正在检测可用网络\r\n请耐心等待...";
    /**
     * 闪屏提示信息
     */
    private static String splashTip = "";
    /**
     * Shown on the splash and loading screens while exiting, and used as the tip for state 11; the
     * "exitsplashtip" tag replaces it.
     */
    private static String exitSplashTip = "";
    /**
     * Tip for state -1, the network failure; read from the "netfild" tag.
     */
    private static String netFailTip = "";
    /**
     * Filled on the first paint with x 0, the y five text rows above the soft-key bar, half the
     * screen width, and the top of the bar.
     */
    private int[] positions = new int[4];
    /**
     * Shared result of buildTipLines; the drawing methods read it right after calling
     * buildTipLines, so the value always belongs to the latest call.
     */
    private static String currentText;
    static {
        // Starts from the fallback tip so currentText is not null before the first status is
        // shown.
        currentText = unusedTip;
    }
    /**
     * Menu labels in configured order, built by loadConfig from the fixed label table; parallel to
     * menuIds.
     */
    private static String[] menuLabels = null;
    /**
     * Index 0 holds the introduction, 1 the update line, 2 help and 3 about; loadConfig appends to
     * 0, 2 and 3, so each call adds its entries again.
     */
    private static String[] helpTexts = new String[4];
    /**
     * 当前画面显示状态，-1表示网络中断，4表示检测网络，11表示退出
     */
    private int state = 0;
    /**
     * 右下角的logo图片
     */
    private Image hexinLogo;

    /**
     * Cleared by the "showbutton" tag set to "false"; after that no bar or commands are shown, the
     * menu is never painted, and pointer and soft-key input is ignored.
     */
    private boolean buttonsEnabled = true;
    /**
     * 闪屏图片的资源名
     */
    private static String logoResource = "logo";
    /**
     * 背景颜色
     */
    private static int bgColor = 0x07132e;
    /**
     * 前景色
     */
    private static int fontColor = 0xffffff;
    /**
     * 退出提示信息的颜色
     */
    private static int exitTipColor = 0x0;
    /**
     * 升级软件下载地址
     */
    private static String updateUrl = "http://update.example";
    /**
     * Raw value of the "show_select_server" tag, kept as a string.
     */
    public static String selectServerFlag = "-1";

    /**
     * Raw value of the "msg_info" tag.
     */
    public static String msgInfo = "";

    /**
     * Greeting passed to drawTitle when Config.drawHello is set; drawTitle draws nothing for null
     * or empty text.
     */
    private String titleText = "";
    /**
     * Greeting colour, parsed from "hellocolor" as hex after its first two characters.
     */
    private int helloColor = 0xffffff;

    /**
     * True while the popup menu is open; the left soft key toggles it and the right soft key
     * closes it before anything else.
     */
    private boolean menuOpen = false;
    /**
     * True while the text view replaces the screen content; the right soft key closes it once the
     * menu is closed.
     */
    private boolean textOpen = false;
    /**
     * Set by showStatus; until then no status tip is drawn on the splash or loading screens.
     */
    private boolean infoShown = false;
    /**
     * Marks a failed connection: the left label becomes retry, the tip switches to a
     * server-failure tip, and the loading dots stop.
     */
    private boolean connectFailed = false;
    /**
     * Once set, the screens draw their exit text and keyPressed and the pointer press and release
     * handlers return at once.
     */
    private boolean exiting = false;
    /**
     * 初始化完成后为true
     */
    private boolean ready = false;
    /**
     * 是否保持文本视图打开
     */
    private boolean keepTextOpen = false;

    /**
     * Owning MIDlet; supplies the timer, the display, exit and the next-server connection.
     */
    private HexinMidlet midlet;

    /**
     * Delay in milliseconds for the one RefreshTask that paint schedules.
     */
    private int timerDelay = 3500;

    /**
     * Same object as midlet.m_pTimer, taken on the first paint; cancelling it cancels that shared
     * java.util.Timer.
     */
    private Timer timer;
    /**
     * Text-logo lines for the pre-ready screen, sized by "textlogocount"; missing or empty entries
     * are skipped when drawn but keep their row.
     */
    private String[] textLogos;
    /**
     * Text-logo lines used instead of textLogos while exiting.
     */
    private String[] exitTextLogos;
    /**
     * Popup menu, rebuilt each time loadConfig runs.
     */
    private MenuPanel menu = null;
    /**
     * Text view for the introduction, update, help and about texts; initTextView creates it on
     * first use and resizes it later.
     */
    private TextView textView = null;
    /**
     * Set while a tap is held on the left half of the drawn bar; drawBottomBar then fills that
     * half with the focus colour.
     */
    private boolean leftPressed = false;
    /**
     * Set while a tap is held on the right half of the drawn bar.
     */
    private boolean rightPressed = false;

    /**
     * Placeholder so the first updateCommands call has a command to remove; each call replaces it.
     */
    private Command leftCommand = null;
    /**
     * Placeholder for the right command; replaced in the same way.
     */
    private Command rightCommand = null;
    /**
     * 是否使用加载样式的启动画面
     */
    private boolean greatMode = false;
    /**
     * 启动画面是否闪烁
     */
    public static boolean logoFlash = false;
    /**
     * 启动画面是否全屏
     */
    public static boolean fullScreen = true;
    /**
     * 启动画面
     */
    private Image centerLogo = null;
    /**
     * 启动画面加载背景
     */
    private int loadBgColor = 0x000000;
    /**
     * 加载提示字符颜色
     */
    private int loadFontColor = 0x000000;
    /**
     * 加载图片Y坐标（百分比）
     */
    private int logoY = 0;
    /**
     * logo文本
     */
    private String[] logoTexts = null;
    /**
     * Number of animated dots on the loading tip; drawLoading cycles it through 1 to 6.
     */
    private int dotCount = 1;
    /**
     * Zero-based indexes into loadConfig's label table, one per menu row; keyPressed maps the menu
     * cursor through this array.
     */
    private int[] menuIds = null;
    /**
     * Raw value of the "showText" tag.
     */
    public String showText = "";

    /**
     * 名字：SplashCanvas
     * 说明：构造方法
     */
    public SplashCanvas(HexinMidlet midlet) {
        // Empty-labelled placeholders; updateCommands removes them before it adds labelled ones.
        leftCommand = new Command("", Command.OK, 1);
        rightCommand = new Command("", Command.CANCEL, 2);
        this.midlet = midlet;
        // helpTexts is static and loadConfig appends to it, so each new canvas empties it first.
        helpTexts[0] = "";
        // Uses the default address; loadConfig rebuilds this entry after it reads "update_url".
        helpTexts[1] = "软件下载地址 " + updateUrl;
        helpTexts[2] = "";
        helpTexts[3] = "";
    }

    /**
     * 名字：showStatus
     * 说明：显示状态
     */
    public final void showStatus(int newState) {
        // Later buildTipLines calls map this code to a tip: -2 and 1 to 3 are connecting, -1 is
        // failure, 4 is checking and 11 is exit.
        state = newState;
        infoShown = true;
        // serviceRepaints blocks until the queued paint has run, so the new status is on screen
        // when this returns; keyPressed relies on this before it exits.
        repaint();
        serviceRepaints();
    }

    /**
     * 名字：setReady
     * 说明：设置为初始化完成
     */
    public final void setReady(boolean newReady) {
        // Switches paint from the text-logo screen to the splash or loading screen.
        ready = true;
    }

    /**
     * 名字：loadLogo
     * 说明：获取启动画面的图片
     */
    private Image loadLogo() {
        // The image is cached; a failed load leaves it null, so the next call tries again.
        if (centerLogo == null) {
            try {
                String resourcePath = null;
                // An empty or null resource name falls back to "logo".
                if (logoResource != null && logoResource.length() > 0) {
                    resourcePath = logoResource;
                } else {
                    resourcePath = "logo";
                }

                // Any exception while reading or decoding the data is swallowed and leaves
                // centerLogo null, so drawSplash draws Config.appName instead.
                byte[] data = PacketBuffer.loadFromStore(resourcePath);
                centerLogo = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
            }
        }
        return centerLogo;
    }

    /**
     * 名字：setConnectFailed
     * 说明：是否连接失败
     */
    public final void setConnectFailed(boolean connectFailed) {
        this.connectFailed = connectFailed;
    }

    /**
     * 名字：setExiting
     * 说明：是否退出
     */
    public final void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    /**
     * 名字：stopTimer
     * 说明：定时器停止
     */
    public final void stopTimer() {
        // The timer is null before the first paint, so an early call does nothing.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 名字：drawSplash
     * 说明：画闪屏画面
     */
    private void drawSplash(Graphics gGut) {
        int clipWidth = getWidth();
        int clipHeight = getHeight();
        gGut.setFont(Config.getFont());
        // Line step is font height plus 2 pixels; tip lines add one more pixel.
        int fontDelta = gGut.getFont().getHeight() + 2;
        gGut.setColor(bgColor);
        // Clears the whole canvas, since each branch below draws only part of it.
        gGut.fillRect(0, 0, clipWidth, clipHeight);

        // The open text view replaces the logo and tips unless the canvas is exiting.
        if (!exiting && textOpen && textView != null) {
            this.textView.paint(gGut);
        } else {
            // Corner logo, drawn bottom-right just above the bar: with a 320 screen, 30 bar and
            // 40-pixel image its top is 320-30-40-1=249. A load failure prints a trace and the
            // load is tried again on every paint.
            if (Config.showSplashLogo) {
                int hxTop = 0;
                int hxWidth = 0;
                int hxHeight = 0;
                try {
                    if (hexinLogo == null) {
                        hexinLogo = Image.createImage(Config.splashLogoPath);
                    }
                    hxWidth = hexinLogo.getWidth();
                    hxHeight = hexinLogo.getHeight();
                    hxTop = Config.screenHeight - Config.getBarHeight() - hxHeight - 1;
                    gGut.drawImage(hexinLogo, Config.screenWidth - hxWidth, hxTop, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Default text position when no centre image can be loaded.
            int y = clipHeight / 2;
            // This local hides the field; loadLogo fills and returns the field.
            Image centerLogo = null;
            int logoTop = 0;

            if ((centerLogo = loadLogo()) != null) {
                // Centres the image vertically. The image is drawn VCENTER, so logoTop is its
                // midpoint, and the clamp keeps its top edge on screen: height 100 and image 80
                // give 10, raised to 40 so the image spans 0 to 80.
                logoTop = (clipHeight - centerLogo.getHeight()) / 2;

                if (logoTop < centerLogo.getHeight() / 2) {
                    logoTop = centerLogo.getHeight() / 2;
                }
                gGut.drawImage(centerLogo, clipWidth / 2, logoTop, Graphics.VCENTER | Graphics.HCENTER);
                // Tips start at the bottom edge of the image.
                y = logoTop + centerLogo.getHeight() / 2;
            } else {
                // Without an image, the app name is drawn in white at mid-height and tips start
                // one line lower.
                gGut.setColor(0xffffff);
                gGut.drawString(Config.appName, clipWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += fontDelta;
            }
            if (Config.drawHello) {
                // Greeting is centred across the screen, six font rows above the middle.
                drawTitle(gGut, titleText, (clipWidth - gGut.getFont().stringWidth(titleText)) / 2, Config.screenHeight / 2 - 6 * Config.fontHeight);
            }

            if (Config.showSplashTip) {
                // While exiting only the exit texts are drawn, and the early return skips the bar
                // and menu; in system-menu mode the command labels are still refreshed.
                if (exiting) {
                    gGut.setColor(exitTipColor);
                    gGut.drawString(splashTip, 20, y, Graphics.TOP | Graphics.LEFT);
                    gGut.drawString(exitSplashTip, 20, y + fontDelta + 1, Graphics.TOP | Graphics.LEFT);
                    if (buttonsEnabled && Config.touchScreen && Config.touchSystemMenu) {
                        updateCommands();
                    }
                    return;
                } else if (infoShown) {
                    // The splash tip comes first; wrapped status lines follow at 20 pixels from
                    // the left within screenWidth-40, one every fontDelta+1 pixels.
                    gGut.setColor(Config.splashTipColor);
                    gGut.drawString(splashTip, 20, y, Graphics.TOP | Graphics.LEFT);

                    y += fontDelta + 1;
                    Vector vec = buildTipLines(state);
                    PageCanvas.splitLines(gGut.getFont(), Config.screenWidth - 40, currentText, vec);
                    for (int k = 0; k < vec.size(); k++) {
                        gGut.drawString(vec.elementAt(k).toString(), 20, y + (fontDelta + 1) * k, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            if (!exiting) {
                if (infoShown) {
                    // When splash tips are turned off, the network-failure state -1 still shows
                    // its tip.
                    if (state == -1 && !Config.showSplashTip) {
                        gGut.setColor(Config.splashTipColor);
                        gGut.drawString(splashTip, 20, y, Graphics.TOP | Graphics.LEFT);

                        y += fontDelta + 1;
                        Vector vec = buildTipLines(state);
                        PageCanvas.splitLines(gGut.getFont(), Config.screenWidth - 40, currentText, vec);
                        for (int kk = 0; kk < vec.size(); kk++) {
                            gGut.drawString(vec.elementAt(kk).toString(), 20, y + (fontDelta + 1) * kk, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }
        // Skips the bar and menu while exiting; covers the text-view path, which the return above
        // does not reach.
        if (exiting) {
            if (buttonsEnabled && Config.touchScreen && Config.touchSystemMenu) {
                updateCommands();
            }
            return;
        }

        // Keypad devices, or touch devices without the system menu, get a drawn bar; otherwise
        // native commands carry the same labels.
        if (buttonsEnabled) {
            if (!Config.touchScreen || !Config.touchSystemMenu) {
                drawBottomBar(gGut);
            } else {
                updateCommands();
            }
        }
        // Painted last so the menu overlays everything else.
        if (menuOpen && buttonsEnabled && menu != null) {
            menu.paint(gGut);
        }
    }

    /**
     * 名字：drawTitle
     * 说明：画问候语
     * 参数：
     *       g：画笔对象
     *       str：字符串
     *       x：左上角横坐标
     *       y：左上角纵坐标
     */
    private void drawTitle(Graphics g, String str, int x, int y) {
        // Draws nothing for null or empty text or while exiting.
        if (null == str || str.equals("") || exiting) {
            return;
        }
        g.setColor(helloColor);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 名字：drawLoading
     * 说明：画加载画面，包括logo、logo文字和带动态点的提示信息
     */
    private void drawLoading(Graphics gGut) {
        // paint creates textView before any drawing, so it is non-null here.
        if (textOpen) {
            textView.paint(gGut);
        } else {
            if (Config.showSplashLogo) {
                int hxTop = 0;
                int hxWidth = 0;
                int hxHeight = 0;
                try {
                    if (hexinLogo == null) {
                        hexinLogo = Image.createImage(Config.splashLogoPath);
                    }
                    hxWidth = hexinLogo.getWidth();
                    hxHeight = hexinLogo.getHeight();
                    hxTop = Config.screenHeight - Config.getBarHeight() - hxHeight - 1;
                    gGut.drawImage(hexinLogo, Config.screenWidth - hxWidth, hxTop, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Image top is a percentage of the area between top and bar: height 320, top 20, bar
            // 30 give area 270, and logoY 25 gives 20+25*270/100=87.
            Image centerLogo = loadLogo();
            int imagHeight = getHeight() - Config.getTopHeight() - Config.getBarHeight();
            int logoHeight = Config.getTopHeight() + logoY * imagHeight / 100;
            //加背景
            gGut.setColor(loadBgColor);
            gGut.fillRect(0, 0, getWidth(), getHeight());
            //加logo
            if (centerLogo != null) {
                gGut.drawImage(centerLogo, getWidth() / 2, logoHeight, Graphics.TOP | Graphics.HCENTER);
            }
            gGut.setColor(loadBgColor);
            // Repaints the lower half of the area with the background, so that half holds only the
            // logo texts and the tip.
            gGut.fillRect(0, Config.getTopHeight() + imagHeight / 2, getWidth(), imagHeight / 2);
            gGut.setFont(Config.getFont());
            gGut.setColor(loadFontColor);
            // Logo texts start 10 pixels below the middle of the area.
            int logoTextHeight = Config.getTopHeight() + imagHeight / 2 + 10;
            //加logo的提示文字
            if (logoTexts != null) {
                Vector vec = new Vector();
                for (int i = 0; i < logoTexts.length; i++) {
                    int num = PageCanvas.splitLines(Config.getFont(), getWidth() - 10, logoTexts[i], vec);
                    for (int j = 0; j < num; j++) {
                        gGut.drawString((String) vec.elementAt(j), 5, logoTextHeight, Graphics.TOP | Graphics.LEFT);
                        logoTextHeight += Config.getFont().getHeight() + 2;
                        // Stops once the next line would come within two font rows of the bar,
                        // leaving room for the tip row.
                        if (logoTextHeight > getHeight() - Config.getBarHeight() - 1 - 2 * Config.getFont().getHeight()) {
                            break;
                        }
                    }
                    // Repeats the limit check to leave the outer loop as well.
                    if (logoTextHeight > getHeight() - Config.getBarHeight() - 1 - 2 * Config.getFont().getHeight()) {
                        break;
                    }
                }
            }
            // The tip row sits one font row plus one pixel above the bar.
            int startHeight = getHeight() - Config.getBarHeight() - Config.getFont().getHeight() - 1;

            if (exiting) {
                // Exit text is centred on the tip row; the early return skips the bar and menu.
                gGut.drawString(exitSplashTip, getWidth() / 2, startHeight, Graphics.TOP | Graphics.HCENTER);
                if (buttonsEnabled && Config.touchScreen && Config.touchSystemMenu) {
                    updateCommands();
                }
                return;
            } else {
                // Called only to refresh currentText; the wrapped lines it returns are not used
                // here.
                buildTipLines(state);
                if (infoShown && currentText != null) {
                    String msg = currentText;
                    int mSize = msg.length();
                    // Removes trailing periods so the animated dots take their place:
                    // "connecting..." becomes "connecting".
                    for (int j = msg.length() - 1; j >= 0; j--) {
                        String ch = msg.charAt(j) + "";
                        if (".".equals(ch)) {
                            mSize--;
                        } else {
                            break;
                        }
                    }
                    msg = msg.substring(0, mSize);
                    int str_Length = 0; //字符串长度
                    int num = 0; //动态.的个数
                    // Connecting states reserve room for seven dot widths; on failure no dots are
                    // drawn and no room is kept.
                    if (state == -2 || state == 1 || state == 2 || state == 3) {
                        num = 7;
                    }
                    if (connectFailed) {
                        num = 0; //连接失败时不显示动态.
                    }
                    // Text may use the width less a 10-pixel margin and the reserved dot room.
                    int max_Length = getWidth() - 10 - num * Config.getFont().charWidth('.'); //字符串最大长度
                    int i = 0;
                    for (; i < msg.length(); i++) {
                        str_Length += Config.getFont().charWidth(msg.charAt(i));
                        // On overflow at character i the text is cut to i-1 characters, dropping
                        // the overflowing one and the one before it; at index 0 or 1 it is left
                        // whole.
                        if (str_Length > max_Length) {
                            if (i > 1) {
                                msg = msg.substring(0, i - 1);
                            }
                            break;
                        }
                    }
                    if (num != 0) {
                        for (int j = 0; j < dotCount; j++) {
                            msg = msg + ".";
                        }
                    }
                    gGut.drawString(msg, 5, startHeight, Graphics.TOP | Graphics.LEFT);
                    // Advances on every paint, even with no dots shown, so the animation speed
                    // follows the repaint rate.
                    ++dotCount;
                    if (dotCount == 7) {
                        dotCount = 1;
                    }
                }
            }
        }
        if (buttonsEnabled) {
            if (!Config.touchScreen || !Config.touchSystemMenu) {
                drawBottomBar(gGut);
            } else {
                updateCommands();
            }
        }
        if (menuOpen && buttonsEnabled && menu != null) {
            menu.paint(gGut);
        }
    }

    /**
     * 名字：updateCommands
     * 说明：更新软键命令
     */
    private void updateCommands() {
        // Both old commands are removed before new ones are added, so each call leaves exactly one
        // left and one right command.
        if (null != leftCommand) {
            removeCommand(leftCommand);
        }
        if (null != rightCommand) {
            removeCommand(rightCommand);
        }
        // Left label is menu, or retry after a failed connection when no menu or text is open; the
        // right label is exit, or back while either is open, matching drawBottomBar.
        String contLeft = "菜单";
        if (connectFailed && !textOpen && !menuOpen) {
            contLeft = "重试";
        }
        String info = "退出";
        if (menuOpen) {
            info = "返回";
        } else if (textOpen) {
            info = "返回";
        }
        leftCommand = new Command(contLeft, Command.OK, 1);
        rightCommand = new Command(info, Command.CANCEL, 2);
        addCommand(leftCommand);
        addCommand(rightCommand);
        // Routes the new commands to commandAction.
        setCommandListener(this);
    }

    /**
     * 名字：buildTipLines
     * 说明：根据状态选择提示信息并分行
     * 参数：
     * int state  当前状态
     */
    private Vector buildTipLines(int state) {
        // Every branch reassigns currentText, so the proxy suffix added below does not pile up
        // across calls.
        switch (state) {
            // -2 and 1 to 3 are connecting states; their tip depends on the network type.
            case -2:
            case 1:
            case 2:
            case 3:
                switch (Config.getNetType()) {
                    case 0:
                    case 4:
                        currentText = socketTip;
                        break;
                    case 2:
                        currentText = httpTip;
                        break;
                    default:
                        currentText = wapTip;
                        break;
                }
                break;
            case -1:
                currentText = netFailTip;
                break;
            case 4:
                currentText = checkingNetworkTip;
                break;
            case 11:
                currentText = exitSplashTip;
                break;
            default:
                currentText = unusedTip;
                break;
        }
        // A failed connection overrides the tip for every state except exit (11) and network
        // failure (-1).
        if (connectFailed && (11 != state) && (-1 != state)) {
            currentText = NetworkSession.serverCount > 1 ? multiServerTip : singleServerTip;
        }

        // With a proxy, the name of the proxy being tried is appended while connecting.
        if (Config.useProxy && (-1 != state) && (11 != state) && !connectFailed) {
            currentText += "\n目前正在连接" + Config.proxyManager.getCurrentName() + "";
        }

        // Wraps the text to the screen width less 40 pixels, matching the 20-pixel margins used
        // when drawing.
        Vector vec = new Vector();
        PageCanvas.splitLines(Config.getFont(), Config.screenWidth - 40, currentText, vec);
        return vec;
    }

    /**
     * 名字：drawBottomBar
     * 说明：画底部左右软键栏
     */
    private void drawBottomBar(Graphics gGut) {
        gGut.setFont(Config.getFont());
        int heightTray = Config.getBarHeight();
        // The bar is the bottom getBarHeight() pixels of the screen.
        int topTray = Config.screenHeight - Config.getBarHeight();

        gGut.setColor(bgColor);
        // Clears the bar before drawing the two rounded buttons.
        gGut.fillRect(0, topTray, Config.screenWidth, heightTray);

        //四个角为圆角
        gGut.setColor(Config.theme.getButtonBoardColor());
        //左键
        gGut.fillRoundRect(0, topTray, Config.screenWidth / 2, heightTray, 8, 8);
        //右键
        gGut.fillRoundRect(Config.screenWidth / 2, topTray, Config.screenWidth / 2, heightTray, 8, 8);
        if (leftPressed) {
            gGut.setColor(Config.theme.getButtonBgFocusColor());
        } else {
            gGut.setColor(Config.theme.getButtonBgColor());
        }
        gGut.fillRoundRect(1, topTray + 1, Config.screenWidth / 2 - 2, heightTray - 2, 8, 8);
        if (rightPressed) {
            gGut.setColor(Config.theme.getButtonBgFocusColor());
        } else {
            gGut.setColor(Config.theme.getButtonBgColor());
        }
        gGut.fillRoundRect(Config.screenWidth / 2 + 1, topTray + 1, Config.screenWidth / 2 - 2, heightTray - 2, 8, 8);

        gGut.setColor(Config.theme.getButtonFontColor());
        // Labels follow the same rules as updateCommands; text is centred in each half and
        // vertically in the bar by (heightTray - fontHeight)/2.
        if (connectFailed && !textOpen && !menuOpen) {
            gGut.drawString("重试", Config.screenWidth / 4, topTray + (heightTray - Config.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            gGut.drawString("菜单", Config.screenWidth / 4, topTray + (heightTray - Config.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);//左下键的提示语
        }
        if (textOpen || menuOpen) {
            gGut.drawString("返回", Config.screenWidth - Config.screenWidth / 4, topTray + (heightTray - Config.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            gGut.drawString("退出", Config.screenWidth - Config.screenWidth / 4, topTray + (heightTray - Config.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 名字：drawMenuScreen
     * 说明：画文字logo画面
     */
    private void drawMenuScreen(Graphics gGut) {
        // Fills only the clip area, so a partial repaint redraws just that area.
        int clipLeft = gGut.getClipX();
        int clipTop = gGut.getClipY();
        int clipW = gGut.getClipWidth();
        int clipH = gGut.getClipHeight();
        gGut.setFont(Config.getFont());
        gGut.setColor(bgColor);
        gGut.fillRect(clipLeft, clipTop, clipW, clipH);
        if (textOpen && textView != null) {
            this.textView.paint(gGut);
        } else {
            // Same bottom-right corner logo as on the splash screen.
            if (Config.showSplashLogo) {
                int hxTop = 0;
                int hxWidth = 0;
                int hxHeight = 0;
                try {
                    if (hexinLogo == null) {
                        hexinLogo = Image.createImage(Config.splashLogoPath);
                    }
                    hxWidth = hexinLogo.getWidth();
                    hxHeight = hexinLogo.getHeight();
                    hxTop = Config.screenHeight - Config.getBarHeight() - hxHeight - 1;
                    gGut.drawImage(hexinLogo, Config.screenWidth - hxWidth, hxTop, Graphics.TOP | Graphics.LEFT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (Config.drawHello) {
                drawTitle(gGut, titleText, (clipW - gGut.getFont().stringWidth(titleText)) / 2, Config.screenHeight / 2 - 6 * Config.fontHeight);
            }
            gGut.setColor(fontColor);
            // Exit lines replace the normal lines while exiting.
            String[] allTextLogos = exiting ? exitTextLogos : textLogos;
            if (allTextLogos != null) {
                for (int i = 0; i < allTextLogos.length; i++) {
                    if (allTextLogos[i] != null && allTextLogos[i].length() > 0) {
                        // Row i is drawn at middle - 4 rows + 2i rows: with fontHeight 16 and
                        // height 320, rows sit at 96, 128, 160 and so on.
                        gGut.drawString(allTextLogos[i], Config.screenWidth / 2, Config.screenHeight / 2 - 4 * Config.fontHeight + i * 2 * Config.fontHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }

        // While exiting the bar and menu are skipped; in system-menu mode the labels are still
        // refreshed.
        if (exiting) {
            if (buttonsEnabled && Config.touchScreen && Config.touchSystemMenu) {
                updateCommands();
            }
            return;
        }

        if (buttonsEnabled) {
            if (!Config.touchScreen || !Config.touchSystemMenu) {
                drawBottomBar(gGut);
            } else {
                updateCommands();
            }
        }
        if (menuOpen && buttonsEnabled && menu != null) {
            menu.paint(gGut);
        }
    }

    /**
     * 名字：sizeChanged
     * 说明：画面尺寸改变时重新布局
     * 参数：
     * int changedW  改变后的宽度
     * int changedH  改变后的高度
     */
    protected final void sizeChanged(int changedW, int changedH) {
        // Passing false skips BaseCanvas.onShowChanged and only redoes the layout.
        super.sizeChanged(changedW, changedH);
        this.onShowChanged(false);
    }

    /**
     * 名字：onShowChanged
     * 说明：画面显示改变时重新布局
     */
    public final void onShowChanged(boolean isShowAtLast) {
        // Only a real show event is passed on to BaseCanvas.
        if (isShowAtLast) {
            super.onShowChanged(isShowAtLast);
        }
        // Reapplies the static full-screen flag, then recomputes screen metrics before laying out
        // the text view.
        super.setFullScreenMode(SplashCanvas.fullScreen);
        Config.initScreen(this);
        PageCanvas.resetInputTimer();

        initTextView();
        repaint();
    }

    /**
     * 名字：initTextView
     * 说明：创建或重新布局文本视图
     */
    private void initTextView() {
        // This value is one text row more than the content height, or the full screen height in
        // system-menu mode; it and Config.screenWidth are the last two constructor arguments.
        int width = Config.getContentHeight() + (Config.fontHeight + 1);
        if (Config.touchScreen && Config.touchSystemMenu) {
            width = Config.screenHeight;
        }
        // Scroll step is a 22nd of the screen width, for example 240/22=10.
        Config.scrollStep = Config.screenWidth / 22;
        if (textView == null) {
            textView = new TextView(0, 0, width, Config.screenWidth);
            this.textView.setCanvas(this);
            this.textView.setTitle("");
        } else {
            textView.setBounds(0, 0, width, Config.screenWidth);
            // After the new bounds, the current content is set again.
            this.textView.setContent(textView.getContent());
        }
    }

    /**
     * 名字：paint
     * 说明：启动画面
     * 参数：g画笔对象
     */
    protected final void paint(Graphics g) {
        // One-time setup guarded by the shared PageCanvas.showHelpFlag: metrics and input timer,
        // then positions, for example x 0, y 320-5*17-30=205 with fontHeight 16 and bar 30, x 160
        // and y 290 on a 320 by 320 screen.
        if (!PageCanvas.showHelpFlag) {
            Config.initScreen(this);
            PageCanvas.resetInputTimer();
            positions[0] = 0;
            positions[1] = Config.screenHeight - 5 * (Config.fontHeight + 1) - Config.getBarHeight();
            positions[2] = Config.screenWidth / 2;
            positions[3] = Config.screenHeight - Config.getBarHeight();

            PageCanvas.showHelpFlag = true;
        }
        // A size change found here triggers the same relayout as a show event.
        if (Config.checkSizeChanged(getWidth(), getHeight())) {
            onShowChanged(true);
        }

        // Ensures drawLoading and the key handlers have a text view.
        if (textView == null) {
            initTextView();
        }

        // timer is assigned only here, so one RefreshTask is scheduled per canvas, timerDelay
        // milliseconds after the first paint.
        if (timer == null) {
            this.timer = midlet.m_pTimer;
            this.timer.schedule(new RefreshTask(SplashCanvas.this), timerDelay);
        }
        // Before setReady the text-logo screen is shown; after it, the loading screen when
        // greatMode is on, else the image splash.
        if (ready) {
            if (greatMode) {
                drawLoading(g);
            } else {
                drawSplash(g);
            }
        } else {
            drawMenuScreen(g);
        }

        // Drawn after everything else, so the splash title stays on top.
        PageCanvas.drawSplashTitle(g, Config.splashTitle);
    }

    /**
     * 名字：keyPressed
     * 说明：键盘事件
     * 参数：keyCode键盘码
     */
    public final void keyPressed(int keyCode) {
        // Screen-change keys are checked before the exiting test, so they still work during exit.
        if (HexinMidlet.isTestChangeScreen(keyCode)) {
            return;
        }
        if (Config.isChangeScreenKey(keyCode)) {
            HexinMidlet.GetMidlet().setChangeScreen();
            return;
        }
        // All other keys are ignored while exiting or when buttons are off.
        if (exiting) {
            return;
        }

        if (!buttonsEnabled) {
            return;
        }

        // Right soft key closes the menu first, then the text view; only with both closed does it
        // exit.
        if (keyCode == Config.rightSoftKey) {
            if (menuOpen) {
                menuOpen = false;
            } else if (textOpen) {
                textOpen = false;
            } else {
                // The exit status is painted synchronously by showStatus before midlet.exit; the
                // return skips the final repaint.
                exiting = true;
                showStatus(11);
                midlet.exit();
                return;
            }
        } else if (keyCode == Config.leftSoftKey) {
            // After a failed connection the left key acts as fire; with menu and text closed, the
            // nested call reaches the retry branch below.
            if (connectFailed && !textOpen && !menuOpen) {
                keyPressed(Config.keyFire);
            } else {
                menuOpen = !menuOpen;
            }
        } else if (menuOpen && menu != null) {
            // Fire on the menu opens the text view with the text for the chosen row; rows without
            // text clear it and leave the view closed.
            if (keyCode == Config.keyFire) {
                menuOpen = false;
                textOpen = true;
                keepTextOpen = false;
                // The cursor indexes menuIds, which maps rows to the fixed table: 0 intro, 1
                // update, 2 network, 3 server, 4 system, 5 help, 6 about.
                int id = menu.getCursor();
                switch (menuIds[id]) {
                    case 0://软件介绍
                        textView.setContent(helpTexts[0]);
                        break;
                    case 1://软件更新
                        textView.setContent(helpTexts[1]);
                        break;
                    case 5://帮助
                        textView.setContent(helpTexts[2]);
                        break;
                    case 6://关于
                        textView.setContent(helpTexts[3]);
                        break;
                    default:
                        textView.setContent("");
                        textOpen = false;
                        break;
                }
                // Update, network, server and system rows then open their screens; the about row
                // sets keepTextOpen so the refresh key or a corner tap can swap in
                // Config.getInfoText().
                switch (menuIds[menu.getCursor()]) {
                    case 1:
                        UpdateDialog updateDialog = new UpdateDialog(this, HexinMidlet.GetMidlet().getDisplay(), SplashCanvas.this, updateUrl);
                        updateDialog.showScreen(null, updateDialog.getForm());
                        break;
                    case 2:
                        // With a proxy, the proxy manager is reset before its settings are shown.
                        if (Config.useProxy) {
                            Config.proxyManager.reset();
                            Config.proxyManager.showSettings();
                        } else {
                            Config.showNetworkSetting(midlet.getDisplay(), this);
                        }
                        break;
                    case 3:
                        Config.showServerSetting(midlet.getDisplay(), this);
                        break;
                    case 4:
                        Config.showSystemSetting(midlet.getDisplay(), this);
                        break;
                    case 6:
                        keepTextOpen = textOpen;
                        break;
                    default:
                        break;
                }
            } else {
                menu.handleKey(keyCode);
            }
        } else if (textOpen && textView != null) {
            // Keys go to the text view; the refresh key on the about text replaces it with the
            // info text.
            this.textView.handleKey(keyCode);
            if (keyCode == Config.refreshKey && keepTextOpen) {
                textView.setContent(Config.getInfoText());
            }
        } else {
            // Any other key closes menu and text; fire after a failure clears the flag, shows the
            // connecting tip (state 1) and tries the next proxy address, or else advances the
            // server and reconnects.
            menuOpen = false;
            textOpen = false;
            if (keyCode == Config.keyFire) {
                if (connectFailed) {
                    connectFailed = false;
                    state = 1; // 重试：显示正在连接的提示
                    if (Config.useProxy) {//有代理
                        HexinMidlet.GetMidlet().changeNextAddress();
                    } else {//没代理
                        NetworkSession.advanceServer();
                        midlet.connectNext();
                    }
                }
            }
        }
        // Each handled key ends in a repaint so labels and overlays stay current.
        repaint();
    }

    /**
     * 名字：pointerPressed
     * 说明：触摸按下
     */
    public final void pointerPressed(int mX, int mY) {
        // While exiting or with buttons off, taps are ignored.
        if (exiting) {
            return;
        }
        if (!buttonsEnabled) {
            return;
        }

        // Only the else branch, a left-half bar tap more than 10 pixels left of centre with no
        // system menu, highlights the left key; on a width of 240 that means x below 110.
        if ((Config.touchScreen && Config.touchSystemMenu) || mX >= Config.screenWidth / 2 - 10 || mY <= Config.screenHeight - Config.getBarHeight() || mY >= Config.screenHeight) {
            // A bar tap more than 10 pixels right of centre, x above 130 on width 240, highlights
            // the right key; taps in the 20-pixel middle band go to the menu or text view.
            if ((!Config.touchScreen || !Config.touchSystemMenu) && mX > Config.screenWidth / 2 + 10 && mY > Config.screenHeight - Config.getBarHeight() && mY < Config.screenHeight) {
                rightPressed = true;
            } else if (menuOpen && menu != null && menu.contains(mX, mY)) {
                menu.onPress(mX, mY);
            } else if (textOpen) {
                textView.onPress(mX, mY);
            }
        } else {
            leftPressed = true;
        }

        repaint();
    }

    /**
     * 名字：pointerReleased
     * 说明：触摸弹起
     * 参数：(int mX, int mY)  在画布上的X坐标，在画布上的Y坐标
     */
    public final void pointerReleased(int mX, int mY) {
        if (exiting) {
            return;
        }
        if (!buttonsEnabled) {
            return;
        }

        // A press only highlights; the release clears both highlights and performs the action.
        leftPressed = false;
        rightPressed = false;

        if ((Config.touchScreen && Config.touchSystemMenu) || mX >= Config.screenWidth / 2 - 10 || mY <= Config.screenHeight - Config.getBarHeight() || (mY >= Config.screenHeight)) {
            if (((!Config.touchScreen || !Config.touchSystemMenu) && mX > Config.screenWidth / 2 + 10) && mY > Config.screenHeight - Config.getBarHeight() && mY < Config.screenHeight) {
                // Release on the right half acts as the right soft key.
                keyPressed(Config.rightSoftKey);
            } else {
                if (menuOpen && menu != null && menu.contains(mX, mY)) {
                    menu.onRelease(mX, mY);
                } else if (textOpen && textView != null) {
                    textView.onRelease(mX, mY);

                    // With the about text open, a release inside the 10 by 10 top-left corner
                    // swaps in the info text, as the refresh key does.
                    if(keepTextOpen && mX>0 && mX<10 && mY>0 && mY<10){
                    	textView.setContent(Config.getInfoText());
                    }
                }
            }
        } else {
            // Release on the left half acts as the left soft key.
            keyPressed(Config.leftSoftKey);
        }

        repaint();
    }

    /**
     * 名字：pointerDragged
     * 说明：触摸拖动
     */
    protected final void pointerDragged(int mX, int mY) {
        // Drags are checked only against buttonsEnabled, not exiting; while the text view is open
        // they go to it.
        if (!buttonsEnabled) {
            return;
        }

        if (textOpen) {
            this.textView.onDrag(mX, mY);
        }
        repaint();
    }

    /**
     * 名字：loadConfig
     * 说明：加载配置文件
     */
    public final void loadConfig() {
        // Reads the "logoinfo" record as UTF-8 and takes its "logoinfo" element; missing tags keep
        // defaults, a local catch skips the rest of its own block, and any other exception ends
        // parsing through the outer catch.
        try { 
            byte[] data = null;
            String logoInfo = null;
            String tempStr = null; //将字节数据转为字符
            if ((data = PacketBuffer.loadFromStore("logoinfo")) != null) {
                try {
                    logoInfo = new String(data, "UTF-8");
                } catch (Exception e) { 
                }
            } 
            if (logoInfo != null) {
                tempStr = NumberUtil.extractTag(logoInfo, "logoinfo");
            }

            //解析一级结点
            if (tempStr != null) {
                //取出软件名称
                String temp;
                // Each tag is read with NumberUtil.extractTag from the inner element.
                if ((temp = NumberUtil.extractTag(tempStr, "appname")) != null) {
                    Config.appName = temp;
                }

                if ((temp = NumberUtil.extractTag(tempStr, "splashtitlename")) != null) {
                    Config.splashTitle = temp;
                }

                try {
                    temp = NumberUtil.extractTag(tempStr, "bgcolor");
                    // Colours are hex after the first two characters, so "0x07132e" gives
                    // 0x07132e; a failure on bgcolor also skips ftcolor in the same block.
                    bgColor = Integer.parseInt(temp.substring(2), 16);

                    temp = NumberUtil.extractTag(tempStr, "ftcolor");
                    fontColor = Integer.parseInt(temp.substring(2), 16);
                } catch (Exception e) {
                }

                //取出显示文本提示信息
                if ((temp = NumberUtil.extractTag(tempStr, "showText")) != null) {
                    showText = temp;
                }

                //是否显示闪屏提示
                if ((temp = NumberUtil.extractTag(tempStr, "showsplashtip")) != null && temp.equals("false")) {
                    // Boolean tags like this only move a setting away from its default when the
                    // exact text matches; any other value leaves it unchanged.
                    Config.showSplashTip = false;
                }

                if ((temp = NumberUtil.extractTag(tempStr, "splashtip")) != null) {
                    splashTip = temp;
                }

                try {
                    temp = NumberUtil.extractTag(tempStr, "splashtipcolor");
                    // If splashtipcolor fails, exittipcolor in the same block is not read.
                    Config.splashTipColor = Integer.parseInt(temp.substring(2), 16);
                    temp = NumberUtil.extractTag(tempStr, "exittipcolor");
                    exitTipColor = Integer.parseInt(temp.substring(2), 16);
                } catch (Exception e) {
                }
                if ((temp = NumberUtil.extractTag(tempStr, "sockettip")) != null) {
                    socketTip = temp;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "httptip")) != null) {
                    httpTip = temp;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "waptip")) != null) {
                    wapTip = temp;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "netfild")) != null) {
                    netFailTip = temp;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "exitsplashtip")) != null) {
                    exitSplashTip = temp;
                }

                //是否显示闪屏右下角logo
                if ((temp = NumberUtil.extractTag(tempStr, "showSplashHexinLogo")) != null && temp.equals("false")) {
                    Config.showSplashLogo = false;
                }
                //闪屏右下角logo
                if ((temp = NumberUtil.extractTag(tempStr, "splashhexinlogo")) != null) {
                    // Image names become resource paths: "name" turns into "/name.png".
                    Config.splashLogoPath = "/" + temp + ".png";
                }

                try {
                    temp = NumberUtil.extractTag(tempStr, "tipExitBGcolor");
                    Config.exitTipBgColor = Integer.parseInt(temp.substring(2), 16);
                } catch (Exception e) {
                }
                if ((temp = NumberUtil.extractTag(tempStr, "showHexinLogo")) != null && temp.equals("false")) {
                    Config.showBrandLogo = false;
                }

                temp = NumberUtil.extractTag(tempStr, "exittiphexinlogo");
                if (temp != null) {
                    Config.exitTipLogoPath = "/" + temp + ".png";
                }

                //是否显示中间logo
                if ((temp = NumberUtil.extractTag(tempStr, "showcenterlogo")) != null && temp.equals("true")) {
                    Config.showCenterLogo = true;
                }

                //中间logo
                if ((temp = NumberUtil.extractTag(tempStr, "centerlogoname")) != null) {
                    Config.centerLogoPath = "/" + temp + ".png";
                }
                //是否显示按钮
                if ((temp = NumberUtil.extractTag(tempStr, "showbutton")) != null && temp.equals("false")) {
                    buttonsEnabled = false;
                }

                if ((temp = NumberUtil.extractTag(tempStr, "update_url")) != null) {
                    updateUrl = temp;
                }
                NumberUtil.extractTag(tempStr, "souniu_url");
                //软件更新提示
                if ((temp = NumberUtil.extractTag(tempStr, "update_info")) != null) {
                    Config.updateInfo = temp;
                }
                //软件更新提示
                if ((temp = NumberUtil.extractTag(tempStr, "update_info2")) != null) {
                    Config.updateInfo2 = temp;
                }
                // Empty values are skipped and non-numeric ones swallowed, keeping the old state.
                if ((temp = NumberUtil.extractTag(tempStr, "netserverstate")) != null && temp.length() > 0) {
                    try {
                        Config.netServerState = Integer.parseInt(temp);
                    } catch (Exception e) {
                    }
                }
                if ((temp = NumberUtil.extractTag(tempStr, "show_select_server")) != null) {
                    selectServerFlag = temp;
                }
                //显示软件声明
                if ((temp = NumberUtil.extractTag(tempStr, "showdisclaimer")) != null && temp.equals("true")) {
                    Config.showDisclaimer = true;
                }
                //软件声明内容
                if ((temp = NumberUtil.extractTag(tempStr, "disclaimercontent")) != null) {
                    Config.disclaimerContent = temp;
                }
                //显示服务器
                if ((temp = NumberUtil.extractTag(tempStr, "showserver")) != null && temp.equals("false")) {
                    Config.showServer = false;
                }
                //连接网络时的确认对话框内容
                if ((temp = NumberUtil.extractTag(tempStr, "networkconfirmcontent")) != null) {
                    Config.networkConfirmContent = temp;
                }
                NumberUtil.extractTag(tempStr, "warmreminder");
                String countText = NumberUtil.extractTag(tempStr, "produceCount");
                // produceCount sets how many produceN tags are read; each non-empty one is
                // appended followed by a newline and two spaces.
                int loopNum = 0;
                if ((countText != null) && (countText.length() > 0)) {
                    try {
                        loopNum = Integer.parseInt(countText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < loopNum; i++) {
                        String tempStrContent = NumberUtil.extractTag(tempStr, "produce" + (i + 1));
                        if ((tempStrContent != null) && (tempStrContent.length() > 0)) {
                            helpTexts[0] += tempStrContent + "\n  ";
                        }
                    }
                }

                countText = NumberUtil.extractTag(tempStr, "helpCount");
                if ((countText != null) && (countText.length() > 0)) {
                    try {
                        // loopNum is zeroed before each parse, so a bad count reads no entries.
                        loopNum = 0;
                        loopNum = Integer.parseInt(countText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < loopNum; i++) {
                        String tempStrContent = NumberUtil.extractTag(tempStr, "help" + (i + 1));
                        if ((tempStrContent != null) && (tempStrContent.length() > 0)) {
                            helpTexts[2] += tempStrContent + "\n  ";
                        }
                    }
                }

                countText = NumberUtil.extractTag(tempStr, "aboutCount");
                if ((countText != null) && (countText.length() > 0)) {
                    try {
                        loopNum = 0;
                        loopNum = Integer.parseInt(countText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < loopNum; i++) {
                        String tempStrContent = NumberUtil.extractTag(tempStr, "about" + (i + 1));
                        if ((tempStrContent != null) && (tempStrContent.length() > 0)) {
                            // About entries are separated by a plain newline, without the indent
                            // used for intro and help.
                            helpTexts[3] += tempStrContent + "\n";
                        }
                    }
                }
                countText = NumberUtil.extractTag(tempStr, "textlogocount");
                if ((countText != null) && (countText.length() > 0)) {
                    try {
                        loopNum = 0;
                        loopNum = Integer.parseInt(countText);
                        // Array length follows the count; missing entries stay null and are
                        // skipped when drawn.
                        textLogos = new String[loopNum];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < loopNum; i++) {
                        String tempStrContent = NumberUtil.extractTag(tempStr, "textlogo" + (i + 1));
                        if ((tempStrContent != null) && (tempStrContent.length() > 0)) {
                            textLogos[i] = tempStrContent;
                        }
                    }
                }
                countText = NumberUtil.extractTag(tempStr, "exittextlogocount");
                if ((countText != null) && (countText.length() > 0)) {
                    try {
                        loopNum = 0;
                        loopNum = Integer.parseInt(countText);
                        exitTextLogos = new String[loopNum];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < loopNum; i++) {
                        String tempStrContent = NumberUtil.extractTag(tempStr, "exittextlogo" + (i + 1));
                        if ((tempStrContent != null) && (tempStrContent.length() > 0)) {
                            exitTextLogos[i] = tempStrContent;
                        }
                    }
                }
                // Fixed label table; menuid values are 1-based into it.
                String[] menuItems = {"软件介绍", "软件更新", "网络设置", "服务器设置", "系统设置", "帮助", "关于"};

                countText = NumberUtil.extractTag(tempStr, "menuCount");
                if ((countText != null) && (countText.length() > 0)) {
                    try {
                        loopNum = 0;
                        loopNum = Integer.parseInt(countText);
                        menuIds = new int[loopNum];
                        menuLabels = new String[loopNum];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Recomputed on each load: true only if some row maps to network settings
                    // (index 2).
                    Config.hasNetworkMenu = false;
                    for (int i = 0; i < loopNum; i++) {
                        String tempStrContent = NumberUtil.extractTag(tempStr, "menuid" + (i + 1));
                        if ((tempStrContent != null) && (tempStrContent.length() > 0)) {
                            try {
                                // Stored zero-based; a bad number leaves the slot 0, the
                                // introduction row.
                                menuIds[i] = Integer.parseInt(tempStrContent) - 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // An id outside 1 to 7 throws here, and the outer catch ends the rest
                            // of loadConfig.
                            menuLabels[i] = menuItems[menuIds[i]];
                            if (menuIds[i] == 2) {
                                Config.hasNetworkMenu = true;
                            }
                        }
                    }
                }
                // The menu is rebuilt on each load from menuLabels, and the cursor is reset.
                menu = new MenuPanel(SplashCanvas.this, null, 0);
                menu.setItems(SplashCanvas.menuLabels, null, null);
                menu.reset();
                // Rebuilt now that update_url may have changed the address.
                helpTexts[1] = "软件下载地址 " + updateUrl;
                if ((temp = NumberUtil.extractTag(tempStr, "msg_info")) != null) {
                    msgInfo = temp;
                }
                //跑马灯
                if ((temp = NumberUtil.extractTag(tempStr, "paomadeng")) != null) {
                    Config.marqueeText = temp;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "userver")) != null) {
                    Config.statServer = temp;
                }
                //显示网速
                if ((temp = NumberUtil.extractTag(tempStr, "showspeed")) != null && temp.length() > 0) {
                    try {
                        Config.showSpeed = Integer.parseInt(temp) != 0;
                    } catch (Exception e) {
                    }
                }
                if ((temp = NumberUtil.extractTag(tempStr, "passport")) != null && temp.length() > 0) {
                    Config.passport = temp;
                }
                //显示网速的位置
                if ((temp = NumberUtil.extractTag(tempStr, "showspeedpostion")) != null && temp.length() > 0) {
                    try {
                        Config.speedPosition = Integer.parseInt(temp);
                    } catch (Exception e) {
                    }
                }
                //添加TITLELOGO标记
                if ((temp = NumberUtil.extractTag(tempStr, "addTitleLogo")) != null && temp.equals("false")) {
                    Config.addTitleLogo = false;
                }
                //添加TITLELOGO图片名字
                if ((temp = NumberUtil.extractTag(tempStr, "titlelogoname")) != null) {
                    Config.titleLogoName = temp;
                }
                //添加TITLELOGO显示的位置
                if ((temp = NumberUtil.extractTag(tempStr, "titleLogoAlign")) != null && temp.length() > 0) {
                    // Unlike its neighbours this parse has no local catch, so a non-numeric value
                    // ends loading through the outer catch.
                    Config.titleLogoAlign = Integer.parseInt(temp);
                }
                //文字logo是否优先加载
                if ((temp = NumberUtil.extractTag(tempStr, "textlogofirst")) != null) {
                    Config.textLogoFirst = temp.equals("true");
                }
                //显示时间
                if ((temp = NumberUtil.extractTag(tempStr, "showtime")) != null && temp.length() > 0) {
                    try {
                        Config.showTime = Integer.parseInt(temp) != 0;
                    } catch (Exception e) {
                    }
                }
                if ((temp = NumberUtil.extractTag(tempStr, "firstconnfail")) != null && temp.length() > 0) {
                    try {
                        Config.firstConnFail = Integer.parseInt(temp) != 0;
                    } catch (Exception e) {
                    }
                }
                //是否使用加载样式的启动画面
                if ((temp = NumberUtil.extractTag(tempStr, "isgreat")) != null && temp.length() > 0) {
                    // Picks drawLoading over drawSplash once ready.
                    greatMode = Config.parseBoolean(temp);
                }
                //logo画面是否闪烁
                if ((temp = NumberUtil.extractTag(tempStr, "logoflash")) != null && temp.length() > 0) {
                    logoFlash = Config.parseBoolean(temp);
                }
                //检测升级无需退出
                if ((temp = NumberUtil.extractTag(tempStr, "isupdatenoexit")) != null && temp.length() > 0) {
                    Config.updateNoExit = Config.parseBoolean(temp);
                }
                if ((temp = NumberUtil.extractTag(tempStr, "isexitflash")) != null && temp.length() > 0) {
                    Config.exitFlash = Config.parseBoolean(temp);
                }
                //是否启用系统触摸菜单
                if ((temp = NumberUtil.extractTag(tempStr, "istouchsystemmenu")) != null && temp.length() > 0) {
                    Config.touchSystemMenu = Config.parseBoolean(temp);
                }
                //是否按键切换屏幕
                if ((temp = NumberUtil.extractTag(tempStr, "iskeychangescreen")) != null && temp.length() > 0) {
                    Config.keyChangeScreen = Config.parseBoolean(temp);
                }
                //切换屏幕的键码
                if ((temp = NumberUtil.extractTag(tempStr, "keychangescreen")) != null && temp.length() > 0) {
                    try {
                        // A leading minus is removed before parsing and applied afterwards, so
                        // "-6" gives -6.
                        if (temp.startsWith("-")) {
                            Config.changeScreenKey = Integer.parseInt(temp.substring(1));
                            Config.changeScreenKey = 0 - Config.changeScreenKey;
                        } else {
                            Config.changeScreenKey = Integer.parseInt(temp);
                        }
                    } catch (Exception e) {
                    }
                }
                if ((temp = NumberUtil.extractTag(tempStr, "keyshut")) != null && temp.length() > 0) {
                    try {
                        if (temp.startsWith("-")) {
                            Config.shutKey = Integer.parseInt(temp.substring(1));
                            Config.shutKey = 0 - Config.shutKey;
                        } else {
                            Config.shutKey = Integer.parseInt(temp);
                        }
                    } catch (Exception e) {
                    }
                }
                if ((temp = NumberUtil.extractTag(tempStr, "keyopen")) != null && temp.length() > 0) {
                    try {
                        if (temp.startsWith("-")) {
                            Config.openKey = Integer.parseInt(temp.substring(1));
                            Config.openKey = 0 - Config.openKey;
                        } else {
                            Config.openKey = Integer.parseInt(temp);
                        }
                    } catch (Exception e) {
                    }
                }
                //加载提示背景色
                if ((temp = NumberUtil.extractTag(tempStr, "bgcolor")) != null && temp.length() > 0) {
                    try {
                        loadBgColor = Integer.parseInt(temp.substring(2), 16);
                    } catch (Exception e) {
                    }
                }
                //加载提示字体颜色
                if ((temp = NumberUtil.extractTag(tempStr, "fontcolor")) != null && temp.length() > 0) {
                    try {
                        loadFontColor = Integer.parseInt(temp.substring(2), 16);
                    } catch (Exception e) {
                    }
                }
                //启动屏的logo加载位置，去掉最后一个字符
                if ((temp = NumberUtil.extractTag(tempStr, "logoimagey")) != null && temp.length() > 1) {
                    String logoTemp = temp.substring(0, temp.length() - 1);
                    try {
                        logoY = Integer.parseInt(logoTemp);
                    } catch (Exception e) {
                    }
                }
                countText = NumberUtil.extractTag(tempStr, "logotextcount");
                if ((countText != null) && (countText.length() > 0)) {
                    try {
                        loopNum = 0;
                        loopNum = Integer.parseInt(countText);
                        logoTexts = new String[loopNum];
                    } catch (Exception e) {
                    }
                    for (int i = 0; i < loopNum; i++) {
                        String tempStrContent = NumberUtil.extractTag(tempStr, "logotext" + (i + 1));
                        if ((tempStrContent != null) && (tempStrContent.length() > 0)) {
                            logoTexts[i] = tempStrContent;
                        }
                    }
                }
                //是否自动切换地址
                if ((temp = NumberUtil.extractTag(tempStr, "autonextaddress")) != null && temp.length() > 0) {
                    try {
                        Config.autoNextAddress = Integer.parseInt(temp) != 0;
                    } catch (Exception e) {
                    }
                }
                if ((temp = NumberUtil.extractTag(tempStr, "techliststr")) != null && temp.length() > 0) {
                    Config.techListStr = temp;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "techtitle")) != null && temp.length() > 0) {
                    Config.techTitle = temp;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "techstr")) != null && temp.length() > 0) {
                    Config.techStr = temp;
                }
                //软件是否全屏显示
                if ((temp = NumberUtil.extractTag(tempStr, "isfullshow")) != null && temp.equals("false")) {
                    fullScreen = false;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "ispausecancel")) != null && temp.equals("true")) {
                    Config.pauseCancel = true;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "ispauseconnet")) != null && temp.equals("true")) {
                    Config.pauseConnect = true;
                }
                //是否取IMEI
                if ((temp = NumberUtil.extractTag(tempStr, "isgetimei")) != null && temp.equals("true")) {
                    Config.fetchImei = true;
                }
                //是否取IMSI
                if ((temp = NumberUtil.extractTag(tempStr, "isgetimsi")) != null && temp.equals("true")) {
                    Config.fetchImsi = true;
                }
                if ((temp = NumberUtil.extractTag(tempStr, "istrun")) != null && temp.equals("true")) {
                    Config.turnEnabled = true;
                }
                //账户定制
                if ((temp = NumberUtil.extractTag(tempStr, "accountfix")) != null && temp.equals("true")) {
                    Config.accountFix = true;
                }
                //是否画问候语
                if ((temp = NumberUtil.extractTag(tempStr, "isdrawhello")) != null && temp.equals("true")) {
                    Config.drawHello = true;
                }
                // A missing tag throws inside the try and leaves the colour unchanged.
                try {
                    helloColor = Integer.parseInt(NumberUtil.extractTag(tempStr, "hellocolor").substring(2), 16);
                } catch (Exception ex) {
                }
                temp = NumberUtil.extractTag(tempStr, "filerootimei");
                temp = NumberUtil.extractTag(tempStr, "filerootimsi");
                temp = NumberUtil.extractTag(tempStr, "fileroottrade");
                temp = NumberUtil.extractTag(tempStr, "filerootaccount");
            }//end if(tempStr!=null)
            // Runs even when the record is missing, applying the static full-screen flag.
            setFullScreenMode(fullScreen);
            // The menu element table gets one extra trailing entry when a network settings row is
            // configured.
            if (Config.hasNetworkMenu) {
                Config.mainMenuKeys = new char[]{};
                Config.menuElements = new Element[]{
                    new Element(25165824, "", Config.appName, Config.mainMenuKeys), new Element(134283238, "", "", null),
                    new Element(134283239, Config.techListStr, "", null), new Element(134283237, "", "", null),
                    new Element(134283235, "", "", null),
                    new Element(134283242, "", "", null),
                    new Element(134283246, "", "", null),
                    new Element(579076096, "", Config.appName, Config.boxKeys[0]), new Element(25559040, "", "", Config.listKeys[0]),
                    new Element(134283233, "", "", null), new Element(134283240, "", "", null),
                    new Element(134283236, "", "", null), new Element(25559040, "", "", Config.listKeys[1]),
                    new Element(579076096, "", "", Config.boxKeys[1]), new Element(134283234, "", "", null)};
            } else {
                if (Config.netServerState == 1) {
                    Config.mainMenuKeys = new char[]{};
                } else {
                    Config.mainMenuKeys = new char[]{};
                }

                Config.menuElements = new Element[]{
                    new Element(25165824, "", Config.appName, Config.mainMenuKeys), new Element(134283238, "", "", null),
                    new Element(134283239, Config.techListStr, "", null), new Element(134283237, "", "", null),
                    new Element(134283235, "", "", null),
                    new Element(134283242, "", "", null),
                    new Element(134283246, "", "", null),
                    new Element(579076096, "", Config.appName, Config.boxKeys[0]), new Element(25559040, "", "", Config.listKeys[0]),
                    new Element(134283233, "", "", null), new Element(134283240, "", "", null),
                    new Element(134283236, "", "", null), new Element(25559040, "", "", Config.listKeys[1]),
                    new Element(579076096, "", "", Config.boxKeys[1])};
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 名字：commandAction
     * 说明：响应命令
     * 参数：(Command cmd, Displayable disp) 传进来的命令和所在画面
     */
    public final void commandAction(Command cmd, Displayable disp) {
        // Ignores commands from other screens.
        if (null == cmd || null == disp || !disp.equals(this)) {
            return;
        }
        switch (cmd.getCommandType()) {
            case Command.CANCEL:
                // In system-menu mode the native commands map to the soft keys, so they share
                // keyPressed's logic.
                if (Config.touchScreen && Config.touchSystemMenu && cmd.equals(rightCommand)) {
                    keyPressed(Config.rightSoftKey);
                }
                break;

            case Command.OK:
                if (Config.touchScreen && Config.touchSystemMenu && cmd.equals(leftCommand)) {
                    keyPressed(Config.leftSoftKey);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 名字：setFullScreenMode
     * 说明：全屏
     */
    public final void setFullScreenMode(boolean fullScreen) {
        // Applies the static flag set from "isfullshow"; every mode change on this canvas follows
        // that flag.
        super.setFullScreenMode(SplashCanvas.fullScreen);
    }

    /**
     * 取得画布所属的MIDlet
     */
    static HexinMidlet getMidlet(SplashCanvas canvas) {
        // Static access to a canvas's private midlet field.
        return canvas.midlet;
    }
}
