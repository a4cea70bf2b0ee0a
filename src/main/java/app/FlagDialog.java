/*
 * Adds nothing to ServerSelectScreen; it passes the display, parent screen and waitForList flag
 * straight through.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ServerSelectScreen;

final class FlagDialog extends ServerSelectScreen {
    FlagDialog(Display d, Displayable parent, boolean waitForList) {
        super(d, parent, waitForList);
    }
}
