package app;

import unnamed.ActionButton;
import unnamed.Rect;

final class PlaceholderItem extends ActionButton {
    /**
     * Passes only the rectangle, with 0, to the superclass; other arguments go unused.
     */
    PlaceholderItem(SoftKeyScreen aBar, Rect r, int text) {
        super(r, 0);
    }

    /**
     * Clicking does nothing.
     */
    public final void notifyClick() {
    }
}
