/*
 * Server selection screen bound to a display and a return screen; the midlet argument is not kept.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ServerSelectScreen;

final class MidletDialog extends ServerSelectScreen {
    MidletDialog(HexinMidlet midlet, Display display, Displayable returnScreen) {
        super(display, returnScreen);
    }
}
