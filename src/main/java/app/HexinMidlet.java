package app;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.CheckListPanel;
import unnamed.SpeedTestScreen;

public class HexinMidlet extends MIDlet {

    private Display m_pDisplay;
    /** 启动画面 */
    public SplashCanvas m_pSplash;
    /** 周期定时器，每次触发 runTimer；启动画面的 RefreshTask、会话超时与表单控件的任务也排在它上面
     * (MicroEmulator 的 MIDletTimer 任务表空时等待不限时，恰在它入等前排入的任务会丢；这个定时器总有任务) */
    Timer m_pTimer = new Timer();

    public Display getDisplay() {
        return m_pDisplay;
    }

    /** 翻盖合上/打开键 (keyshut / keyopen)：画面不处理 */
    public static boolean isTestChangeScreen(int keyCode) {
        // 0 is excluded because shutKey and openKey stay 0 when unset, and every key code would
        // otherwise need a check against them.
        return keyCode != 0 && (keyCode == Config.shutKey || keyCode == Config.openKey);
    }

    /** 切换屏幕键：按当前画布的新尺寸重新布局 */
    public void setChangeScreen() {
        Displayable d = m_pDisplay.getCurrent();
        // Only a Canvas can be re-measured, so any other displayable is left as it is.
        if (d instanceof Canvas) {
            Config.initScreen((Canvas) d);
            ((Canvas) d).repaint();
        }
    }

    /** 启动画面显示 3.5 秒后 (RefreshTask)：读启动配置，启动画面就绪 */
    public void loadConfig() {
        m_pSplash.loadConfig();
        m_pSplash.setReady(true);
        m_pSplash.repaint();
        startMIDlet();
    }

    /** 定时器每次触发：启动画面上的提示动画 */
    public void runTimer() {
        if (m_pDisplay.getCurrent() == m_pSplash) {
            m_pSplash.repaint();
        }
    }

    public void exit() {
        exit(true);
    }

    public void exit(boolean unconditional) {
        destroyApp(unconditional);
        notifyDestroyed();
    }

    protected void startApp() {
        // MIDP calls startApp again when resuming from pause. The guard keeps the resume from
        // creating a second display set-up, screen and timer task.
        if (m_pDisplay == null) {
            m_pDisplay = Display.getDisplay(this);
            ui = new StockScreen(m_pDisplay);
            m_pSplash = new SplashCanvas(this);
            // This ticks every 500 ms from 500 ms onward, which drives runTimer.
            m_pTimer.schedule(new TimerAdapter(this), 500, 500);
            m_pDisplay.setCurrent(m_pSplash);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (m_pTimer != null) {
            m_pTimer.cancel();
        }
        if (m_pSplash != null) {
            m_pSplash.stopTimer();
        }
        closeSession();
    }

    /** 信息地雷 / 大盘信息的弹出框 (上一条、下一条、关闭) */
    public CheckListPanel grailInfoBox = null;
    /** 信息框正显示大盘信息 / 信息地雷 */
    public boolean isShowGrail = false, isShowLandmine = false;
    /** 收到了大盘信息 */
    public static boolean hasGrailInfo = false, hasNewGrailInfo = false;
    /** 大盘信息的条数与当前条 (从1起, itemCount 为最新) */
    public static int itemCount = 0, currentGrailItem = 0;
    /** 收到的大盘信息 {标题, 内容}, 先到的在前 */
    public static Vector grailItems = new Vector();
    /** 信息地雷的个数与当前个 (从1起, 1 为最新) */
    public static int landmineItemCount = 0, currentLandmineItem = 0;
    /** 权限提示: 确认后以 CMD=permissinPageType 请求 reqPageID 页 */
    public static boolean receiveExemplarData = false;
    public static int permissinPageType = -1, reqPageID = 0;

    /** 跑马灯记录请求 (应答类型 RSP_TICKER) */
    public static final int REQ_TICKER = 0x7F000005;
    /** 输入项改动后等这么久再把表单发给服务器 */
    public static final int CTRL_TIME = 300;
    private static TimerTask ctrlTask = null;

    /** 第 index 项改了 (项标志 0x4000000): 稍候把表单发给服务器, 服务器回填其余各项 */
    public static synchronized void SetCtrlTimer(final byte index) {
        // The pending send is cancelled, so a burst of edits produces one request CTRL_TIME ms
        // after the last change.
        if (ctrlTask != null) {
            ctrlTask.cancel();
        }
        ctrlTask = new TimerTask() {
            public void run() {
                GetUI().onCtrlTimer(index);
            }
        };
        // This uses the single MIDlet's timer, so it needs the MIDlet to have been constructed.
        midlet.m_pTimer.schedule(ctrlTask, CTRL_TIME);
    }

    /** 收到菜单树后: 系统菜单加上自动填充开关, 代码输入先打开第一个个股页面, 开跑马灯 */
    void onTreeLoaded() {
        Config.addAutoFill();
        grailItems.removeAllElements(); // 重新登录: 服务器重新推送大盘信息, 旧的权限提示不再有效
        itemCount = 0;
        hasGrailInfo = hasNewGrailInfo = receiveExemplarData = false;
        // The loop walks downward so that the lowest matching index is the one left in dialogId.
        for (int i = Config.elements.length - 1; i >= 0; i--) {
            if (PageCanvas.isPage(Config.elements[i]) && (Config.elements[i].depth & 3) == 1) {
                ui.dialogId = i;
            }
        }
        startTicker();
    }

    /** 启动配置 (logoinfo 的 paomadeng) 有跑马灯时: 先显示这段文字, 再向服务器要行情记录 */
    void startTicker() {
        if (Config.marqueeText == null || Config.marqueeText.length() == 0) {
            return;
        }
        TabStrip strip = new TabStrip();
        strip.setColumnCount(1);
        strip.buildImage(new String[][] { { Config.marqueeText }, { "" } }, new int[][] { { PageCanvas.colorTable[3] }, { 0 } });
        Marquee.enabled = true;
        Marquee.start(ui, strip, Config.loadBounds());
        SendRequest(REQ_TICKER, null);
    }

    /** 服务器的跑马灯记录 (偏移从包体起算) */
    static void onTicker(byte[] buf, int off, int len) {
        // Records that arrive before startTicker has created a marquee are dropped.
        if (Marquee.getInstance() != null) {
            Marquee.getInstance().setContext(Marquee.parseData(new ByteArrayInputStream(buf, off, len), off, buf));
            Marquee.enabled = true;
        }
    }

    // ==================== 网络、加密与会话定时器 ====================
    // 协议约定见 stubs/java/quoteserver/QuoteServer.java 文件头

    public static final int SESSION_TIME = 20000;      // 首次连接的超时（毫秒）
    public static final int SESSION_SHORTTIME = 15000; // 已登录时一次请求的超时
    public static final int SESSION_LONGTIME = 30000;  // 未登录时的超时，也是测速的上限

    // 系统请求号（高16位0x7F00），其余请求号由页面引擎给出：种类位 | 页面序号
    public static final int REQ_LOGIN = 0x7F000001;
    public static final int REQ_RESOURCE = 0x7F000002;
    public static final int REQ_PROBE = 0x7F000003;
    // 应答子包头的类型
    public static final int RSP_DATA = 1, RSP_RESOURCE = 2, RSP_TICKER = 3, RSP_TEXT = 4, RSP_LOGIN = 5, RSP_PROBE = 6;
    /** 权限提示 (int32 类型, u16 订购页面下标, 标题, 内容); 推送的大盘信息 (标题, 内容) */
    public static final int RSP_PERMISSION = 8, RSP_GRAIL = 9;

    private static HexinMidlet midlet = null;
    private static PageCanvas ui = null;

    public static boolean isShowMain = false; // 主界面已显示
    public static boolean isConnected = false; // 已登录
    public static boolean isLogIn = false;
    public static boolean isOnLine = false;   // socket已连通

    public NetworkSession session = null;
    public DesCipher m_pDes = new DesCipher(new byte[8]);
    private Pkcs1Encryptor rsa = null;  // 服务器公钥不在代码中，RSA方式不使用
    private int cryptType = 0;
    private int packageId = 0;          // 请求序号
    private int lastPackageId = -1;     // 最近收到的数据包序号
    private boolean ignoreNext = false;
    private static boolean closingQuietly = false;

    private static TimerTask sessionTask = null;

    public static boolean IS_LEVEL2_SWITCH_ON = true;  // 提供Level-2页面与指标（是否已订购由服务器判定）

    {
        midlet = this;
    }

    public static HexinMidlet GetMidlet() {
        return midlet;
    }

    public static PageCanvas GetUI() {
        return ui;
    }

    public int GetCryptType() {
        return cryptType;
    }

    // RSA方式下由参数区设定DES密钥（前8字节）
    public void SetDefDesKey(byte[] b, int off, int len) {
        byte[] key = new byte[8];
        // Only the first 8 bytes of the given range are used.
        System.arraycopy(b, off, key, 0, Math.min(8, len));
        m_pDes = new DesCipher(key);
    }

    public byte[] RSAPublicEncrypt(byte[] b, int off, int len) {
        return rsa == null ? null : rsa.encrypt(b, off, len);
    }

    // 4字节签名：各字节按位置轮流累加到4个字节上
    public static byte[] VerifyData(byte[] b, int off, int len, int n) {
        byte[] sign = new byte[n];
        for (int i = off; i < off + len; i++) {
            // Byte sums wrap modulo 256. With n = 4, the bytes at offsets 0, 4, 8 and so on add
            // into sign[0], and offsets 1, 5, 9 and so on add into sign[1]. n must be positive.
            sign[(i - off) % n] += b[i];
        }
        return sign;
    }

    public int getLastPackageID() {
        return lastPackageId;
    }

    public void ignoreNextPackage() {
        ignoreNext = true;
    }

    /** 已登录且主界面已显示（此前的失败仍在启动画面上重试） */
    public boolean isConnected() {
        return isConnected && isShowMain;
    }

    /**
     * 发送请求：29字节包头（13..16请求号，17..20包序号，21..24加密方式，25..28参数长度），
     * 其后参数区为UTF-16LE文本 key=value\r\n。返回包序号，未发出时返回-1。
     */
    public int SendRequest(int requestId, String params) {
        PacketBuffer pb = PacketBuffer.newPacket();
        // The sequence number advances even when the send fails, so ids are never reused.
        int id = ++packageId;
        PacketBuffer.writeIntField(pb, requestId, 4);
        PacketBuffer.writeIntField(pb, id, 4);
        PacketBuffer.writeIntField(pb, GetCryptType(), 4);
        PacketBuffer.writeIntField(pb, 0, 4);
        if (params != null) {
            for (int i = 0; i < params.length(); i++) {
                // Each char is written as a 2-byte field, one UTF-16 code unit per char.
                PacketBuffer.writeIntField(pb, params.charAt(i), 2);
            }
        }
        // In relay mode the holder's session is used while it exists, and otherwise the main
        // session.
        NetworkSession s = NetworkSession.relayMode && SessionHolder.session != null ? SessionHolder.session : session;
        return pb.send(s) ? id : -1;
    }

    /** 网络会话的通知：0已连接，6测速连接已建立，2流已关闭，5已断开 */
    public void SendMessage(int what, int arg1, int arg2) {
        switch (what) {
            case 0:
                isOnLine = true;
                // Login is sent as soon as the socket connects. The reply is handled under
                // RSP_LOGIN in OnReceive.
                SendRequest(REQ_LOGIN, "user=guest\r\nver=" + getAppVersion() + "\r\n");
                break;
            case 6:
                SendRequest(REQ_PROBE, null);
                break;
            case 2:
                isOnLine = false;
                break;
            default:
                break;
        }
    }

    private String getAppVersion() {
        String v = getAppProperty("MIDlet-Version");
        return v == null ? "1.0" : v;
    }

    /** 收到一个应答：16字节子包头（类型、请求号、包序号、包体长度）+ 包体 */
    public void OnReceive(byte[] buf, int len) {
        // Anything shorter than the 16-byte sub-header is dropped.
        if (len < 16) {
            return;
        }
        int type = PacketBuffer.readLe(buf, 0, 4);
        int requestId = PacketBuffer.readLe(buf, 4, 4);
        int pid = PacketBuffer.readLe(buf, 8, 4);
        // The declared body length is clamped to the bytes actually received, so a larger length
        // cannot read past len.
        int bodyLen = Math.min(PacketBuffer.readLe(buf, 12, 4), len - 16);
        switch (type) {
            case RSP_LOGIN:
                // The login reply ends the session timeout whether it reports success or not.
                Cancel(1);
                // A status of 0 means the login succeeded.
                isConnected = PacketBuffer.readLe(buf, 16, 4) == 0;
                isLogIn = isConnected;
                if (isConnected) {
                    requestResources();
                    onLoggedIn();
                }
                break;
            case RSP_RESOURCE:
                FileListCache.getInstance().loadResource(new ByteArrayInputStream(buf, 16, bodyLen));
                break;
            case RSP_PROBE:
                if (AppState.serverManager != null) {
                    AppState.serverManager.onProbeResult(SpeedTestScreen.MODE_NORMAL);
                }
                break;
            default:
                // Only one RSP_DATA packet is swallowed per ignoreNextPackage call, and it does
                // not update lastPackageId.
                if (ignoreNext && type == RSP_DATA) {
                    ignoreNext = false;
                    break;
                }
                // This must be set before OnPageData, because dispatchPage compares it with the
                // page's pending request.
                lastPackageId = pid;
                OnPageData(type, requestId, buf, 16, bodyLen);
                break;
        }
    }

    /** 登录后按文件表（filelist）保存的版本请求有更新的资源文件 */
    private void requestResources() {
        FileListCache files = FileListCache.getInstance();
        // Address lists downloaded from now on are stored again.
        Config.storeAddress = true;
        files.reset();
        files.advance(); // "all"：address也按保存的版本问；版本0（总是下载）只在已连接时打开服务器设置才问
        SendRequest(REQ_RESOURCE, files.currentContent());
    }

    private int startStep = 0; // 启动对话框已走到第几步

    /**
     * 启动：依次走过启动配置（logoinfo）打开的对话框——软件声明(showdisclaimer)、联网提示
     * (networkconfirmcontent)、首次启动选择联网方式(启动菜单有网络设置而尚未保存过)、服务器测速
     * (show_select_server=1)。每个对话框确认后回到这里，取消即退出；都走过后连接服务器并登录。
     */
    public void startMIDlet() {
        Display display = getDisplay();
        // Settings must be loaded before resetState and the nettype check in step 2 read them.
        Settings.getInstance();
        Config.resetState(); // 保存的运营商、接入方式，服务器地址表
        while (startStep < 4) {
            // The post-increment means that when a dialog's confirm calls startMIDlet again, the
            // loop resumes at the following step instead of reopening the same dialog.
            switch (startStep++) {
                case 0:
                    if (Config.showDisclaimer) {
                        showAlert(display, "软件声明", Config.disclaimerContent);
                        return;
                    }
                    break;
                case 1:
                    if (Config.networkConfirmContent.length() > 0) {
                        showAlert(display, "联网提示", Config.networkConfirmContent);
                        return;
                    }
                    break;
                case 2:
                    if (Config.hasNetworkMenu && Settings.get("nettype").length() == 0) {
                        new SplashConfirm(this, display, m_pSplash).show();
                        return;
                    }
                    break;
                default:
                    if ("1".equals(SplashCanvas.selectServerFlag)) {
                        StartDialog dialog = new StartDialog(display, m_pSplash);
                        AppState.serverManager = dialog;
                        AppState.useServerManager = true;
                        dialog.showScreen();
                        return;
                    }
                    break;
            }
        }
        // The splash is put back on screen because a step's dialog may have replaced it.
        display.setCurrent(m_pSplash);
        if (AppState.useServerManager) {
            // 测速后按测得的顺序连接，从选中的服务器开始
            NetworkSession.serverCount = AppState.serverManager.getServerCount();
            NetworkSession.setServer(AppState.serverManager.getServerAddress(), AppState.serverManager.getServerPort());
        }
        m_pSplash.setConnectFailed(false);
        m_pSplash.showStatus(1);
        connectNext();
    }

    private void showAlert(Display display, String title, String text) {
        SplashAlert alert = new SplashAlert(this, display, m_pSplash, title, text);
        alert.showScreen(null, alert.getForm());
    }

    /** 登录完成：此后保持连接；主界面由页面引擎在这里接上 */
    protected void onLoggedIn() {
        if (ui == null) {
            ui = new StockScreen(Display.getDisplay(this));
        }
        if (isShowMain) { // 断线后由页面的请求重新连上：那个请求未发出 (send 先连接、登录)，重新打开当前页面
            ui.requestKey = '\uffff';
            ui.openPage(ui.pageKey, true);
            return;
        }
        // The main screen is shown only when the RSP_PAGES reply arrives.
        SendRequest(REQ_PAGES, null);
    }

    /** 页面、资源、走马灯、文字类应答，由页面引擎等处理 */
    protected void OnPageData(int type, int requestId, byte[] buf, int off, int len) {
        try {
            if (type == RSP_PAGES) {
                showMain(readElements(new ByteArrayInputStream(buf, off, len)));
            } else if (type == RSP_DATA && ui != null) {
                dispatchPage(ui, requestId, buf, off, len);
            } else if (type == RSP_TICKER) {
                onTicker(buf, off, len);
            } else if (type == RSP_TEXT && ui != null) {
                ui.requestKey = '\uffff';
                if (ui.exitPending) { // 订购的应答: 权限提示关闭, 显示应答
                    ui.exitPending = receiveExemplarData = false;
                }
                // Each string is a u16 length followed by that many UTF-16 units. The second
                // string starts at off + 2 + 2 * length, so a 3-character title puts the content
                // at off + 8.
                ui.showMessage(PacketBuffer.readStringAt(buf, off),
                        PacketBuffer.readStringAt(buf, off + 2 + 2 * PacketBuffer.readLe(buf, off, 2)));
            } else if (type == RSP_PERMISSION && ui != null) {
                // The layout is a 4-byte type and a 2-byte page index, then two length-prefixed
                // strings starting at off + 6.
                permissinPageType = PacketBuffer.readLe(buf, off, 4);
                reqPageID = PacketBuffer.readLe(buf, off + 4, 2);
                ui.showExemplar(PacketBuffer.readStringAt(buf, off + 6),
                        PacketBuffer.readStringAt(buf, off + 8 + 2 * PacketBuffer.readLe(buf, off + 6, 2)));
            } else if (type == RSP_GRAIL) {
                grailItems.addElement(new String[] { PacketBuffer.readStringAt(buf, off),
                        PacketBuffer.readStringAt(buf, off + 2 + 2 * PacketBuffer.readLe(buf, off, 2)) });
                itemCount = grailItems.size();
                hasGrailInfo = hasNewGrailInfo = true; // 跑马灯随后重画整屏, 标题栏的标记闪烁
            }
        } catch (Exception e) {
            // Parse errors are printed and go no further, so one malformed packet does not stop
            // later packets from being handled.
            e.printStackTrace();
        }
    }

    /** 当前连接已结束（socket关闭或出错） */
    public static void connError() {
        if (NetConfig.isHttpMode() || NetworkSession.relayMode || closingQuietly) {
            return;  // HTTP每次交互后都会调用；测速和主动断开不算掉线
        }
        // The flag is read before it is cleared, so the lost-connection notice is shown only for a
        // session that had logged in.
        boolean wasLoggedIn = isConnected;
        isConnected = false;
        isLogIn = false;
        Cancel(1);
        if (wasLoggedIn) {
            midlet.onConnectionLost();
        }
    }

    /** 已登录后连接中断 */
    protected void onConnectionLost() {
        if (isShowMain) {
            GetUI().showMessage("网络提示", "与行情服务器的连接已断开，请稍后重试。");
        } else {
            m_pSplash.setConnectFailed(true);
            m_pSplash.showStatus(-1);
        }
    }

    /** 未连上（连接失败、登录前出错）：显示失败提示，确认键换下一台服务器 */
    public void retryConnect() {
        Cancel(1);
        onConnectFailed();
    }

    protected void onConnectFailed() {
        if (isShowMain) {
            // 主界面上：下一次请求连接下一台服务器
            if (!NetworkSession.advanceServer()) {
                NetworkSession.reset();
            }
            GetUI().showMessage("网络提示", "连接行情服务器失败，请稍后重试。");
            return;
        }
        if (Config.autoNextAddress && NetworkSession.advanceServer()) {
            connectNext();
            return;
        }
        m_pSplash.setConnectFailed(true);
        m_pSplash.showStatus(-1);
    }

    /** 连接当前选中的服务器（启动菜单“重试”在advanceServer之后调用） */
    public void connectNext() {
        closeSession();
        // Unset address or port are filled in before the new session connects.
        if (NetworkSession.address == null || NetworkSession.port == null) {
            NetworkSession.setServer(null, null);
        }
        session = new NetworkSession();
        session.connect();
    }

    /** 换下一个代理地址后重连 */
    public void changeNextAddress() {
        NetworkSession.advanceServer();
        connectNext();
    }

    private void closeSession() {
        if (session != null) {
            // While this flag is set, connError ignores the close caused by this disconnect. It is
            // cleared right after.
            closingQuietly = true;
            session.disconnect();
            closingQuietly = false;
            session = null;
        }
        isConnected = false;
        isLogIn = false;
    }

    public static synchronized void SetSessionTimer(int ms) {
        // Only one session timeout is pending at a time, and a new one replaces the old.
        Cancel(1);
        sessionTask = new TimerTask() {
            public void run() {
                midlet.onSessionTimeout();
            }
        };
        midlet.m_pTimer.schedule(sessionTask, ms);
    }

    /** 定时器：1 会话超时 (StockScreen 设了表单控件定时器后随即 Cancel(5)，故 5 不是它) */
    public static synchronized void Cancel(int id) {
        if (id == 1 && sessionTask != null) {
            sessionTask.cancel();
            sessionTask = null;
        }
    }

    // 会话超时：测速记为不可达，否则按断线处理
    private void onSessionTimeout() {
        // The task has already fired, so it is dropped before Cancel could try to cancel it.
        sessionTask = null;
        if (NetworkSession.relayMode) {
            if (AppState.serverManager != null) {
                AppState.serverManager.onProbeResult(SpeedTestScreen.UNREACHABLE);
            }
        } else if (session != null) {
            // The login state is read before closeSession clears it, to choose between
            // lost-connection and retry handling.
            boolean loggedIn = isConnected;
            closeSession();
            if (loggedIn) {
                onConnectionLost();
            } else {
                retryConnect();
            }
        }
    }

    /** 主页面在菜单树中的下标 */
    public static final int PGID_MAIN = 0;
    /** 菜单树请求与应答 (u16 个数 + Element.write 格式的节点) */
    public static final int REQ_PAGES = 0x7F000004, RSP_PAGES = 7;

    static Element[] readElements(InputStream in) throws IOException {
        // The node count is a u16, so a tree has at most 65535 nodes.
        Element[] tree = new Element[PacketBuffer.readIntField(in, 2)];
        for (int i = 0; i < tree.length; i++) {
            tree[i] = Element.readNew(in);
        }
        return tree;
    }

    /** 收到菜单树: 显示主界面并打开主页 */
    void showMain(Element[] tree) {
        // setElements must run first because addAutoFill in onTreeLoaded reads systemMenu.
        // isShowMain is set only after the main page has been opened.
        Config.setElements(tree);
        onTreeLoaded();
        Display.getDisplay(this).setCurrent(ui);
        ui.handleKeyCommand(PageCanvas.KEY_REINIT, true);
        isShowMain = true;
    }

    /** 页面数据交给请求它的页面 (请求号的低16位是页面下标): 当前页面的, 或正等待的那个请求的应答; 已离开的页面的推送丢弃 */
    void dispatchPage(PageCanvas page, int requestId, byte[] buf, int off, int len) {
        // The low 16 bits are the page key. The high 16 bits are the request kind, passed unsigned
        // through >>> 16.
        char key = (char) (requestId & 0xFFFF);
        synchronized (page) {
            // The packet is accepted if it is for the current page, or if it answers the request
            // that page is still waiting on.
            if (key != page.pageKey && (page.requestKey == '\uffff' || getLastPackageID() != page.requestPackage)) {
                return;
            }
        }
        // The body is copied so the parsed record does not depend on the receive buffer.
        byte[] body = new byte[len];
        System.arraycopy(buf, off, body, 0, len);
        DataTable record = page.createPageData();
        record.parse(body, 0);
        if (record instanceof StockData && ((StockData) record).code != null) {
            page.stockCode = ((StockData) record).code;
        }
        page.handlePacket(requestId >>> 16, key, record);
    }
}
