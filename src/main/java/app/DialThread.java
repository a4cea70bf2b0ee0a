/*
 * Dials the stored number on a separate thread by handing a tel: URI to the MIDlet's
 * platformRequest. Failures show notices through the shared UI.
 */
package app;

import javax.microedition.io.ConnectionNotFoundException;

final class DialThread extends Thread {

    private final String phoneNumber;

    DialThread(PageCanvas owner, String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void run() {
        try {
            HexinMidlet.GetMidlet().platformRequest("tel:" + this.phoneNumber);
        } catch (ConnectionNotFoundException e) {
            // This notice is for when the platform has no handler for the tel: URI; any other
            // exception gets the next, more general notice.
            HexinMidlet.GetUI().showMessage("信息提示", "无法正确拨打电话，请确认操作或者联系客户服务！");
        } catch (Exception e) {
            HexinMidlet.GetUI().showMessage("信息提示", "拨打电话时出现错误，请确认操作或者联系客户服务！");
        }
    }
}
