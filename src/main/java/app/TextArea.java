/*
 * Shows wrapped text under a title and scrolls it a page or a line at a time. appendText stores
 * the text, splits it with PageCanvas.splitLines, and creates or updates a scroll bar when it
 * spans more than one page. paint draws the title, an optional logo, the visible lines from
 * topIndex, an optional two-button bar and the scroll bar. handleKey and the scroll methods move
 * topIndex and keep the bar in step. linesPerPage is recomputed from the height in the
 * constructor, appendText and paint.
 */
package app;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ScrollBar;

public class TextArea extends GestureArea {
    public Vector lines;
    public int topIndex = 0;
    public ScrollBar scrollBar = null;
    public boolean scrollable = false;
    private StringBuffer textBuffer;
    public int mode = 0;
    public int selection = 0;
    private boolean expanded = false;
    private Image icon = null;
    public int linesPerPage = 8;
    private String title;

    public final void resetPoints() {
        textBuffer.toString();
    }

    public final String getText() {
        return textBuffer.toString();
    }


    public TextArea(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
        title = "";
        textBuffer = new StringBuffer();
        topIndex = 0;
        lines = new Vector();
        // One row of fontHeight + 1 pixels is reserved for the title: with a height of 121 and
        // fontHeight 14, (120 / 15) - 1 = 7 lines per page.
        linesPerPage = (this.bottom - top - 1) / (Config.fontHeight + 1) - 1;
    }

    /**
     * In mode 0 this replaces the text and returns to the top; any other mode appends. The text is
     * trimmed, and null changes nothing but still re-splits the lines.
     */
    public final void appendText(String str) {
        if (mode == 0) {
            linesPerPage = (bottom - top - 1)
                    / (Config.fontHeight + 1) - 1;
            textBuffer.delete(0, textBuffer.length());
            if (lines != null)
                lines.removeAllElements();
            topIndex = 0;
        }
        if (str != null)
            textBuffer.append(str.trim());

        Font font = Config.getFont();
        PageCanvas.splitLines(font, right - left - 1, textBuffer.toString(), this.lines);
        // Text longer than a page is split again at a width reduced by the scroll bar. The bar is
        // placed along the right edge below the title row; an existing bar is reused with new
        // bounds and position.
        if (pageCount() > 1) {
            scrollable = true;
            // 需要滚动条时留出滚动条宽度后重新分行
            PageCanvas.splitLines(font, right - left - Config.scrollBarWidth - 2 - 1, textBuffer.toString(), this.lines);
            int sbX = right - (Config.scrollBarWidth + 2);
            int sbY = top + (Config.fontHeight + 1);
            int sbW = Config.scrollBarWidth + 2;
            int sbH = bottom - top - 2 - (Config.fontHeight + 1);
            int[] bounds = {sbX, sbY, sbW, sbH};
            if (scrollBar != null) {
                scrollBar.setBounds(bounds);
                scrollBar.update(topIndex, lines.size(), linesPerPage);
            } else
                scrollBar = new ScrollBar(1, bounds, lines.size(), linesPerPage);
        } else {
            // Text fitting on one page drops the bar, so painting and key handling skip it.
            scrollBar = null;
            scrollable = false;
        }
    }

    public final void setTitle(String t) {
        title = t;
    }

    /**
     * Rounds up: 17 lines at 7 per page give 3 pages. A linesPerPage of 0 makes the division throw
     * ArithmeticException.
     */
    public final int pageCount() {
        int nPageLine = lines.size() % linesPerPage;
        int nPagecount = lines.size() / linesPerPage;
        if (nPageLine != 0) {
            nPagecount = nPagecount + 1;
        }
        return nPagecount;
    }

    final void expand(boolean flag) {
        expanded = flag;
    }

    /**
     * Restores the caller's font and color before returning, including on the early return for
     * empty text.
     */
    public final void paint(Graphics g) {
        Font oldFont = g.getFont();
        g.setFont(Config.getFont());

        int topHeight = Config.fontHeight + 1;
        linesPerPage = (bottom - top - 1) / topHeight - 1;

        int x = left;
        int y = top;
        int w = right - left;
        int h = bottom - top;
        int oldColor = g.getColor();
        g.setColor(oldColor);
        int i;

        // Empty text paints only the background, down to the screen bottom, and the title.
        if (textBuffer.length() == 0) {
            g.setColor(0);
            g.fillRect(x, y, w, Config.screenHeight);
            PageCanvas.drawTitle(g, title);
            g.setColor(oldColor);
            g.setFont(oldFont);
            return;
        }
        pageCount();
        // Expanded mode paints a white panel with a coloured title strip; otherwise the background
        // colour depends on uiMode and PageCanvas draws the title.
        if (expanded) {
            g.setColor(0xffffff);
            g.fillRect(x, y, w, h);
            g.setColor(0x5c77c4);
            g.fillRect(x, y, w + 6, Config.fontHeight + 2);
            g.setColor(0xffffff);
            g.drawString(title, x, y + 1, Graphics.LEFT | Graphics.TOP);
        } else {
            if (HexinMidlet.GetUI().uiMode == 1)
                g.setColor(Config.titleBgColor);
            else
                g.setColor(0);
            g.fillRect(x, y, w, Config.screenHeight);
            PageCanvas.drawTitle(g, title);
        }
        // A non-empty title moves the text down one row plus a pixel and shortens the area by the
        // same amount.
        if (title.length() != 0) {
            y += topHeight + 1;
            h -= topHeight + 1;
        }
        if (Config.showLogo && HexinMidlet.GetUI().uiMode == 1) {
            int imageX = 0;
            int imageY = 0;
            int singleTextAreaHeight = 0;
            // The center image is decoded again on every paint, while the logo is cached in icon
            // after its first load. A load failure prints the stack trace and skips that image.
            if (Config.showCenterImage) {
                try {
                    Image imgLeft = Image.createImage(Config.centerImagePath);
                    imageX = imgLeft.getWidth();
                    imageY = imgLeft.getHeight();
                    singleTextAreaHeight = Config.screenHeight - Config.getBarHeight() - imageY - Config.getBottomOffset();
                    g.drawImage(imgLeft, Config.screenWidth / 2, singleTextAreaHeight / 2, Graphics.TOP | Graphics.HCENTER);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (icon == null) {
                try {
                    icon = Image.createImage(Config.logoImagePath);
                    imageX = icon.getWidth();
                    imageY = icon.getHeight();
                    singleTextAreaHeight = Config.screenHeight - Config.getBarHeight() - imageY - Config.getBottomOffset();
                    g.drawImage(icon, Config.screenWidth - imageX, singleTextAreaHeight, Graphics.LEFT | Graphics.TOP);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                imageX = icon.getWidth();
                imageY = icon.getHeight();
                singleTextAreaHeight = Config.screenHeight - Config.getBarHeight() - imageY - Config.getBottomOffset();
                g.drawImage(icon, Config.screenWidth - imageX, singleTextAreaHeight, Graphics.LEFT | Graphics.TOP);
            }
        }

        int lineY = y;
        // Lines are drawn one row apart from topIndex until the next row's middle would pass the
        // text area's bottom, so a half-visible last line is not drawn.
        for (i = topIndex; i < lines.size(); i++) {
            String sText = (String) lines.elementAt(i);
            g.setColor(0xffffff);
            if (expanded)
                g.setColor(0);
            else
                g.setColor(0xffffff);
            if (sText != null && sText.length() > 0) {
                g.drawString(sText, x, lineY, Graphics.LEFT | Graphics.TOP);
            }
            lineY += topHeight;
            if (lineY + Config.fontHeight / 2 > y + h) {
                break;
            }
        }
        // Two equal half-width buttons fill a bar just below the text area. The bar is one text
        // row tall on full-screen touch devices and the configured bar height otherwise.
        if (expanded) {
            g.setFont(Config.getFont());
            if (Config.touchScreen && Config.fullScreen)
                g.fillRect(x, y + h, w, Config.fontHeight + 1);
            else
                g.fillRect(x, y + h, w, Config.getBarHeight());
            g.setColor(Config.theme.getButtonFontColor());
            y += h;
            h = Config.getBarHeight();
            if (Config.touchScreen && Config.fullScreen)
                h = Config.fontHeight + 1;
            String arrText[] = {"订购", "取消"};
            w = w / 2;
            for (i = 0; i < arrText.length; i++) {
                if (i >= 0) {
                    String result = arrText[i];
                    if (result != null && result.length() > 0) {
                        g.setColor(Config.theme.getButtonBoardColor());
                        g.fillRoundRect(x, y, w, h, 8, 8);
                        g.setColor(Config.theme.getButtonBgColor());
                        g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 4, 4);
                        g.setColor(Config.theme.getButtonFontColor());
                        g.drawString(arrText[i], x + w / 2, y + (h - Config.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                x += w;
            }
        }
        if (scrollBar != null && scrollable) {
            scrollBar.paint(g);
        }
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    /**
     * true moves up a page, stopping at 0. false moves down only when there are several pages,
     * stopping where the last page is full: with 17 lines and 7 per page, topIndex 7 becomes 14
     * and is clamped to 10.
     */
    private void scrollPage(boolean scrollDirection) {
        if (scrollDirection == true) {
            topIndex = topIndex - linesPerPage;
            if (topIndex < 0) {
                topIndex = 0;
            }
        } else if (pageCount() > 1) {
            topIndex = topIndex + linesPerPage;
            if (topIndex > lines.size() - linesPerPage) {
                topIndex = lines.size() - linesPerPage;
            }
        }
    }

    /**
     * Same clamping as scrollPage, one line at a time.
     */
    public final void scrollLine(boolean direction) {
        if (direction == true) {
            topIndex = topIndex - 1;
            if (topIndex < 0) {
                topIndex = 0;
            }
        } else if (pageCount() > 1) {
            topIndex = topIndex + 1;
            if (topIndex > lines.size() - linesPerPage) {
                topIndex = lines.size() - linesPerPage;
            }
        }
    }

    /**
     * Up and down keys page the text, sync the scroll bar, repaint and return true. The select key
     * resets selection and, like any other key, returns false so the caller still handles it.
     */
    public final boolean handleKey(int keyCode) {
        if (keyCode == Config.keyUp || keyCode == Config.keyUp2) {
            scrollPage(true);
            if (scrollBar != null && scrollable == true) {
                scrollBar.update(topIndex,
                        lines.size(), linesPerPage);
            }
        } else if (keyCode == Config.keyDown || keyCode == Config.keyDown2) {
            scrollPage(false);
            if (scrollBar != null && scrollable == true) {
                scrollBar.update(topIndex,
                        lines.size(), linesPerPage);
            }
        } else if (keyCode == Config.keySelect || keyCode == Config.keySelect2) {
            selection = 0;
            return false;
        } else {
            return false;
        }
        repaint();
        return true;
    }

    /**
     * Only the text and position are reset; lines and the scroll bar keep their old content until
     * the next appendText.
     */
    public final void clear() {
        topIndex = 0;
        textBuffer.delete(0, textBuffer.length());
    }
}
