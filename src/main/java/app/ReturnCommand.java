/*
 * A soft-key screen where the left and right keys both switch the MIDlet's display back to the
 * shared UI screen.
 */
package app;

import javax.microedition.lcdui.Display;

final class ReturnCommand extends SoftKeyScreen {

    ReturnCommand(PageCanvas owner, String title, String tip) {
        super(title, tip);
    }

    public final void onLeftKey() { Display.getDisplay(HexinMidlet.GetMidlet()).setCurrent(HexinMidlet.GetUI()); }
    public final void onRightKey() { Display.getDisplay(HexinMidlet.GetMidlet()).setCurrent(HexinMidlet.GetUI()); }
}
