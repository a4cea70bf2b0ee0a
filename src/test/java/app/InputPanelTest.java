package app;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The keypad's input modes: which keys a mode has and what they do to the text. */
public class InputPanelTest {
    /**
     * The key arithmetic in tap() depends on these sizes: keys start at y 50 and are 24 pixels
     * tall.
     */
    private static final int W = 180, H = 150;
    private InputPanel panel;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        // The theme is static and shared, so it is made only once.
        if (Config.theme == null) {
            Config.theme = new StyleTheme();
        }
        panel = new InputPanel(null, 0, 0, W, H, InputPanel.FLAG_HAND_MIX);
    }

    /** Taps key (col,row) of a keypad with `cols` columns (keys are laid out after a draw). */
    private void tap(int cols, int col, int row) {
        panel.draw(Image.createImage(W, H).getGraphics());
        int keysTop = 2 * (H / 6), bh = (H - keysTop - 1) / 4, bw = W / cols;
        // Leftover pixels are split on both sides. With 7 columns, 180 = 7*25 + 5, so the keys
        // start at x 2.
        int x = (W % cols) / 2 + col * bw + bw / 2, y = keysTop + row * bh + bh / 2;
        panel.onPress(x, y);
        panel.onRelease(x, y);
    }

    @Test
    public void digitsWithoutTypeSwitchIgnoreThePointAndKeepTheLength() {
        panel.setTypeSwitchable(false);
        panel.setMaxLength(3);
        tap(3, 0, 0);           // 1
        // Without a type switch the point key adds nothing.
        tap(3, 0, 3);           // .
        tap(3, 1, 3);           // 0
        tap(3, 2, 2);           // 9
        // Max length 3 drops the fourth digit.
        tap(3, 1, 1);           // 5, beyond the length
        assertEquals("109", panel.getText());
        tap(3, 2, 3);           // backspace
        assertEquals("10", panel.getText());
    }

    @Test
    public void typeSwitchTurnedBackOnSwitchesDigitsToLetters() {
        panel.setTypeSwitchable(false);
        // Turning the switch off and on again must leave it working.
        panel.setTypeSwitchable(true);
        panel.switchType();     // digits -> letters
        tap(7, 0, 0);           // a
        assertEquals("a", panel.getText());
    }

    @Test
    public void aPanelPlacedOffTheCornerTypesTheKeysUnderTheTaps() {
        int left = 30, top = 40;
        panel = new InputPanel(null, left, top, W, H, InputPanel.FLAG_HAND_MIX);
        panel.draw(Image.createImage(left + W, top + H).getGraphics());
        // Key positions are taken from the panel's own left and top, not from the screen corner.
        int keysTop = top + 2 * (H / 6), bh = (H - 2 * (H / 6) - 1) / 4, bw = W / 3;
        int x = left + bw + bw / 2;
        panel.onPress(x, keysTop + bh / 2);             // 2, the top row
        panel.onRelease(x, keysTop + bh / 2);
        panel.onPress(x, keysTop + 3 * bh + bh / 2);    // 0, the bottom row
        panel.onRelease(x, keysTop + 3 * bh + bh / 2);
        assertEquals("20", panel.getText());
    }

    @Test
    public void numberModeTakesOnePoint() {
        panel.setMode(InputPanel.FLAG_HAND_NUM);
        // A leading point gets a 0 before it, and the second point is ignored.
        tap(3, 0, 3);
        tap(3, 1, 0);
        tap(3, 0, 3);
        assertEquals("0.2", panel.getText());
    }

    @Test
    public void symbolKeysTypeTheMarketPrefixes() {
        panel.setMode(InputPanel.FLAG_HAND_SMB);
        tap(4, 0, 0);           // 600
        tap(4, 1, 0);           // 1
        assertEquals("6001", panel.getText());
        tap(4, 3, 3);           // backspace
        tap(4, 0, 2);           // 000
        assertEquals("600000", panel.getText());
    }

    @Test
    public void lettersShiftAndTypeSwitchCycles() {
        panel.setMode(InputPanel.FLAG_HAND_SML);
        tap(7, 0, 0);           // a
        tap(7, 6, 2);           // 大: capitals
        tap(7, 1, 0);           // B
        assertEquals("aB", panel.getText());
        // This flag is static, so it is set back to false in this same test.
        InputPanel.symbolsEnabled = true;
        panel.switchType();     // letters -> symbols
        tap(4, 0, 1);           // 601
        InputPanel.symbolsEnabled = false;
        panel.switchType();     // symbols -> letters
        // With symbols disabled, the switch goes from letters to digits and skips the symbol pad.
        panel.switchType();     // letters -> digits
        tap(3, 2, 0);           // 3
        assertEquals("aB6013", panel.getText());
    }
}
