/*
 * Models one buy or sell side of an order-book panel. load copies header values and per-order
 * volumes from the owner panel's table, starting at a row offset. draw paints a label, price and
 * time line, then a lots and orders summary, then volume and filled bars, then a grid of order
 * volumes. handleKey moves a cursor through grid rows and hands focus back to the owner at the
 * edges. The grid layout fields are computed once, on the first drawItems call, and handleKey
 * depends on them. So load should run before draw, and draw before key handling is meaningful.
 */
package unnamed;

import app.Config;
import app.NumberUtil;
import javax.microedition.lcdui.Graphics;

final class OrderRow {

    /** 时间 */
    private String time;
    /** 字符串数组 */
    private String[] items;
    /** 是否选中 */
    private boolean selected;
    /** 是否买 */
    private boolean buy;
    /** 价格 */
    private String price;
    /** 手数/笔 */
    private String summary;
    /** 笔数文本 */
    private String countText;
    /** 手数文本 */
    private String lotText;
    /** 委托数量 */
    private int volume;
    /** 成交量 */
    private int filledCount;
    /** 用于计算列宽的样本文本 */
    private String maxText;
    /** 间隔 */
    private int padding;
    /** 行间距 */
    private int rowGap;
    /** 列数 */
    private int columnCount;
    /** 列宽 */
    private int columnWidth;
    /** 行数 */
    private int rowCount;
    /** 可见行数 */
    private int visibleRows;
    /** 首个可见行 */
    private int firstRow;
    /** 选中的行 */
    private int cursor;
    /**
     * Supplies the data table, its column indexes, the line height, the bar height and the maximum
     * volume used for scaling.
     */
    private final SliderPanel owner;

    /**
     * 构造函数
     * @param sp 所属面板
     * @param isBuy 是否为买方
     */
    public OrderRow(SliderPanel sp, boolean isBuy) {
        this.owner = sp;
        buy = false;
        selected = false;
        countText = "笔";
        lotText = "手";
        time = "";
        price = "";
        summary = "";
        // Only its rendered width matters: it fixes the box width that sizes the grid columns.
        maxText = "9999";
        padding = 6;
        rowGap = 3;
        // -1 means no grid row has been reached yet; the first Down key moves it to row 0 once a
        // layout exists.
        cursor = -1;

        buy = isBuy;
    }

    /**
     * 根据参数表内容格式化整行。
     *
     * @param offset 偏移量
     * @param length 长度
     */
    public final void load(int offset, int length) {
        // With a non-positive length, the defaults stay and items stays null, so the row counts as
        // empty and cannot be selected.
        if (length > 0) {
            time = owner.getTable()[offset][owner.getTimeColumn()];
            price = owner.getTable()[offset][owner.getPriceColumn()];
            // The header fields come only from the first table row at offset; the loop below reads
            // all length rows.
            volume = Integer.parseInt(
                owner.getTable()[offset][owner.getVolumeColumn()]);
            countText = owner.getTable()[offset][owner.getCountColumn()]
                + "笔";
            lotText = owner.getTable()[offset][owner.getVolumeColumn()] + "手";
            // Volume is scaled by 100 before the integer division so two decimal places survive,
            // e.g. 350 lots over 4 orders passes 8750. A count of 0 throws ArithmeticException.
            summary = NumberUtil.formatDecimal(volume * 100 / Integer
                .parseInt(owner.getTable()[offset][owner.getCountColumn()]), 2, 1)
                + "手/笔";

            this.items = new String[length];
            for (int i = 0; i < (length); i++) {
                items[i] = owner.getTable()[i + offset][owner.getOrderVolumeColumn()];
                // Only rows whose low two flag bits equal 1 add their order volume to filledCount,
                // which drives the darker bar.
                if ((Integer.parseInt(
                    owner.getTable()[i + offset][owner.getFlagsColumn()]) & 0x3) == 1) {
                    filledCount += Integer.parseInt(owner
                        .getTable()[i + offset][owner.getOrderVolumeColumn()]);
                }
            }
        }
    }

    /**
     * 判断委托列表是否为空。
     *
     * @return 返回true表示委托列表为空；否则表示有数据。
     */
    private boolean isEmpty() {
        // Both a null array and a zero-length array count as empty.
        return !(items != null && this.items.length != 0);
    }

    /**
     * 判断委托行是否被选中。
     *
     * @return 返回true表示被选中；否则，表示不处于被选中状态。
     */
    public final boolean isSelected() {
        return selected;
    }

    /**
     * 选中或取消选中当前委托行。
     *
     * @param flag 若指定为<code>true</code>为选中当前委托行，否则取消选中。
     * @return 返回FALSE表示委托列表不包含任何委托记录行，状态未改变。
     */
    public final boolean setSelected(boolean flag) {
        if (!isEmpty()) {
            this.selected = flag;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 绘制单行委托记录。
     *
     * @param g 对象的绘图接口
     * @param x1 左边界
     * @param y1 上边界
     * @param x2 右边界
     * @param y2 下边界
     */
    public final void draw(Graphics g, int x1, int y1, int x2, int y2) {
        final int offsetX = 2;
        final int offsetY = 2;
        int displayX;
        int displayY = y1 + offsetY;
        int bandWidth = x2 - x1;

        int oldColor = g.getColor();
        g.setColor(0xffff00);
        if (buy) {
            displayX = g.getFont().stringWidth("委买") + padding;
            g.drawString("委买", x1, displayY, Graphics.TOP | Graphics.LEFT);
        } else {
            displayX = g.getFont().stringWidth("委卖") + padding;
            g.drawString("委卖", x1, displayY, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0xc0c0c0);
        g.drawString(price, displayX, displayY, Graphics.TOP | Graphics.LEFT);
        displayX += g.getFont().stringWidth(price) + padding;

        g.setColor(0xffffff);
        StringBuffer sb = new StringBuffer();
        try {
            // Expects an HHMMSS string, e.g. "093015" becomes "09:30:15". A string shorter than
            // four characters throws and is shown as "-".
            sb.append(time.substring(0, 2)).append(":").append(time.substring(2, 4)).append(":").append(time.substring(4));
        } catch (Exception e) {
            sb.append("-");
        }
        g.drawString(sb.toString(), displayX, displayY,  Graphics.TOP | Graphics.LEFT);

        // 在第一行下方画一条红线
        displayY += owner.getLineHeight();
        g.setColor(0xff0000);
        g.drawLine(x1, displayY, bandWidth, displayY);

        displayX = 2;
        displayY += rowGap;
        g.setColor(0xffffff);
        if (buy) {
            g.drawString("买1", displayX, displayY, Graphics.TOP | Graphics.LEFT);
            displayX += g.getFont().stringWidth("买1") + padding;
        } else {
            g.drawString("卖1", displayX, displayY, Graphics.TOP | Graphics.LEFT);
            displayX += g.getFont().stringWidth("卖1") + padding;
        }

        g.setColor(0xffff00); // 黄
        g.drawString(lotText, displayX, displayY, Graphics.TOP | Graphics.LEFT);
        displayX += g.getFont().stringWidth(lotText) + padding;

        g.drawString(countText, displayX, displayY, Graphics.TOP | Graphics.LEFT);
        displayX += g.getFont().stringWidth(countText) + padding;

        // When the summary would run past x2, the unit suffix is dropped. The shortened text is
        // kept until the next load.
        if (displayX + g.getFont().stringWidth(summary) > x2) {
            int f = summary.indexOf("手/笔");
            if (f >= 0) {
                summary = summary.substring(0, f);
            }
        }
        g.drawString(summary, displayX, displayY, Graphics.TOP | Graphics.LEFT);
        displayX += g.getFont().stringWidth(summary);

        // 委托量条
        displayY += owner.getLineHeight();

        int width;
        // A volume equal to the maximum fills the whole inner width. Otherwise the width scales,
        // e.g. band 100, inner 96, volume 50 of 200 gives 24 pixels.
        if (volume == owner.getMaxValue()) {
            width = bandWidth - offsetX - offsetX;
        } else {
            width = ((bandWidth - offsetX - offsetX) * volume)
                / owner.getMaxValue();
        }
        g.setColor(buy ? 0xff6979 : 0xf2ffa1);
        g.fillRect(offsetX, displayY, width, owner.getBarHeight());

        // 成交量条
        if (filledCount > 0) {
            // The filled bar is drawn over the volume bar as a fraction of volume itself, e.g. 25
            // filled of 50 covers half the inner width.
            width = ((bandWidth - offsetX - offsetX) * filledCount) / volume;
            g.setColor(buy ? 0xbd001e : 0x00b132);
            g.fillRect(offsetX, displayY, width, owner.getBarHeight());
        }
        
        if (!isEmpty()) {
            drawItems(g, offsetX, displayY + owner.getOrdersOffset(), x2 - offsetX, y2);
        }
        g.setColor(oldColor);
    }

    private void drawItems(Graphics g, int x1, int y1, int x2, int y2) {
        int oldColor = g.getColor();

        if (buy) {
            g.setColor(0xff0000);
        } else {
            g.setColor(0x00ff00);
        }

        // Layout is computed only while rowCount is still 0. After that, later calls reuse it even
        // if the bounds change.
        if (rowCount == 0) {
            // 计算显示方式
            visibleRows = ((y2 - y1) / owner.getLineHeight());
            int boxWidth = g.getFont().stringWidth(maxText);
            columnCount = ((x2 - x1) / (boxWidth + padding));
            // The last column needs no trailing padding, so one more column fits when the leftover
            // exceeds a box width. For example, width 118, box 24 and padding 6 give 3 columns
            // with 28 left over, so the count becomes 4.
            if ((columnCount + 1) * boxWidth + columnCount * padding < x2 - x1) {
                // 当前列数加一，补充剩余的空间
                columnCount++;
            }
            columnWidth = (x2 - x1) / columnCount;
            // This rounds up, so 7 items in 3 columns need 3 rows.
            rowCount = items.length / columnCount;
            if (items.length % columnCount != 0) {
                // 不能整除时行数加一
                rowCount++;
            }
        }

        int shownRows = Math.min(visibleRows, rowCount);
        int maxIndex = items.length - 1;
        int rowStart;
        for (int i = 0; i < shownRows; i++) {
            // Items are laid out row by row, so grid row r starts at index r times columnCount.
            rowStart = (firstRow + i) * columnCount;
            // The highlight appears only while this row is selected and the drawn grid row matches
            // the cursor.
            if (selected && firstRow + i == cursor) {
                // 高亮选中行
                int boxColor = g.getColor();
                g.setColor(0x5C77C4);
                g.fillRect(x1, y1 + i * owner.getLineHeight(), x2 - x1, owner.getLineHeight());
                g.setColor(boxColor);
            }
            for (int j = 0; j < columnCount;
                 j++) {
                // The last row can be partly filled, so the loop stops at the final item. When
                // more rows lie below the visible window, the bottom-right cell shows "..."
                // instead of its value.
                if (rowStart + j > maxIndex) {
                    break;
                } else if (i == shownRows - 1
                           && j == columnCount - 1
                           && firstRow + visibleRows < rowCount) {
                    // 在委托截断处标注省略号。
                    g.drawString("...", j * columnWidth + x1, y1 + i * owner.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(items[rowStart + j], j * columnWidth + x1, y1 + i * owner.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        g.setColor(oldColor);
    }

    /**
     * 处理行移动的按键
     *
     * @param keyCode 键值
     */
    public final boolean handleKey(int keyCode) {
        // Up moves the cursor and scrolls firstRow when the cursor passes above it. At row 0 or
        // below, the owner is asked to select a row upward, and this row deselects itself if the
        // owner accepts. Every path returns false.
        if (keyCode == Config.keyUp) {
            if (cursor > 0) {
                // 是否向上翻页
                if (--cursor < firstRow) {
                    firstRow--;
                }
            } else if (owner.selectRowToward(Config.keyUp)) {
                setSelected(false);
            }
        } else if (keyCode == Config.keyDown) {
            // rowCount stays 0 until the first draw, so before then Down always defers to the
            // owner.
            if (cursor < (rowCount -1)) {
                ++cursor;
                if (cursor >= (firstRow + visibleRows)) {
                    firstRow++;
                }
            } else {
                if (owner.selectRowToward(Config.keyDown)) {
                    setSelected(false);
                }
            }
        }
        return false;
    }
}
