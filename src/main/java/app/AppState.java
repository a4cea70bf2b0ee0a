package app;

import java.util.Hashtable;

import unnamed.SpeedTestScreen;

/**
 * 网络会话用到的全局状态
 * config 是服务器地址表 (address 存储中的 key=value)。
 */
public final class AppState {
    /**
     * Keys are trimmed and lower-cased and values trimmed by Config.getAddressList, which clears
     * and refills this table on every successful read.
     */
    public static Hashtable config = new Hashtable();
    // 测速时由测速界面提供服务器地址并接收测试结果
    public static boolean useServerManager = false;
    public static SpeedTestScreen serverManager = null;
    public static boolean timingEnabled = false;
    public static long lastRoundTrip = 0L;
    public static boolean skipSessionTimer = false;
    public static int networkType = 0;
    public static boolean syncCursor = false;

    // TCP分包格式：1 = 4个0xFD + 8位十六进制长度 + 0，见stubs/java/quoteserver/QuoteServer.java
    public static int getProtocolMode() {
        return 1;
    }

    // 运营商：cmcc=1，telecom=2，unicom=3
    public static int getNetworkType() {
        return networkType;
    }
}
