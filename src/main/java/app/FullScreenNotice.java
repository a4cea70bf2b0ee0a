package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.UpgradePrompt;

final class FullScreenNotice extends UpgradePrompt {
    private final SplashCanvas owner;

    FullScreenNotice(SplashCanvas owner, Display display, Displayable parent, String title) {
        super(display, parent, title);
        this.owner = owner;
    }

    public final void onLater() {
        owner.setFullScreenMode(true);
    }
}
