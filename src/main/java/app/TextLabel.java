/*
 * Draws its text with the top-left corner at the given offset: in its own inherited colour when
 * colored is set, otherwise in the caller's default colour.
 */
package app;

import javax.microedition.lcdui.Graphics;

final class TextLabel extends ItemPainter {

    private String text = "";

    public final void paint(Graphics g, int xOffset, int yOffset,
                            int defaultColor) {
        if (this.colored) {
            g.setColor(this.color);
        } else {
            g.setColor(defaultColor);
        }
        g.drawString(this.text, xOffset, yOffset, Graphics.LEFT | Graphics.TOP);
    }

    public final void setLabel(String label) {
        this.text = label;
    }
}
