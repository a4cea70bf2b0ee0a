/*
 * Speed test screen that, when the test finishes, sets the splash canvas to full screen and starts
 * the midlet, but only while isShowMain is false.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.SpeedTestScreen;

final class StartDialog extends SpeedTestScreen {
    StartDialog(Display d, Displayable parent) {
        super(d, parent);
    }

    @Override
    public final void onFinished() {
        if (HexinMidlet.isShowMain == false) {
            HexinMidlet.GetMidlet().m_pSplash.setFullScreenMode(true);
            HexinMidlet.GetMidlet().startMIDlet();
        }
    }
}
