/*
 * Collects touch points in a small fixed buffer and turns the net movement across each full run of
 * points into a swipe direction for subclasses. Press and drag handlers empty the buffer, while
 * trackPoint appends points and classifies the movement on the point that fills the buffer, then
 * calls onSwipe. The buffer size, point count and array are shared state that reset replaces.
 * Drawing is handed to subclasses through drawContent.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 手势识别视图基类，跟踪触屏的移动趋势，并在适当时机发出
 * onSwipe 事件。
 */
public abstract class GestureView {
    
	/** 手势的移动方向 */
    /** 向右移动 */
    public static final int SWIPE_RIGHT = 0x1;
    /** 向左移动 */
    public static final int SWIPE_LEFT = 0x2;
    /** 向下移动 */
    public static final int SWIPE_DOWN = 0x4;
    /** 向上移动 */
    public static final int SWIPE_UP = 0x8;

    /** 屏幕差分值 */
    private static final int DEFAULT_DIFF = 16;

    /** 绑定的目标Canvas */
    protected Canvas canvas;
    
    /** 控件的显示范围 */
    protected int[] bounds;

    /** 滑动轨迹历史的跟踪点个数 */
    private int historySize = 4;
    /** 滑动轨迹跟踪点缓冲区 */
    private int [][] points = new int[historySize][2];
    /** 滑动轨迹跟踪点计数器 */
    private short pointCount = 0;

    /**
     * 构造函数
     * 
     * @param canvas 指定canvas，向其输出事件通知
     */
    protected GestureView(Canvas canvas, int[] bounds) {
        this.canvas = canvas;
        this.bounds = bounds;
    }

    /**
     * 描绘控件内容。
     */
    public final void draw(Graphics g) {
        drawContent(g);
    }

    /**
     * 描绘控件的内容，必须由子类实现。
     */
    abstract protected void drawContent(Graphics g);

    /**
     * 触摸事件处理。
     */
    public boolean onPress(int x, int y) {
        // Discarding any partial run here keeps a swipe from mixing points recorded before this
        // press.
        clearHistory();
        return false;
    }
    
    /**
     * 拖拽事件处理
     */
    public boolean onDrag(int x, int y) {
        clearHistory();
        return false;
    }

    /**
     * 滑动跟踪事件处理。
     */
    protected boolean trackPoint(int x, int y) {
        int dx;
        int dy;
        // A buffer left full by the previous run is emptied first, so each run of historySize
        // points is classified once. With the default size of 4, the fourth call classifies and
        // the fifth starts a new run.
        boolean bFullHistory = (pointCount >= historySize);
        if (bFullHistory) {
            // 如果已经累计了足够的轨迹点，则清空轨迹历史。
            clearHistory();
        }
        // 判断这是否是检查手势的最后一个点
        bFullHistory = (pointCount == historySize - 1);

        // add the current point to the history
        points[pointCount][0] = x;
        points[pointCount][1] = y;
        // 添加一个轨迹点
        pointCount++;

        if (bFullHistory) {
            int swipeDirection = 0;
            // 计算滑动的位移
            dx = points[(historySize - 1)][0] - points[0][0];
            // Only the first and last points of the run count; the points in between are ignored.
            dy = points[(historySize - 1)][1] - points[0][1];
            // 滑动距离（平方）如果大于某个值（即差分），则划分方向
            if ((dx * dx + dy * dy) > DEFAULT_DIFF) {
                // A squared distance above 16 means the run moved more than 4 units. For example,
                // (0,0) to (10,3) gives dx=10 and dy=3; 109 exceeds 16 and 10 exceeds 3, so the
                // run is SWIPE_RIGHT. When |dx| equals |dy|, no branch matches and the direction
                // stays 0.
                if ((dx > Math.abs(dy)) && (dx > 0)) {
                    // 明显向右滑
                    swipeDirection = SWIPE_RIGHT;
                } else if ((Math.abs(dx) > Math.abs(dy)) && (dx < 0)) {
                    // 明显向左滑
                    swipeDirection = SWIPE_LEFT;
                } else if ((dy > Math.abs(dx)) && (dy > 0)) {
                    // 明显向下滑
                    swipeDirection = SWIPE_DOWN;
                } else if ((Math.abs(dy) > Math.abs(dx)) && (dy < 0)) {
                    // 明显向上滑
                    swipeDirection = SWIPE_UP;
                }
            }
            // This runs for every full run, passing 0 when the movement was too short or exactly
            // diagonal.
            onSwipe(swipeDirection);
        }
        return true;
    }

    /**
     * 滑动事件处理。
     *
     * @param direction 滑动的方向，取值为 SWIPE_* 之一，0 表示未识别出方向
     */
    protected void onSwipe(int direction) {
    }

    /**
     * 将跟踪点个数改为 2，并清除原来的跟踪轨迹。
     */
    public final void reset(int value) {
        // Resetting pointCount together with the new, smaller array keeps the next write index
        // inside it, and a swipe is then decided on every second point.
        this.historySize = 2;
        this.points = new int[this.historySize][2];
        this.pointCount = 0;
    }

    /**
     * 清除原来的跟踪轨迹。
     */
    private void clearHistory() {
        // Using points.length makes the loop follow the current buffer, including the one that
        // reset allocates.
        for (int i = 0; i < points.length; i++) {
            points[i][0] = points[i][1] = 0;
        }
        pointCount = 0;
    }
}
