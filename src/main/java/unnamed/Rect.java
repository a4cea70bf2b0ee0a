package unnamed;

// 矩形: 左上角与宽高
public final class Rect {
    /**
     * Set only by the constructor; width and height are not checked for sign.
     */
    private final int x, y, w, h;

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public final int getX() { return x; }
    public final int getY() { return y; }
    public final int getWidth() { return w; }
    public final int getHeight() { return h; }
}
