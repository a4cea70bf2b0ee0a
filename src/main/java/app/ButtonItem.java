/*
 * Draws a labelled rounded button at a stored rectangle, taking its colours from InputPanel's
 * static palette according to whether the button is pressed.
 */
package app;

import javax.microedition.lcdui.Graphics;

final class ButtonItem {
    private String text;
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public ButtonItem(InputPanel panel, String text, int x, int y, int width, int height) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final String toString() {
        return this.text;
    }

    public final void draw(Graphics g, boolean pressed) {
        drawButton(g, this.x, this.y, this.width, this.height, pressed);
    }

    /**
     * Fills an outer rounded rectangle, then an inner one inset by 1 pixel on each side, so a
     * 1-pixel ring of the first colour shows as the border.
     */
    public final void drawButton(Graphics g, int x, int y, int width, int height, boolean pressed) {
        g.setColor(pressed ? InputPanel.pressedColor : InputPanel.keyColor);
        g.fillRoundRect(x, y, width, height, 8, 8);
        g.setColor(pressed ? InputPanel.shadowColor : InputPanel.borderColor);
        g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 8, 8);

        g.setColor(pressed ? InputPanel.highlightColor : InputPanel.lightColor);

        // Centres the label vertically, e.g. height 30 with a 12-pixel font gives labelY = y + 9;
        // the horizontal centre comes from the HCENTER anchor at x + width / 2.
        int labelY = y + (height - g.getFont().getHeight()) / 2;
        g.drawString(this.text, x + width / 2, labelY, Graphics.HCENTER | Graphics.TOP);
    }
}
