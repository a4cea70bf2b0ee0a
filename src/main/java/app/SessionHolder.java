/*
 * Holds one shared session in a static field, which stays null until something assigns it.
 */
package app;

/**
 * 测速用的网络会话（SpeedTestScreen创建和断开）
 */
public final class SessionHolder {
    public static NetworkSession session = null;
}
