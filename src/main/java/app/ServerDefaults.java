/*
 * Reads the server host and port from system properties once, at class load, and falls back to the
 * defaults when a property is unset or empty. The HTTP pair copies the TCP pair.
 */
package app;

/**
 * 默认服务器（地址表为空或缺项时使用）
 * 地址和端口是设置：系统属性 hexin.server.host / hexin.server.port，
 * 缺省指向本机的行情服务器替身（stubs/，端口9123）。
 */
public final class ServerDefaults {
    public static String tcpAddress = setting("hexin.server.host", "127.0.0.1");
    /**
     * A non-numeric port property throws NumberFormatException here, which makes class
     * initialization fail.
     */
    public static int tcpPort = Integer.parseInt(setting("hexin.server.port", "9123"));
    public static String httpAddress = tcpAddress;
    public static int httpPort = tcpPort;

    private static String setting(String key, String def) {
        String value = System.getProperty(key);
        return value == null || value.length() == 0 ? def : value;
    }
}
