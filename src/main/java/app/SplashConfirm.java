/*
 * APN selection form whose apply step, whatever the choice, resets the network session, puts the
 * splash canvas into full-screen mode, resets Config state and then starts the midlet.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ApnSelectionForm;

final class SplashConfirm extends ApnSelectionForm {
    private final HexinMidlet midlet;

    SplashConfirm(HexinMidlet midlet, Display display, Displayable returnScreen) {
        super(display, returnScreen);
        this.midlet = midlet;
    }

    @Override
    public final void applySelection(boolean selected) {
        NetworkSession.reset();

        midlet.m_pSplash.setFullScreenMode(true);

        Config.resetState();

        midlet.startMIDlet();
    }
}
