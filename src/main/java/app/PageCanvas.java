package app;

import javax.microedition.lcdui.CommandListener;

public abstract class PageCanvas extends BaseCanvas implements CommandListener {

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
