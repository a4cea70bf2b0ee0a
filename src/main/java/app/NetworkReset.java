/*
 * Delegates entirely to Config.resetState and keeps no state of its own.
 */
package app;

/**
 * 启动画面上的联网方式设置关闭后执行（Config.resetAction）：
 * 接入方式取保存的设置，重新选择服务器，下次连接即按新的方式
 */
final class NetworkReset {
    final void execute() {
        Config.resetState();
    }
}
