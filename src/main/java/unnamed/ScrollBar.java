/*
 * Vertical scroll bar with an up button, a down button and a gradient thumb in the track between
 * them. update turns a first-visible index, an item count and a page size into the thumb's pixel
 * top and height. scrollTo clamps an index before calling update, and paint draws only from these
 * cached values, so one of the two must run after the data changes. hitTest maps touches to
 * virtual keys, 1 for up and 2 for down, and startDrag changes how touches inside the track map.
 * bounds holds x, y, width and height.
 */
package unnamed;

import app.Config;
import app.StyleTheme;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动条
 */
public final class ScrollBar {
    /**
     * Pixel height of each end button; the usable track is bounds[3] minus twice this value.
     */
    private int buttonHeight = 10;

    private int perPage = 0;
    private int total = 0;
    private int[] bounds = null;

    private int thumbHeight = 0;
    private int unitSize = 0;
    /**
     * Absolute y of the thumb, not relative to bounds.
     */
    private int thumbTop = buttonHeight;

    /**
     * Set to 1 by startDrag; while it is 1, touches on the thumb itself also count as up or down,
     * split at its middle.
     */
    private int dragging = 0;

    private final int trackColorStart;
    private final int trackColorEnd;
    private final int thumbColorStart;
    private final int thumbColorEnd;
    /**
     * 新建一个滚动条
     * @param style 风格参数，暂无值
     * @param bounds 滚动条范围，[0, 1]为左上角坐标，[2, 3]为宽、高
     * @param total 总项数
     * @param perPage 每页显示项数
     */
    public ScrollBar(int style, int[] bounds, int total, int perPage) {
        this.bounds = bounds;
        update(0, total, perPage);
        // Colors are read from the theme once, here; paint uses these copies for both gradients.
        trackColorStart = Config.theme.getScrollerBgPrimary();
        trackColorEnd = Config.theme.getScrollerBgSecondary();
        thumbColorStart = Config.theme.getScrollerTbPrimary();
        thumbColorEnd = Config.theme.getScrollerTbSecondary();
    }
    /**
     * 设置绘制范围
     */
    public final void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    public final void scrollTo(int top, boolean down) {
        if (down) {
            // Scrolling down allows the last full page, so with total 50 and perPage 10 a top of
            // 45 becomes 40; scrolling up stops one short, at 39.
            if (top > total - perPage)
                top = total - perPage;
        } else {
            if (top >= total - perPage)
                top = total - perPage - 1;
        }
        // Also covers total below perPage, where the clamps above go negative.
        if (top < 0) {
            top = 0;
        }
        update(top, total, perPage);
    }
    /**
     * 更新滚动条
     * @param page 当前首项的位置
     * @param total 总项数
     * @param perPage 每页显示多少项
     */
    public final void update(final int page, final int total, final int perPage) {
        // 计算数值范围
        if (total <= perPage) {
            // Everything fits, so the thumb fills the whole track and unitSize is left unchanged.
            this.total = total;
            this.perPage = perPage;
            thumbTop = bounds[1] + buttonHeight;
            thumbHeight = bounds[3] - 2 * buttonHeight;
            return;
        } else {
            this.total = total;
            this.perPage = perPage;
        }

        // 计算高度
        if (this.total > 0) {
            // Pixels per item, rounded down and at least 1; the factor of 10000 cancels out in the
            // integer division.
            unitSize = 10000 * (bounds != null ? (bounds[3] - 2 * buttonHeight) : 0) / this.total;
            unitSize /= 10000;
        } else {
            unitSize = 0;
        }
        if (unitSize < 1)
            unitSize = 1;
        // The thumb covers perPage items: with a 100-pixel track, total 50 and perPage 10,
        // unitSize is 2 and the thumb is 20 pixels.
        thumbHeight = (this.total - this.perPage) > 0 ? (unitSize * this.perPage) : (bounds[3] - 2 * buttonHeight);

        // 计算位置
        int top = page + perPage;
        if (top <= this.perPage) {
            top = bounds[1] + buttonHeight;
        } else if (top >= this.total) {
            top = bounds[1] + bounds[3] - buttonHeight - thumbHeight;
        } else {
            // Each whole page moves the thumb by trackHeight / (total / perPage), and each
            // leftover item by unitSize; continuing the example, page 15 gives top 25, so one page
            // of 20 pixels plus 5 items of 2 puts the thumb at bounds[1] + 40.
            final int z = this.total / this.perPage;
            int y = 0;
            if (z != 0) {
                y = (bounds[3] - 2 * buttonHeight) / z;
            }
            y *= (top - this.perPage) / this.perPage;
            top = bounds[1] + buttonHeight + y + (top % this.perPage) * unitSize;

            // Keeps the thumb from extending past the bottom button.
            if (top > bounds[1] + bounds[3] - buttonHeight - thumbHeight) {
                top = bounds[1] + bounds[3] - buttonHeight - thumbHeight;
            }
        }
        thumbTop = top;
    }

    /**
     * 绘制滚动条
     */
    public final void paint(final Graphics g) {
        StyleTheme theme = Config.theme;
        g.setColor(theme.getScrollerBorder());
        // Border, track and buttons are drawn first so the thumb paints over the track.
        g.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);

        // 轨道
        fillGradient(g, bounds[0], bounds[1], bounds[3], bounds[2], trackColorStart,
                trackColorEnd);

        // 绘制头尾按钮
        g.setColor(theme.getScrollerTriangleBorder());
        g.drawRoundRect(bounds[0], bounds[1], bounds[2] - 1, buttonHeight, 3, 3);
        g.drawRoundRect(bounds[0], bounds[1] + bounds[3] - buttonHeight, bounds[2] - 1, buttonHeight, 3, 3);
        g.setColor(theme.getScrollerTriangleBg());
        g.fillRoundRect(bounds[0] + 1, bounds[1] + 1, bounds[2] - 2, buttonHeight - 1, 3, 3);
        g.fillRoundRect(bounds[0] + 1, bounds[1] + bounds[3] - buttonHeight + 1, bounds[2] - 2, buttonHeight - 1, 3, 3);

        // 绘制上下两个三角形
        g.setColor(theme.getScrollerTriangle());
        // Both arrows point outward, each apex one pixel inside the bar's top or bottom edge.
        drawArrow(g, bounds[0] + bounds[2] / 2, bounds[1] + 1, bounds[2] - 3, buttonHeight - 3, true);
        drawArrow(g, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] - 1, bounds[2] - 3, buttonHeight - 3, false);

        // 显示滑块
        fillGradient(g, bounds[0] + 1, thumbTop, thumbHeight, bounds[2] - 2, thumbColorStart,
                thumbColorEnd);
    }

    /**
     * 在从左至右方向上绘制渐变色
     */
    static private void fillGradient(Graphics g, int x, int y, int h, int w, int cs, int ce) {
        // Height comes before width in the parameters, and callers pass bounds[3] then bounds[2].
        final int sr = (cs >> 16) & 0xff;
        final int sg = (cs >> 8) & 0xff;
        final int sb = (cs >> 0) & 0xff;
        final int er = (ce >> 16) & 0xff;
        final int eg = (ce >> 8) & 0xff;
        final int eb = (ce >> 0) & 0xff;
        // The start color's weight is |80 - percent across|, so the left edge is 80% start color,
        // the column at 80% of the width is pure end color, and the right edge is back near 20%
        // start color.
        final int mid = 80;
        for (int i = 0; i < w; i++) {
            int a1 = Math.abs(mid - (i * 100) / w);
            int a2 = 100 - a1;
            g.setColor((sr * a1 + er * a2) / 100, (sg * a1 + eg * a2) / 100,
                    (sb * a1 + eb * a2) / 100);
            g.drawLine(x + i, y, x + i, y + h);
        }
    }

    /**
     * Fills a triangle with its apex at (cx, by) and its base h pixels below when u is true, or
     * above otherwise; an even width is bumped to odd so the apex is centered over the base.
     */
    static private void drawArrow(final Graphics g, final int cx, final int by, final int w, final int h, final boolean u) {
        int aw = w;
        if (aw % 2 == 0) {
            aw++;
        }
        g.fillTriangle(cx - aw / 2, u ? by + h : by - h, cx, by, cx + aw / 2, u ? by + h : by - h);
    }
    /**
     * 判断在一个触屏区域内，滚动条是否有响应:1-向上、2-向下
     * @param x 屏幕触点X坐标
     * @param y 屏幕触点Y坐标
     * @return 虚拟按键：1-向上、2-向下，或0
     */
    public final int hitTest(final int x, final int y) {
        // Every test uses strict inequalities, so a touch exactly on an edge returns 0.
        if (!(x > bounds[0] && x < (bounds[0] + bounds[2]))) {
            return 0;
        }
        if (y > bounds[1] && y < (bounds[1] + buttonHeight)) {
            return 1;
        }
        if (y < bounds[1] + bounds[3] && y > (bounds[1] + bounds[3] - buttonHeight)) {
            return 2;
        }
        // 相对于中线上下区分点击
        if (y > bounds[1] + buttonHeight && y < (thumbTop + thumbHeight / 2)) {
            // Above the thumb's middle, a plain touch counts only above the thumb, but during a
            // drag the thumb's upper half also counts as up.
            if (dragging == 1)
                return 1;
            if (y < thumbTop) {
                return 1;
            }
        } else if (y < bounds[1] + bounds[3] - buttonHeight && y > (thumbTop + thumbHeight / 2)) {
            if (dragging == 1)
                return 2;
            if (y > thumbTop + thumbHeight) {
                return 2;
            }
        }

        // Without a drag, touches on the thumb return 0, as does its exact middle row.
        return 0;
    }

    /**
     * Strict test against the whole bar, buttons included; edge pixels count as outside.
     */
    public final boolean contains(final int x, final int y) {
        if (x > bounds[0] && x < (bounds[0] + bounds[2]) && y > bounds[1] && y < (bounds[1] + bounds[3])) {
            return true;
        }
        return false;
    }

    /**
     * 开始滚动
     */
    public final void startDrag(final int key) {
        // key is ignored; the only effect is the changed mapping in hitTest.
        dragging = 1;
    }
}
