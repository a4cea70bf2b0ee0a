/*
 * Holds one string and draws it word-wrapped to a given width with the shared Config font. Wrapped
 * lines are cached together with the width they were made for, so paint and measure re-wrap only
 * when the text or width changes; setText clears the cache. In the line array a null entry is a
 * paragraph break that takes half a line height.
 */
package app;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ============ 带格式文本块 ============
public final class TextBlock {
    private String text;
    private int color = 0xFFFFFFFF;
    private int align = Graphics.LEFT;
    private boolean highlighted = false;
    private String[] lines = null;
    private int wrapWidth;
    private int textHeight;

    public TextBlock() { }
    public TextBlock(String s) { setText(s); }

    public final synchronized void setText(String s) { text = s; lines = null; }

    public final synchronized void paint(Graphics g, StyleTheme theme, int left, int top, int width, boolean selected) {
        if (text == null) return;
        Font font = Config.getFont();
        g.setFont(font);
        // The default colour 0xFFFFFFFF is negative as an int, so it draws as white 0xFFFFFF;
        // highlighted text drawn while selected turns red.
        int c = (highlighted && selected) ? 0xFF0000 : (color >= 0 ? color : 0xFFFFFF);
        g.setColor(c);
        int lineH = font.getHeight();
        int halfH = lineH / 2;
        int anchor = align | Graphics.TOP;
        int x;
        if (align == Graphics.LEFT) x = left;
        else if (align == Graphics.HCENTER) x = left + width / 2;
        else x = left + width;
        if (lines == null || wrapWidth != width) { lines = wrapText(font, text, width); wrapWidth = width; }
        int clipTop = g.getClipY();
        int clipBottom = clipTop + g.getClipHeight();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) { top += halfH; continue; }
            // Lines outside the clip are skipped but still advance top, so later lines land in the
            // same place.
            if (top + lineH >= clipTop && top <= clipBottom)
                g.drawString(lines[i], x, top, anchor);
            top += lineH;
        }
        // Here textHeight becomes the y just below the last line, including the starting top, not
        // a pure height.
        textHeight = top;
    }

    public final int[] measure(StyleTheme theme, int width) {
        // Height starts at one line, and only lines after the first add a full line, so a null
        // text measures {0, lineH}. Lines "ab", a break and "cd" at lineH 16 give 16 + 8 + 16 =
        // 40.
        textHeight = Config.getFont().getHeight();
        int maxW = 0;
        if (text != null) {
            Font font = Config.getFont();
            if (lines == null || wrapWidth != width) { lines = wrapText(font, text, width); wrapWidth = width; }
            int lineH = font.getHeight();
            int halfH = lineH >> 1;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] == null) { textHeight += halfH; continue; }
                int w = font.stringWidth(lines[i]);
                if (w > maxW) maxW = w;
                if (i > 0) textHeight += lineH;
            }
        }
        return new int[]{ maxW, textHeight };
    }

    // splits text into lines that fit the width; a null entry marks a paragraph break
    private static String[] wrapText(final Font font, String text, final int width) {
        if (text != null) {
            Vector vec = new Vector();
            int start = 0;
            int lastBreak = 0;
            int lastSpace = 0;
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                boolean isPunct = (chars[i] == '-' || chars[i] == '/');
                boolean isSpace = (chars[i] == ' ');
                boolean isNewline = (chars[i] == '\n');
                boolean isReturn = (chars[i] == '\r');
                boolean forceBreak = (isNewline || isReturn);
                // lineLen measures characters start..i-1. When it exceeds width, the line ends at
                // the last break point after start, or else at i-1, since start..i-2 was checked
                // as fitting on the previous step.
                int lineLen = font.charsWidth(chars, start, i - start);
                if (forceBreak || lineLen > width) {
                    int breakAt = forceBreak ? i : (lastBreak > start ? lastBreak : i - 1);
                    vec.addElement(text.substring(start, breakAt).trim());
                    if (forceBreak) {
                        start = breakAt + 1;
                        if (isNewline) vec.addElement(null);
                    } else {
                        start = breakAt;
                    }
                }
                if (isPunct) lastBreak = i + 1;
                // Break points fall just after '-' or '/', and at a space just after the last
                // non-space character, so trim drops the gap. With 6-pixel characters and width
                // 30, "aa bb cc" wraps to "aa bb" and "cc".
                if (isSpace) lastBreak = lastSpace + 1; else lastSpace = i;
            }
            vec.addElement(text.substring(start).trim());
            String[] result = new String[vec.size()];
            int idx = 0;
            Enumeration en = vec.elements();
            while (en.hasMoreElements()) result[idx++] = (String) en.nextElement();
            return result;
        }
        return null;
    }
}
