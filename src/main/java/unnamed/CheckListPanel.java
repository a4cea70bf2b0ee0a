/*
 * A scrollable popup panel with a title bar, wrapped body text, an optional close box in the
 * title, and an optional row of buttons, each drawn normally or greyed according to a per-button
 * checked flag. The layout method wraps the text into rows, sizes the content area, and creates a
 * scroll bar only when the rows outnumber the visible lines. The shared scrollOffset is moved by
 * key paging, single-line swipes and drags on the scroll bar, and drawContent renders from it.
 * Hit-test methods map a pointer position to the text area, the close box or a button.
 */
package unnamed;

import app.Config;
import app.PageCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CheckListPanel extends GestureView {
    private String   title;
    private String   text;
    private String[] labels; // 按钮标签

    /**
     * Wrapped lines of the text, filled by PageCanvas.splitLines during layout and read by
     * drawContent.
     */
    private Vector rows; 
    private int lineCount; 
    /**
     * Number of whole lines that fit in contentHeight; it is also the page size used when paging
     * with keys.
     */
    private int visibleLines;
    private int contentHeight; // 内容高度
    private int panelWidth;
    private int scrollOffset; // 横向或纵向移动的偏移量
    private boolean scrollable; // 是否滚动
    /**
     * Stays null unless the text has more rows than fit.
     */
    private ScrollBar scrollBar;
    /**
     * Set by trackPoint when the last tracked point lay on the scroll bar; onSwipe uses it to
     * reverse the swipe direction.
     */
    private boolean overScrollArea;
    /**
     * Assigned only in drawContent, so it is 0 until the panel has been painted with the close box
     * enabled.
     */
    private int closeButtonWidth;
    /**
     * One flag per label, indexed in step with labels when the buttons are drawn.
     */
    private boolean[] checked;

    /**
     * Static, so every instance shares it; each constructor call overwrites it from the screen
     * width.
     */
    private static int scrollBarWidth = 8;

    /**
     * labels must not be null here, because its length sizes the checked array, even though layout
     * and drawContent allow a null labels.
     */
    public CheckListPanel(Canvas canvas, int[] bounds, String[] labels, String title, String initText) {
        super(canvas, bounds);
        this.labels = labels;

        this.title = title;
        this.text = initText;
        this.rows = new Vector();

        // Integer division, e.g. a 240-pixel screen gives a bar 12 pixels wide.
        scrollBarWidth = Config.screenWidth / 19;
        this.checked = new boolean[labels.length];
        for (int i = 0; i < labels.length; i++) {
            this.checked[i] = true;
        }
        this.layout(bounds, labels, initText);
    }

    /**
     * The caller's array is kept by reference, so later changes to it show at the next repaint;
     * its length must cover every label index.
     */
    public final void setChecked(boolean[] ck) {
        this.checked = ck;
    }

    private void layout(int[] bounds, String[] labels, String text) {
        // Text wrapping stops short of the scroll bar column, with a 2-pixel gap and one more
        // pixel of margin in the wrap width.
        this.panelWidth = bounds[2] - scrollBarWidth - 2;
        this.lineCount = PageCanvas.splitLines(Config.getFont(), this.panelWidth - 1, text, this.rows);
        // One line is always reserved for the title. With buttons, the old style also subtracts a
        // bar height, while the new style with the close box in the title subtracts another line,
        // e.g. height 200 and line height 20 gives 160 and 8 visible lines.
        if (!Config.popWinCloseBtnInTitleEnable || !Config.popWinNewStyle) {
            if (labels != null) {
                this.contentHeight = (bounds[3] - Config.getBarHeight()) - Config.lineHeight;
            } else {
                this.contentHeight = bounds[3] - Config.lineHeight;
            }
        } else {
            if (labels != null) {
                this.contentHeight = (bounds[3] - Config.lineHeight) - Config.lineHeight;
            } else {
                this.contentHeight = bounds[3] - Config.lineHeight;
            }
        }
        this.visibleLines = this.contentHeight / Config.lineHeight;
        this.scrollable = false;
        if (this.visibleLines < this.lineCount) { // 有滚动条时使用
            this.scrollable = true;
            // Bar sits at the right edge just below the title and is as tall as the content area.
            int[] scrollerBound = {bounds[0] + bounds[2] - scrollBarWidth,
                    bounds[1] + Config.lineHeight, scrollBarWidth, this.contentHeight};
            this.scrollBar = new ScrollBar(1, scrollerBound, this.lineCount, this.visibleLines);
        }
        // Every layout restarts at the top, so setContent always shows the new text from its first
        // line.
        this.scrollOffset = 0;
    }

    public final void drawContent(Graphics g) {
        int yPos = this.bounds[1];

        // fill backgroung
        g.setColor(Config.theme.getMessageBoxBgColor());
        g.fillRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);

        // draw title of message box
        g.setFont(Config.getFont());
        g.setColor(Config.theme.getTitleBgColor());
        g.fillRect(this.bounds[0], this.bounds[1], this.bounds[2], Config.lineHeight);
        g.setColor(Config.theme.getTitleFontColor());
        g.drawString(this.title, bounds[0] + 2, bounds[1], Graphics.LEFT | Graphics.TOP);

        if (Config.popWinCloseBtnInTitleEnable) {
            // The close box is a rounded square sized from the title bar height, and the two
            // diagonals drawn inside it form an X.
            this.closeButtonWidth = Config.titleBarHeight() - 1;
            g.drawRoundRect(this.bounds[0] + this.bounds[2] - this.closeButtonWidth, this.bounds[1] + 1,
                    this.closeButtonWidth - 2, Config.titleBarHeight() - 3, 4, 4);
            g.drawLine(this.bounds[0] + this.bounds[2] - this.closeButtonWidth + 2, this.bounds[1] + 1 + 2,
                    this.bounds[0] + this.bounds[2] - this.closeButtonWidth + this.closeButtonWidth - 4, this.bounds[1] + 1
                            + Config.titleBarHeight() - 5);
            g.drawLine(this.bounds[0] + this.bounds[2] - this.closeButtonWidth + this.closeButtonWidth - 4, this.bounds[1] + 1 + 2,
                    this.bounds[0] + this.bounds[2] - this.closeButtonWidth + 2, this.bounds[1] + 1 + Config.titleBarHeight() - 5);
        }

        yPos += Config.lineHeight;
        g.setColor(Config.theme.getMessageBoxFontColor());
        // Draws from scrollOffset through scrollOffset + visibleLines inclusive, e.g. offset 3
        // with 8 visible lines draws rows 3 to 11 if they exist.
        for (int i = this.scrollOffset; i < this.rows.size() && i <= this.scrollOffset + this.visibleLines; i++) {
            g.drawString((String) this.rows.elementAt(i), this.bounds[0] + 2, yPos, Graphics.LEFT | Graphics.TOP);
            yPos += Config.lineHeight;
        }

        // draw command buttons if needed
        if (this.labels != null) {
            g.setFont(Config.getFont());
            g.setColor(Config.theme.getButtonFontColor());
            // The button strip starts right under the title line plus the content area, matching
            // the height taken off in layout.
            yPos = (bounds[1] + this.contentHeight) + Config.lineHeight;
            int cnt = this.labels.length;
            // Buttons share the width equally by integer division, e.g. 241 pixels over 3 labels
            // gives 80 each.
            int width = this.bounds[2] / cnt, height = Config.getBarHeight();
            if (Config.popWinCloseBtnInTitleEnable && Config.popWinNewStyle) { 
                height = Config.lineHeight + 1;
            }
            int xPos = bounds[0];
            g.fillRect(bounds[0], yPos, bounds[2], height);
            for (int i = 0; i < this.labels.length; i++, xPos += width) {
            	if (i<0) continue;
                // A null or empty label leaves its slot as plain strip background.
                if (this.labels[i] != null && this.labels[i].length() > 0) {
                    g.setColor(Config.theme.getButtonBoardColor());
                    g.fillRoundRect(xPos, yPos, width, height, 4, 4);

                    // 被选中时显示正常背景色，否则显示为淡灰色
                    if (this.checked[i] == true) {
                        g.setColor(Config.theme.getButtonBgColor());
                    } else {
                        g.setColor(0x969696);
                    }

                    g.fillRoundRect(xPos + 1, yPos + 1, width - 2, height - 2, 4, 4);

                    g.setColor(Config.theme.getButtonFontColor());
                    
                    // Centred horizontally on the slot and vertically by half the spare height,
                    // e.g. height 21 and font height 15 put the text 3 pixels down.
                    g.drawString(labels[i], xPos + (width / 2),
                            yPos + ((height - Config.fontHeight) / 2), Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

        // draw the scrollbar when it is needed
        if (this.scrollable && this.scrollBar != null) {
            this.scrollBar.paint(g);
        }
    }

    // set new bounds for this panel
    public final void setBounds(int[] bounds) {
        // Only the bounds change; rows, contentHeight and the scroll bar keep their old geometry
        // until setContent runs layout again.
        this.bounds = bounds;
    }

    // replace the text and lay it out again
    public final void setContent(String text){
    	this.text = text;
        // Dropped first so a bar from longer earlier text does not survive when the new text fits.
        this.scrollBar = null;
        this.layout(this.bounds, this.labels, this.text);
    }

    // whether the point lies in the panel
    public final boolean contains(int x, int y) {
        // Half-open on the right and bottom edges.
        return x >= bounds[0] && x < bounds[0] + bounds[2] && y >= bounds[1] && y < bounds[1] + bounds[3];
    }

    // the pointer is lifted: scrolling by drag ends
    public final boolean onRelease(int x, int y) {
        this.overScrollArea = false;
        return trackPoint(x, y);
    }

    public final String getContent() {
        return this.text;
    }

    public final void setTitle(String text) {
        this.title = text;
    }

    /**
     * Down moves a full page and then snaps so that the last page is full, e.g. 20 lines with 8
     * visible go 0, 8, 12. Up moves back a page and stops at 0.
     */
    public final boolean handleKey(int key) {
        if (key == Config.keyDown) {
            if (this.scrollable && this.scrollOffset + this.visibleLines < this.lineCount) {
                this.scrollOffset += this.visibleLines;
                if (this.scrollOffset + this.visibleLines >= this.lineCount) {
                    this.scrollOffset = this.lineCount - this.visibleLines;
                }
            } else  {
                return false;
            }
        }

        if (key == Config.keyUp) {
            if (this.scrollable || !(this.scrollOffset == 0)) {
                this.scrollOffset -= this.visibleLines;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            } else {
                return false;
            }
        }

        // Keeps the scroll bar thumb in step with the new offset before only the panel area is
        // repainted.
        if(this.scrollable && this.scrollBar != null) {
            this.scrollBar.update(this.scrollOffset, this.lineCount, this.visibleLines);
        }
        this.canvas.repaint(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
        return false;
    }

    /**
     * Without a scroll bar this returns false and never reaches the gesture tracking in the
     * superclass.
     */
    public final boolean trackPoint(int x, int y) {
        if (this.scrollable && this.scrollBar != null) {
            if (this.scrollBar.contains(x, y)) {
                this.overScrollArea = true;
            } else {
                this.overScrollArea = false;
            }
            return super.trackPoint(x, y);
        } else {
            return false;
        }
    }

    public final boolean isOverList(int x, int y) {
        // Strict comparisons leave out the border pixels and the title row.
        if (((x > bounds[0] && x < bounds[0] + bounds[2]) && (y > (bounds[1] + Config.lineHeight)
                && y < (bounds[1] + Config.lineHeight + contentHeight)))) {
            return true;
        }

        return false;
    }

    public final boolean hitClose(int x, int y) {
        // The hit area reaches 6 pixels left of the close box; before the first paint
        // closeButtonWidth is 0, so only that 6-pixel strip responds.
        if ((x <= bounds[0] + bounds[2]) && (x >= bounds[0] + bounds[2] - (6 + closeButtonWidth))
                && ((y < bounds[1] + Config.titleBarHeight()) && (y > bounds[1]))) {
            return true;
        } else {
            return false;
        }
    }

    // returns the 1-based index of the button under the point, 0 if none
    public final int hitButton(int x, int y) {
        int index = 0;
        // The area is strictly below the content area and above the bottom edge.
        if ((y > (bounds[1] + Config.lineHeight + contentHeight) && y < (bounds[1] + bounds[3])) && (x > bounds[0] && x < bounds[0] + bounds[2])) {
            // Example: bounds x 0, width 242 and 3 labels give slots of 80; x 241 maps to 4, which
            // min clamps to 3.
            index = Math.min((x - bounds[0]) / (bounds[2] / labels.length) + 1, labels.length);

            return index;
        }

        return 0;
    }

    // gesture action: types 4 and 8 move one line in opposite directions
    protected final void onSwipe(int gestureType) {
        switch(gestureType) {
        // Over the scroll bar the offset follows the swipe as the thumb would; over the text it
        // goes the other way, so the content moves with the finger.
        case SWIPE_DOWN:
            if (this.overScrollArea) {
                scrollOffset++;
            } else {
                scrollOffset--;
            }
            break;
        case SWIPE_UP:
            if (this.overScrollArea) {
                scrollOffset--;
            } else {
                scrollOffset++;
            }
            break;
        }

        // When the text overflows, this keeps the offset between 0 and the start of the last full
        // page.
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset >= this.lineCount - this.visibleLines) {
            scrollOffset = this.lineCount - this.visibleLines;
        }

        if (this.scrollable && this.scrollBar != null) {
            this.scrollBar.update(this.scrollOffset, this.lineCount, this.visibleLines);
        }
        this.canvas.repaint(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
    }

    public final boolean onPress(int x, int y) {
        // Starts gesture tracking but reports the press as not handled.
        super.onPress(x, y);

        return false;
    }

    public final boolean onDrag(int x, int y) {
        // The superclass sees every drag first so gesture detection keeps working.
        super.onDrag(x, y);

        if (this.scrollable && this.scrollBar != null) {
            if (this.scrollBar.contains(x, y)) {
                // Dragging over the scroll bar pages through handleKey: hit zone 2 pages down and
                // zone 1 pages up, and the drag counts as handled only when it is on the bar.
                if (this.scrollBar.hitTest(x, y) == 2) {
                    handleKey(Config.keyDown);
                }

                if (this.scrollBar.hitTest(x, y) == 1) {
                    handleKey(Config.keyUp);
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
