package app;

import javax.microedition.lcdui.Graphics;

final class TextLabel extends ItemPainter {

    private String text = "";

    public final void paint(Graphics g, int xOffset, int yOffset,
                            int defaultColor) {
        if (this.selected) {
            g.setColor(this.color);
        } else {
            g.setColor(defaultColor);
        }
        g.drawString(this.text, xOffset, yOffset, 20);
    }

    public final void setLabel(String label) {
        this.text = label;
    }
}
