/*
 * Rectangular screen region that turns pointer drags into swipe directions. onDrag stores a fixed
 * number of points, 4 by default, and when the buffer fills it compares the last point with the
 * first and passes a direction code to onGesture. Subclasses override onGesture, paint, handleKey
 * and the press and release hooks; press and release clear the buffer so each stroke starts fresh.
 * repaint forwards to the canvas taken from HexinMidlet at construction or set later through
 * setCanvas.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * <p>Description:手势识别</p>
 */
public class GestureArea {
   
    public int top;

    public int left;

    public int bottom;

    public int right;

    private Canvas canvas;

    private int pointCount = 4;

    private int[][] points = new int[pointCount][2];

    private short pointIndex=0;


    public GestureArea(int top, int left, int bottom, int right) {
        this.canvas = HexinMidlet.GetUI();
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public void setBounds(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    public final void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Edges are inclusive, so a point exactly on the right or bottom edge counts as inside.
     */
    public boolean contains(int x, int y) {
        if (left <= x && x <= right && top <= y && y <= bottom) {
            return true;
        } else {
            return false;
        }
    }

    public void paint(Graphics g) {
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    public boolean onPress(int pointerX, int pointerY) {
        this.resetPoints();
        return false;
    }

    public boolean onRelease(int pointerX, int pointerY) {
        this.resetPoints();
        return false;
    }

    public boolean onDrag(int x, int y) {
        // After a gesture fires, pointIndex equals pointCount, so the next drag starts a new
        // sample instead of writing past the array.
        if (pointIndex >= pointCount) {
            resetPoints();
        }

        // Tested before the increment, so with the default capacity the fourth stored point
        // triggers recognition.
        boolean isFull = pointIndex == pointCount - 1;

        points[pointIndex][0] = x;
        points[pointIndex][1] = y;

        pointIndex++;

        if (isFull) {
            // 1 right, 2 left, 4 down, 8 up, 0 too short, -1 diagonal
            int gesture = -1;

            int dx = points[pointCount - 1][0] - points[0][0];
            int dy = points[pointCount - 1][1] - points[0][1];

            // Squared length, so moves of 4 pixels or less give 0. E.g. dx 3, dy 2 gives 13 and
            // code 0; dx 10, dy -4 gives 116 and code 1. Equal |dx| and |dy| match no branch and
            // leave -1.
            int distance = dx * dx + dy * dy;

            if (distance > 16) {
                if (dx > Math.abs(dy) && dx > 0) {
                    gesture = 1;
                }
                else if (Math.abs(dx) > Math.abs(dy) && dx < 0) {
                    gesture = 2;
                }
                else if (dy > Math.abs(dx) && dy > 0) {
                    gesture = 4;
                }
                else if (Math.abs(dy) > Math.abs(dx) && dy < 0) {
                    gesture = 8;
                }
            }
            else {
                gesture = 0;
            }

            onGesture(gesture);
        }
        return true;
    }

    public void onGesture(int gesture) {
    }

    public final void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * Also resets the index; with capacity 1 the first and last point coincide, so every drag
     * reports 0.
     */
    public final void setPointCapacity(int capacity) {
        this.pointCount = capacity;
        this.points = new int[capacity][2];
        this.pointIndex = 0;
    }

    private void resetPoints() {
        for (int i = 0; i < this.points.length; i++ ) {
            int[] point = this.points[i];
            point[1] = (point[0] = 0);
        }
        this.pointIndex = 0;
    }
}
