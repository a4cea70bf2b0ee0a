package app;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class HexinMidlet extends MIDlet {

    // ============ 启动、启动画面、退出、定时器 (issue 2) ============
    private static HexinMidlet m_pMidlet;
    /** 主界面画布 */
    static PageCanvas m_pUI;
    private Display m_pDisplay;
    /** 周期定时器，每次触发 runTimer */
    private Timer m_pTimer;

    public HexinMidlet() {
        m_pMidlet = this;
    }

    public static HexinMidlet GetMidlet() {
        return m_pMidlet;
    }

    public static PageCanvas GetUI() {
        return m_pUI;
    }

    public Display getDisplay() {
        return m_pDisplay;
    }

    /** 翻盖合上/打开键 (keyshut / keyopen)：画面不处理 */
    public static boolean isTestChangeScreen(int keyCode) {
        return keyCode != 0 && (keyCode == Config.shutKey || keyCode == Config.openKey);
    }

    /** 切换屏幕键：按当前画布的新尺寸重新布局 */
    public void setChangeScreen() {
        Displayable d = m_pDisplay.getCurrent();
        if (d instanceof Canvas) {
            Config.initScreen((Canvas) d);
            ((Canvas) d).repaint();
        }
    }

    /** 定时器每次触发 */
    public void runTimer() {
    }

    public void exit() {
        exit(true);
    }

    public void exit(boolean unconditional) {
        destroyApp(unconditional);
        notifyDestroyed();
    }

    protected void startApp() {
        if (m_pDisplay == null) {
            m_pDisplay = Display.getDisplay(this);
            m_pTimer = new Timer();
            m_pTimer.schedule(new TimerAdapter(this), 500, 500);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (m_pTimer != null) {
            m_pTimer.cancel();
        }
    }
}
