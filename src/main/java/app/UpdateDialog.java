/*
 * Upgrade prompt tied to a SplashCanvas; choosing later puts that canvas back into full-screen
 * mode, and everything else comes from UpgradePrompt.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.UpgradePrompt;

final class UpdateDialog extends UpgradePrompt {
    private final SplashCanvas owner;

    UpdateDialog(SplashCanvas owner, Display display, Displayable parent, String downloadUrl) {
        super(display, parent, downloadUrl);
        this.owner = owner;
    }

    public final void onLater() {
        owner.setFullScreenMode(true);
    }
}
