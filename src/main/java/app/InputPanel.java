/*
 * Draws and drives a touch keyboard on a Canvas: a title strip with the prompt and an optional
 * type-switch button, an input line showing the typed text, and a key grid whose layout depends on
 * the mode (3-column digits, 7-column letters or 4-column symbols). setBounds and setMode only
 * record geometry or mode and clear keysBuilt, so the grid is rebuilt lazily at the next draw;
 * until draw has run once, keys is null and touches select nothing. onPress and onDrag highlight
 * the key under the point, and onRelease commits that key to the text buffer, possibly switching
 * mode, then repaints the panel area.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ActionButton;
import unnamed.Rect;

public final class InputPanel {

    /**
     * Touch states; TS_PRESSED gates onDrag and onRelease so a release without a preceding press
     * is ignored.
     */
    private static final int TS_NONE    = 0;
    private static final int TS_PRESSED = 1;

    public static final int FLAG_HAND_NUM  = 1; //- 数字(可输入小数点)
    public static final int FLAG_HAND_MIX  = 2; //- 数字
    public static final int FLAG_HAND_CAP  = 3; //- 大写字母
    public static final int FLAG_HAND_SML  = 4; //- 小写字母
    public static final int FLAG_HAND_PWD  = 5; //- 密码
    public static final int FLAG_HAND_SMB  = 6; //- 符号

    private static final char[] numberChars = { '1','2','3','4','5','6','7','8','9','.','0','<' };
    /**
     * Index 9, the '.' key; onRelease treats it specially in number modes.
     */
    private static final int decimalKeyIndex = numberChars.length - 3; // 小数点的索引

    /** 符号模式的按键 **/
    private static final String[] symbolKeys = { "600","1","2","3","601","4","5","6","000","7","8","9","300","002","0","<" };
    /**
     * Shared by all instances; switchType only moves to symbol mode when this is true.
     */
    public static boolean symbolsEnabled = false;

    private static final char[] letterChars = { 'a','b','c','d','e','f','g','h','i','j','k','l',
                                                'm','n','o','p','q','r','s','t',' ','u','v','w',
                                                'x','y','z','<' };
    /**
     * Index 20, the ' ' slot, which buildLetterKeys labels as a case toggle and onRelease uses to
     * flip between lower and upper case.
     */
    private static final int spaceKeyIndex = letterChars.length - 8;

    /**
     * These colours are static, so every panel shares them and each constructor overwrites them
     * from the current skin.
     */
    public static int borderColor     = 0x2c7cc5;
    public static int lightColor      = 0xffffff;
    public static int keyColor        = 0xbdd2ff;
    public static int pressedColor    = 0x9fd2ff;
    public static int shadowColor     = 0x0e365a;
    public static int highlightColor  = 0xffffff;
    private static int titleColor     = 0x5c77c4;
    private static int titleTextColor = 0xffffff;
    private static int inputColor     = 0xffffff;
    private static int inputTextColor = 0x000000;

    private int      mode          = FLAG_HAND_SML;
    /**
     * Decides whether the type button is painted; draw forces it false in FLAG_HAND_NUM and true
     * in FLAG_HAND_PWD when the keys are rebuilt.
     */
    private boolean  typeSwitchable      = true;
    private int      maxLength     = 128;
    private boolean  masked        = false;

    private int      x;
    private int      y;
    private int      width;
    private int      height;
    private Canvas   canvas;

    /**
     * TS_PRESSED from onPress until the matching onRelease.
     */
    private int      touchState    = TS_NONE;
    private ButtonItem[] keys      = null;
    /**
     * Index into keys of the highlighted key, or -1 when none; onRelease commits it.
     */
    private int      selectedKey   = -1;
    /**
     * Cleared by setMode and setBounds so draw rebuilds the grid for the new mode or geometry.
     */
    private boolean  keysBuilt   = false;

    /**
     * Placeholder sizes; setBounds replaces all four, and keysTop is an offset from y, not an
     * absolute coordinate.
     */
    private int      keysTop       = 60;
    private int      keysHeight    = 200;
    private int      titleHeight   = 30;
    private int      inputHeight   = 30;

    private String   prompt        = "输入数字/字母:";
    private String   label         = "数字";

    private StringBuffer text      = new StringBuffer("");
    /**
     * Reused buffer holding one '*' per character of text while masked.
     */
    private StringBuffer maskedText = new StringBuffer("");

    private ActionButton typeButton;

    /**
     * Mode is stored before setBounds, because setBounds calls updateLabel, which picks the button
     * label from the mode.
     */
    public InputPanel(Canvas canvas, int left, int top, int width, int height, int mode) {
        this.canvas = canvas;
        setMode(mode);
        borderColor     = UiResources.skin.getBorderColor();
        lightColor      = UiResources.skin.getLightColor();
        keyColor        = UiResources.skin.getKeyColor();
        pressedColor    = UiResources.skin.getPressedColor();
        shadowColor     = UiResources.skin.getShadowColor();
        highlightColor  = UiResources.skin.getHighlightColor();
        titleColor      = UiResources.skin.getTitleColor();
        titleTextColor  = UiResources.skin.getTitleTextColor();
        inputColor      = UiResources.skin.getInputColor();
        inputTextColor  = UiResources.skin.getInputTextColor();
        setBounds(left, top, width, height);
    }

    public final void setBounds(int left, int top, int width, int height) {
        this.x      = left;
        this.y      = top;
        this.width  = width;
        this.height = height;

        // The title and input strips each take a sixth of the height; e.g. height 300 gives 50 and
        // 50, keysTop 100 and keysHeight 199.
        inputHeight     = height / 6;
        titleHeight     = inputHeight;
        keysTop         = inputHeight + titleHeight;
        keysHeight      = height - (inputHeight + titleHeight) - 1;

        Font font = UiResources.getFont();
        // Vertically centres the type button in the title strip and right-aligns it with a 1-pixel
        // margin; its width is the label width plus 6.
        int btnY = y + (titleHeight - font.getHeight()) / 2;
        int btnW = font.stringWidth(label) + 4 + 2;
        int btnX = x + this.width - btnW - 1;
        int btnH = font.getHeight() + 1 + 1;

        btnY -= 1;
        Rect r = new Rect(btnX, btnY, btnW, btnH);
        typeButton  = new ActionButton(r, 2);

        // Runs after typeButton is created so the new button receives the label text.
        updateLabel();
        keysBuilt = false;
    }

    public final String getText() { return text.toString(); }
    public final void setText(String s) { text.setLength(0); text.append(s); }
    /**
     * Only checked when a key adds text; text already longer is not trimmed.
     */
    public final void setMaxLength(int v) { maxLength = v; }

    public final void setMode(int newMode) {
        mode = newMode;
        keysBuilt = false;
    }

    /**
     * Number and symbol modes share one label and letter and password modes the other, so
     * switching type updates the button text.
     */
    private void updateLabel() {
        if (mode == FLAG_HAND_MIX || mode == FLAG_HAND_NUM || mode == FLAG_HAND_SMB) {
            label = "字母";
        } else {
            label = "数字";
        }
        if (typeButton != null)
            typeButton.setText(label);
    }

    public final void setTypeSwitchable(boolean typeSwitchable) { this.typeSwitchable = typeSwitchable; }

    private ButtonItem[] buildNumberKeys() {
        // Three equal columns with the leftover width split as a margin; e.g. width 241 gives bw
        // 80 and a 0-pixel offset, width 242 a 1-pixel offset. Twelve keys fill four rows of
        // keysHeight/4, each inset by 1 pixel.
        int bx = x + (width % 3) / 2;
        int by = y + keysTop;
        int bw = width / 3;
        int bh = keysHeight / 4;
        ButtonItem[] items = new ButtonItem[numberChars.length];
        for (int i = 0; i < numberChars.length; i++) {
            if (i % 3 == 0) bx = x + (width % 3) / 2;
            if (i % 3 == 0 && i > 0) by += bh;
            items[i] = new ButtonItem(this, numberChars[i] + "", bx + 1, by + 1, bw - 2, bh - 2);
            bx += bw;
        }
        return items;
    }

    private ButtonItem[] buildLetterKeys(boolean upper) {
        // Seven columns, four rows for the 28 letter slots; e.g. width 240 gives bw 34 and an
        // offset of 1.
        int bx = x + (width % 7) / 2;
        int by = y + keysTop;
        int bw = width / 7;
        int bh = keysHeight / 4;
        ButtonItem[] items = new ButtonItem[letterChars.length];
        for (int i = 0; i < letterChars.length; i++) {
            if (i % 7 == 0) bx = x + (width % 7) / 2;
            if (i % 7 == 0 && i > 0) by += bh;
            String label;
            // Letters follow the requested case; the space slot gets a toggle label chosen by the
            // current case, and the last slot keeps its character.
            if (letterChars[i] >= 'a' && letterChars[i] <= 'z') {
                label = upper ? Character.toUpperCase(letterChars[i]) + "" : letterChars[i] + "";
            } else if (letterChars[i] == ' ') {
                label = upper ? "小" : "大";
            } else {
                label = letterChars[i] + "";
            }
            items[i] = new ButtonItem(this, label, bx + 1, by + 1, bw - 2, bh - 2);
            bx += bw;
        }
        return items;
    }

    /**
     * Drops leading characters until their summed width covers the overflow, keeping the tail (and
     * the cursor) visible. E.g. width 100 against maxW 80 with 8-pixel characters: overflow 20,
     * the sum reaches 24 at i=2, so three characters are removed leaving 76 pixels.
     */
    private static String trimToWidth(String s, int maxW, Font f) {
        if (f.stringWidth(s) > maxW) {
            int overflow = f.stringWidth(s) - maxW;
            int accumulated = 0;
            for (int i = 0; i < s.length(); i++) {
                accumulated += f.charWidth(s.charAt(i));
                if (accumulated >= overflow) {
                    s = s.substring(i + 1);
                    break;
                }
            }
            return s;
        }
        return s;
    }

    public final void draw(Graphics g) {
        // Lazy rebuild of the key grid; number, mixed and password modes share the digit layout,
        // and unknown modes fall back to it.
        if (!keysBuilt || keys == null) {
            switch (mode) {
                case FLAG_HAND_SML:
                    keys = buildLetterKeys(false);
                    break;
                case FLAG_HAND_CAP:
                    keys = buildLetterKeys(true);
                    break;
                case FLAG_HAND_NUM:
                    keys = buildNumberKeys();
                    typeSwitchable = false;
                    break;
                case FLAG_HAND_MIX:
                    keys = buildNumberKeys();
                    break;
                case FLAG_HAND_PWD:
                    keys = buildNumberKeys();
                    typeSwitchable = true;
                    masked = true;
                    break;
                case FLAG_HAND_SMB:
                    // Symbol grid of four columns, laid out like buildNumberKeys; 16 keys give
                    // four rows.
                    int bx = x + (width % 4) / 2;
                    int by = y + keysTop;
                    int bw = width / 4;
                    int bh = keysHeight / 4;
                    keys = new ButtonItem[symbolKeys.length];
                    for (int i = 0; i < symbolKeys.length; i++) {
                        if (i % 4 == 0) bx = x + (width % 4) / 2;
                        if (i % 4 == 0 && i > 0) by += bh;
                        keys[i] = new ButtonItem(this, symbolKeys[i], bx + 1, by + 1, bw - 2, bh - 2);
                        bx += bw;
                    }
                    break;
                default:
                    keys = buildNumberKeys();
                    break;
            }
            keysBuilt = true;
        }

        Font savedFont = g.getFont();
        int cy = y;

        g.setColor(0x000000);
        g.fillRect(x, cy, width, height);

        g.setColor(titleColor);
        g.fillRect(x, cy, width, titleHeight + inputHeight);

        // Top offset centring the prompt in the title strip, measured with the font in effect
        // before the larger input font is set.
        int textBaseline = (titleHeight - g.getFont().getHeight()) / 2;
        g.setColor(titleTextColor);
        g.drawString(prompt, x + 5, cy + textBaseline, Graphics.LEFT | Graphics.TOP);

        if (typeSwitchable) typeButton.paint(g);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(inputColor);
        // The input strip starts one pixel inside the title strip and is inset one pixel on each
        // side.
        int cy_input = y + titleHeight - 1;
        g.fillRect(x + 1, cy_input, width - 2, inputHeight);
        int textY = cy_input + (inputHeight - g.getFont().getHeight()) / 2;
        g.setColor(inputTextColor);

        String display;
        if (masked) {
            if (text != null) {
                maskedText.setLength(0);
                for (int i = 0; i < text.length(); i++) {
                    maskedText.append('*');
                }
            }
            display = maskedText.toString();
        } else {
            display = text.toString();
        }
        // The cursor is appended after masking, so it is never replaced by '*'.
        display += "_";
        g.drawString(trimToWidth(display, width - 10, g.getFont()), x + 5, textY, Graphics.LEFT | Graphics.TOP);

        for (int i = 0; i < keys.length; i++) {
            if (selectedKey == i) {
                keys[i].draw(g, true);
            } else {
                keys[i].draw(g, false);
            }
        }

        // The highlighted key is drawn again as an enlarged popup: 6 pixels wider on each side and
        // shifted up so it rises above the key.
        if (selectedKey >= 0 && selectedKey < keys.length) {
            ButtonItem btn = keys[selectedKey];
            btn.drawButton(g, btn.x - 6, btn.y - btn.height + 5, btn.width + 12, btn.height + 15, true);
        }

        // Restores the caller's font, since the input line switched to a large bold one.
        g.setFont(savedFont);
    }

    private void repaint() {
        if (canvas != null) {
            canvas.repaint(x, y, width, height);
        }
    }

    // 在数字、字母和符号键盘之间切换
    public final void switchType() {
        // Mixed and password go to lower-case letters; letters go to symbols when enabled, else to
        // mixed digits; symbols go back to letters. Number mode has no case and stays put.
        if (typeSwitchable) {
            switch (mode) {
                case FLAG_HAND_MIX:
                case FLAG_HAND_PWD:
                    setMode(FLAG_HAND_SML);
                    break;
                case FLAG_HAND_SML:
                case FLAG_HAND_CAP:
                    if (symbolsEnabled) {
                        setMode(FLAG_HAND_SMB);
                    } else {
                        setMode(FLAG_HAND_MIX);
                    }
                    break;
                case FLAG_HAND_SMB:
                    setMode(FLAG_HAND_SML);
                    break;
            }
        }
        // Runs even when switching is disabled so the label always matches the current mode.
        updateLabel();
    }

    public final void onRelease(int x, int y) {
        if (touchState != TS_PRESSED) return;
        touchState = TS_NONE;

        // A release on the type button is forwarded to it and no key is committed.
        if (typeButton.contains(x, y)) {
            typeButton.onRelease(x, y);
            repaint();
            return;
        }

        // The committed key is the one highlighted by the last press or drag, wherever the release
        // lands.
        if (selectedKey >= 0) {
            int idx = selectedKey;
            if (idx >= 0 && idx < keys.length) {
                switch (mode) {
                    case FLAG_HAND_NUM:
                        // Adds at most one decimal point, prefixing "0" on empty text; Math.max
                        // makes empty text need room for two characters, e.g. maxLength 2 on empty
                        // text gives "0.".
                        if (idx == decimalKeyIndex) {
                            if (Math.max(text.length(), 1) < maxLength && text.toString().indexOf(".") == -1) {
                                if (text.length() <= 0) text.append("0");
                                text.append(".");
                            }
                            break;
                        }
                        // fall through
                    case FLAG_HAND_MIX:
                        // In mixed mode the '.' key inserts nothing unless type switching is
                        // allowed; other keys fall through to insertion.
                        if (idx == decimalKeyIndex && !typeSwitchable) break;
                        // fall through
                    case FLAG_HAND_SML:
                        // Digit layouts have 12 keys, so index 20 only matches in the letter
                        // layouts; setMode rebuilds the grid at the next draw.
                        if (idx == spaceKeyIndex) {
                            setMode(FLAG_HAND_CAP);
                            break;
                        }
                        // fall through
                    case FLAG_HAND_CAP:
                        if (idx == spaceKeyIndex) {
                            setMode(FLAG_HAND_SML);
                            break;
                        }
                        // fall through
                    case FLAG_HAND_PWD:
                    default:
                        // The last key of every layout deletes the final character; any other key
                        // appends the ButtonItem through StringBuffer.append(Object), i.e. its
                        // toString form.
                        if (idx == keys.length - 1) {
                            if (text.length() > 0)
                                text.deleteCharAt(text.length() - 1);
                        } else {
                            if (text.length() < maxLength)
                                text.append(keys[idx]);
                        }
                        break;
                }
            }
            // Clears the highlight and repaints so the popup and new text appear.
            selectedKey = -1;
            repaint();
        }
    }

    public final void onPress(int x, int y) {
        touchState = TS_PRESSED;

        // A press on the type button is forwarded and skips key hit-testing.
        if (typeButton.contains(x, y)) {
            typeButton.onPress(x, y);
            repaint();
            return;
        }

        if (keys != null) {
            int selected = -1;
            // Only points strictly inside the key band are tested; a miss stores -1, clearing the
            // selection without a repaint.
            if (y > this.y + keysTop && y < this.y + keysTop + keysHeight) {
                for (int i = 0; i < keys.length; i++) {
                    int top = keys[i].y;
                    int bottom = top + keys[i].height;
                    int left = keys[i].x;
                    int right = left + keys[i].width;
                    if ((y >= top) && (y < bottom) && (x >= left) && (x < right)) {
                        selected = i;
                    }
                }
            }
            selectedKey = selected;
            if (selectedKey >= 0) repaint();
        }
    }

    /**
     * Repeats the hit test while pressed so the highlight follows the finger from key to key.
     */
    public final void onDrag(int x, int y) {
        if (touchState != TS_PRESSED) return;
        onPress(x, y);
    }
}
