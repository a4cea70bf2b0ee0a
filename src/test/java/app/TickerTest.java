package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quoteserver.Forms;

/** The ticker's records: rows, texts, colours and the mode they set. */
public class TickerTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        // Marquee.start loads /minilogo.png through the current MIDlet, as on the phone
        org.microemu.MIDletBridge.setCurrentMIDlet(HexinMidlet.GetMidlet() != null ? HexinMidlet.GetMidlet() : new HexinMidlet());
        // These statics are set only if no earlier test set them, so an earlier screen's values
        // are kept.
        if (Config.theme == null) {
            Config.theme = new StyleTheme();
        }
        if (Config.fontHeight == 0) {
            Config.initScreen(new Canvas() {
                protected void paint(Graphics g) {
                }
            });
        }
    }

    @After
    public void tearDown() {
        Marquee.stop();
    }

    private static int width(String... texts) {
        int w = 0;
        for (String s : texts) {
            // Each text counts its string width plus 2. For example, width("a", "b") is width of a
            // + 2 + width of b + 2.
            w += Config.getFont().stringWidth(s) + 2;
        }
        return w;
    }

    /** Whether row `row` of the strip's image (rows are one bar high, one under the other) has the colour. */
    private static boolean rowHasColour(TabStrip strip, int row, int colour) throws Exception {
        java.lang.reflect.Field f = TabStrip.class.getDeclaredField("image");
        f.setAccessible(true);
        Image img = (Image) f.get(strip);
        int w = img.getWidth(), h = Config.getBarHeight();
        int[] px = new int[w * h];
        // Rows are stacked in the image, so row r spans y from r*h to r*h + h - 1.
        img.getRGB(px, 0, w, 0, row * h, w, h);
        for (int p : px) {
            // Alpha is masked off before comparing.
            if ((p & 0xFFFFFF) == colour) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoRowsWithAShorterSecondRowInTheirColours() throws Exception {
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        Marquee.start(canvas, new TabStrip(), Config.loadBounds());
        // The test steps the ticker itself with run() below.
        Marquee.stop();
        List<List<Object[]>> rows = new ArrayList<>();
        rows.add(Arrays.asList(new Object[] { "浦发银行", 3 }, new Object[] { "8.12", 1 }, new Object[] { "+1.20%", 1 }));
        rows.add(Arrays.asList(new Object[] { "上证50ETF", 3 }, new Object[] { "-0.50%", 2 }));
        byte[] body = Forms.ticker(5, rows).body.toByteArray();
        // Row 0 uses colours 3 and 1, and row 1 uses 3 and 2. So colour 2 appears only in row 1,
        // which the checks at the end rely on.
        TabStrip strip = Marquee.parseData(new ByteArrayInputStream(body), 0, body);
        Marquee.getInstance().setContext(strip);

        // mode 5 shows the rows in turn
        for (int i = 0; i < 13; i++) {
            Marquee.getInstance().run();
        }
        assertEquals(1, strip.getTabIndex());
        strip.setTabIndex(0);
        assertEquals(width("浦发银行", "8.12", "+1.20%"), strip.measureWidth());
        strip.setTabIndex(1);
        assertEquals(width("上证50ETF", "-0.50%", ""), strip.measureWidth());  // the ended row counts its empty column
        assertTrue(rowHasColour(strip, 0, PageCanvas.colorTable[1]));
        assertTrue(rowHasColour(strip, 1, PageCanvas.colorTable[2]));
        assertFalse(rowHasColour(strip, 0, PageCanvas.colorTable[2]));
    }
}
