/*
 * Abstract full-screen canvas base: each time it becomes visible it switches to full-screen mode
 * and asks for a repaint, while painting and the show-change hook do nothing here.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {

    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
    }

    protected void showNotify() {
        super.showNotify();
        // Full-screen mode is set again on every show, so it is restored whenever the canvas
        // returns to view.
        setFullScreenMode(true);
        repaint();
    }

    protected void onShowChanged(boolean shown) {
    }

    protected void paint(Graphics g) {
    }

    public int getWidth() {
        return super.getWidth();
    }

    public int getHeight() {
        return super.getHeight();
    }
}
