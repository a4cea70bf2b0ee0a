/*
 * Paints a fixed-size filled swatch, in the item's own colour when colored is set and otherwise in
 * the given background, with its label just to the right.
 */
package app;

import javax.microedition.lcdui.Graphics;

final class TextItem extends ItemPainter {
    private String label;
    private int itemWidth = Config.itemWidth;
    private int itemHeight = Config.itemHeight;

    public final void paint(Graphics g, int x, int y, int backgroundColor) {
        if (this.colored) {
            g.setColor(this.color);
        }
        else {
            g.setColor(backgroundColor);
        }
        g.fillRect(x, y + 1, this.itemWidth, this.itemHeight);

        g.setColor(16777215);
        // The label starts 2 pixels past the swatch and is top-aligned at y, while the swatch
        // starts at y + 1.
        g.drawString(this.label, x + this.itemWidth + 2, y, Graphics.LEFT | Graphics.TOP);
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
