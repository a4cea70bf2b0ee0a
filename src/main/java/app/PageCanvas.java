package app;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class PageCanvas extends BaseCanvas implements CommandListener {

    // ============ 启动画面用到的静态方法 (issue 2) ============
    /** 启动画面第一次布局已做 */
    public static boolean showHelpFlag = false;

    /**
     * 名字：splitLines
     * 说明：按宽度把文本分行 (遇换行符也分行)，结果放入 lines (先清空)
     * 返回：行数
     */
    public static int splitLines(Font font, int width, String text, Vector lines) {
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
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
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

    // ==================== 请求签名、网络方式（net） ====================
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

    // placeholder until the page engine lands: message box over the current screen
    public void showMessage(String title, String message) {
    }
}
