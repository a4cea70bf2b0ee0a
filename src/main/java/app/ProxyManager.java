/*
 * Reports the current NetworkSession endpoint as "address:port", resets that session, and opens
 * Config's network settings over the midlet's splash screen.
 */
package app;

/** 经代理联网时 (Config.useProxy) 启动画面用的代理：当前连接的名字、从头再来、联网设置 */
final class ProxyManager {
    String getCurrentName() {
        return NetworkSession.address + ":" + NetworkSession.port;
    }

    void reset() {
        NetworkSession.reset();
    }

    void showSettings() {
        HexinMidlet midlet = HexinMidlet.GetMidlet();
        Config.showNetworkSetting(midlet.getDisplay(), midlet.m_pSplash);
    }
}
