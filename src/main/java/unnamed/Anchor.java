/*
 * Stores a left and top coordinate that starts at the origin; setLocation keeps x and y and
 * discards width and height.
 */
package unnamed;

public final class Anchor {
    private int left;
    private int top;

    public Anchor() {
        setLocation(0, 0, 0, 0);
    }

    public final void setLocation(int x, int y, int w, int h) {
        this.left = x;
        this.top = y;
    }

    public final int getTop() {
        return this.top;
    }

    public final int getLeft() {
        return this.left;
    }
}
