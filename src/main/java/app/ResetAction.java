/*
 * APN selection form whose apply step runs the shared Config reset action whether or not the
 * selected flag is set.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ApnSelectionForm;

final class ResetAction extends ApnSelectionForm {
    ResetAction(Display display, Displayable returnScreen) {
        super(display, returnScreen);
    }

    @Override
    public final void applySelection(boolean selected) {
        Config.resetAction.execute();
    }
}
