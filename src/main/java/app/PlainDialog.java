/*
 * Server selection screen built only from a display and the screen to return to.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ServerSelectScreen;

final class PlainDialog extends ServerSelectScreen {
    PlainDialog(Display d, Displayable parent) {
        super(d, parent);
    }
}
