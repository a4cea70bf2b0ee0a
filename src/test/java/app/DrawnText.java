package app;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Test helper: paints into an image and records every string drawn, with its position. */
public final class DrawnText extends Graphics {
    /**
     * All pixel reads below assume this 240 by 320 size.
     */
    final Image image = Image.createImage(240, 320);
    final Graphics g = image.getGraphics();
    final List<String> texts = new ArrayList<String>();
    final List<int[]> places = new ArrayList<int[]>();

    /** Index of the first string drawn that contains s, -1 if none. */
    public int find(String s) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).indexOf(s) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** Number of pixels painted in colour rgb. */
    public int count(int rgb) {
        int[] px = new int[240 * 320];
        image.getRGB(px, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            // Alpha is masked off, so rgb is given as 0xRRGGBB.
            n += (px[i] & 0xFFFFFF) == rgb ? 1 : 0;
        }
        return n;
    }

    /**
     * Throws IndexOutOfBoundsException if s was never drawn, since find then returns -1.
     */
    public int[] at(String s) {
        return places.get(find(s));
    }

    /**
     * Records the anchor point as given; the anchor flags are not kept, so x and y are not always
     * the top-left corner.
     */
    public void drawString(String s, int x, int y, int anchor) {
        texts.add(s);
        places.add(new int[] { x, y });
        g.drawString(s, x, y, anchor);
    }

    /**
     * The remaining calls forward to the image's graphics so the drawing is real and count sees
     * it.
     */
    public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
    public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
    public int getClipX() { return g.getClipX(); }
    public int getClipY() { return g.getClipY(); }
    public int getClipWidth() { return g.getClipWidth(); }
    public int getClipHeight() { return g.getClipHeight(); }
    public void setColor(int c) { g.setColor(c); }
    public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
    public int getColor() { return g.getColor(); }
    public void setFont(Font f) { g.setFont(f); }
    public Font getFont() { return g.getFont(); }
    public void translate(int x, int y) { g.translate(x, y); }
    public int getTranslateX() { return g.getTranslateX(); }
    public int getTranslateY() { return g.getTranslateY(); }
    public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
    public void drawRect(int a, int b, int c, int d) { g.drawRect(a, b, c, d); }
    public void fillRect(int a, int b, int c, int d) { g.fillRect(a, b, c, d); }
    public void drawRoundRect(int a, int b, int c, int d, int e, int f) { g.drawRoundRect(a, b, c, d, e, f); }
    public void fillRoundRect(int a, int b, int c, int d, int e, int f) { g.fillRoundRect(a, b, c, d, e, f); }
    public void drawArc(int a, int b, int c, int d, int e, int f) { g.drawArc(a, b, c, d, e, f); }
    public void fillArc(int a, int b, int c, int d, int e, int f) { g.fillArc(a, b, c, d, e, f); }
    public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
    public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
    /**
     * Routed through drawString so single characters and substrings are recorded too;
     * drawSubstring("abcdef", 1, 3, ...) records "bcd".
     */
    public void drawChar(char c, int x, int y, int a) { drawString(String.valueOf(c), x, y, a); }
    public void drawSubstring(String s, int o, int n, int x, int y, int a) { drawString(s.substring(o, o + n), x, y, a); }
}
