/*
 * Draws a rounded strip of tab labels with the selected one highlighted, while press, drag and
 * release go straight to GestureArea. Its position is fixed, with only right affecting its size.
 * Selection starts at -1, so nothing is highlighted at first.
 */
package unnamed;

import app.GestureArea;

import javax.microedition.lcdui.Graphics;

public final class TabBar2 extends GestureArea {
    private int selected = -1;
    private String[] items = null;
    private Rect tabArea = null;

    public TabBar2(int top, int left, int bottom, int right) {
        super(100, 20, 135, right);
        tabArea = new Rect(20, 100, right - 20, 35);
    }

    public final void relayout(int top, int left, int bottom, int right) {
        setBounds(100, 20, 135, right);
        tabArea = new Rect(20, 100, right - 20, 35);
    }

    public final void setItems(String[] items) {
        this.items = items;
    }

    public final int selected() {
        return selected;
    }

    public final void setSelected(int index) {
        // Out-of-range indexes, and any call made before setItems, are ignored and leave the
        // previous selection in place.
        if (items != null && index >= 0 && index < items.length) {
            selected = index;
        }
    }

    public final void paint(Graphics g) {
        int x = tabArea.getX() + 2;
        int y = tabArea.getY() + 2;
        int w = tabArea.getWidth() - 4;
        int h = tabArea.getHeight() - 4;
        g.setColor(0x9FD2FF);
        g.fillRoundRect(tabArea.getX(), tabArea.getY(), tabArea.getWidth(), tabArea.getHeight(), 8, 8);
        g.setColor(0x000000);
        g.fillRoundRect(x, y, w, h, 6, 6);

        if (items != null) {
            // Subtracts two pixels for each gap between labels. With an inner width of 196 and
            // three labels, each label gets (196-4)/3 = 64. A zero-length array makes this
            // division throw ArithmeticException.
            int itemWidth = (w - ((items.length - 1) << 1)) / items.length;
            for (int i = 0; i < items.length; i++) {
                if (selected == i) {
                    g.setColor(0x2C7CC5);
                    g.fillRoundRect(x + 2, y + 2, itemWidth, h - 4, 8, 8);
                }
                g.setColor(0xFFFFFF);
                // Centres each label in its slot horizontally, and vertically by the font height.
                g.drawString(items[i], x + (itemWidth / 2), y + (h - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                x += itemWidth;
            }
        }
    }

    public final boolean onDrag(int x, int y) {
        return super.onDrag(x, y);
    }

    public final boolean onPress(int x, int y) {
        return super.onPress(x, y);
    }

    public final boolean onRelease(int x, int y) {
        return super.onRelease(x, y);
    }
}
