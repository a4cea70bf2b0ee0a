/*
 * Message form that, once confirmed, puts the midlet's splash canvas back into full-screen mode
 * and then starts the midlet.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.MessageForm;

final class SplashAlert extends MessageForm {
    private final HexinMidlet midlet;

    SplashAlert(HexinMidlet midlet, Display display, Displayable parent, String title, String msg) {
        super(display, parent, title, msg);
        this.midlet = midlet;
    }

    @Override
    public final void onConfirm() {
        midlet.m_pSplash.setFullScreenMode(true);

        midlet.startMIDlet();
    }
}
