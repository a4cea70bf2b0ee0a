/*
 * Action button placed at the given rectangle with 0 as its second argument, and a click on it has
 * no effect.
 */
package app;

import unnamed.ActionButton;
import unnamed.Rect;

final class FinishListener extends ActionButton {
    FinishListener(SoftKeyScreen sscreen, Rect rect,int i) {
        super(rect, 0);
    }

    @Override
    public final void notifyClick() {
    }
}
