/*
 * Adds touch handling and content accessors to TextArea. onDrag records whether the pointer is
 * over the scroll bar, and onGesture uses that flag to pick the direction of a one-line scroll. A
 * press on the scroll bar pages up or down through handleKey.
 */
package app;

public final class TextView extends TextArea {
    private boolean overScrollArea = false;


    public TextView(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    /** 换成新文本并重新分行 */
    public final void setContent(String text) {
        // Replaces the text only while mode is 0; in any other mode appendText adds to it.
        appendText(text);
    }

    public final String getContent() {
        return getText();
    }

    /** 首行下标, 布局变化后恢复 */
    public final void setScroll(int top) {
        // Clamps to the last full page and to 0: with 17 lines and 7 per page, 15 becomes 10. Text
        // shorter than a page always gives 0.
        topIndex = Math.max(0, Math.min(top, lines.size() - linesPerPage));
    }

    public final boolean onDrag(int x, int y) {
        if (scrollBar != null && scrollable && scrollBar.contains(x, y)) {
            overScrollArea = true;
        } else {
            overScrollArea = false;
        }
        return super.onDrag(x, y);
    }

    public final boolean onPress(int x, int y) {
        super.onPress(x, y);
        if (scrollBar != null && scrollable && scrollBar.contains(x, y)) {
            if (scrollBar.hitTest(x, y) == 2) {
                handleKey(Config.keyDown);
            }
            if (scrollBar.hitTest(x, y) == 1) {
                handleKey(Config.keyUp);
            }
        }
        return true;
    }

    /**
     * Type 4 scrolls up one line and type 8 down, each reversed when the last drag was over the
     * scroll bar.
     */
    public final void onGesture(int eventType) {

        switch (eventType) {
            case 4:
                if (overScrollArea)
                    scrollLine(false);
                else
                    scrollLine(true);
                if (scrollBar != null) {
                    scrollBar.update(topIndex,
                            lines.size(), linesPerPage);
                }
                break;
            case 8:
                if (overScrollArea)
                    scrollLine(true);
                else
                    scrollLine(false);
                if (scrollBar != null) {
                    scrollBar.update(topIndex,
                            lines.size(), linesPerPage);
                }
                break;
            default:
                break;
        }
        HexinMidlet.GetUI().repaint();

    }
}
