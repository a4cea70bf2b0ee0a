/*
 * Animated ticker band driven by a java.util.Timer that fires every 500 ms. start builds the
 * single instance and schedules it; each run advances scrollPos according to the current mode,
 * flips Config.blinkState every second tick and asks for a repaint, and paint then draws the
 * TabStrip at an offset derived from scrollPos with the logo at the left. parseData reads a ticker
 * packet into a new TabStrip and changes mode through the existing instance, so start must run
 * first. All scroll state is static and shared; stop cancels the timer and clears scheduled so
 * start can run again.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Marquee extends TimerTask {
    private TabStrip strip;

    private static Canvas canvas;

    private static Image miniLogo;
    private static int logoWidth = 0;

    /**
     * Ticker area as x, y, width, height, the order repaint takes them in.
     */
    private static int[] bounds;
    private static Marquee instance;
    private static boolean scheduled = false;
    private static int contentWidth = 0;
    /**
     * Pixels moved in the current cycle; every mode resets it to 0 when its cycle ends.
     */
    private static int scrollPos = 0;
    private static int mode = 0;
    /**
     * Ticks counted within one cycle of the vertical modes 4 to 6.
     */
    private static int modeTicks = 0;
    /**
     * Per-instance copy of the area handed to strip.draw; paint overwrites pos[0] and, in the
     * vertical modes, pos[1].
     */
    private int[] pos;
    private static Timer timer;

    public static int lastValue = 0;
    public static boolean enabled = false;

    /**
     * Copies the first four entries, so area must hold at least four values.
     */
    private Marquee(int[] area) {
        this.pos = new int[4];
        for (int i = 0; i < 4; i++ ) {
            this.pos[i] = area[i];
        }

        instance = this;
    }

    /**
     * Reloads the area from Config.loadBounds and refreshes pos; the scroll position is left as it
     * is.
     */
    public final void resetBounds() {
        bounds = Config.loadBounds();
        pos = new int[4];
        for (int i = 0; i < 4; i++ ) {
            this.pos[i] = bounds[i];
        }
    }

    /**
     * Only the first call has effect while scheduled is set. The logo is scaled to a (logoSize +
     * 1) square, and the task first runs after 500 ms.
     */
    public static void start(Canvas canvas, TabStrip context, int[] area) {
        try {
            if (scheduled) {
                return;
            }
            scheduled = true;
            Marquee.canvas = canvas;

            timer = new Timer();
            miniLogo = Image.createImage("/minilogo.png");
            miniLogo = ImageUtil.scaleImage(miniLogo, Config.logoSize + 1, Config.logoSize + 1);
            if (miniLogo != null) {
                logoWidth = miniLogo.getWidth();
            }
            instance = new Marquee(area);
            Marquee.bounds = area;
            Marquee.bounds = area;
            Marquee.contentWidth = context.measureWidth();

            instance.strip = context;

            timer.schedule(instance, 500, 500);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels both the timer and the task; instance is kept, so getInstance still returns it.
     */
    public static void stop() {
        scheduled = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (instance != null) {
            instance.cancel();
        }
    }

    public final void run() {

        // blinkTicks wraps at 2, so the blink state flips once per second.
        if (++PageCanvas.blinkTicks == 2) {
            Config.blinkState = !Config.blinkState;
            PageCanvas.blinkTicks = 0;
        }

        switch (mode) {
        case 0:
        case 2:

            // Modes 0 and 2 make a full pass of width plus content width, e.g. width 240 and
            // content 100 wrap when scrollPos reaches 340, after 34 ticks.
            scrollPos += 10;
            if (scrollPos >= bounds[2] + contentWidth) {
                scrollPos = 0;
            }
            break;
        case 1:
        case 3:

            // Modes 1 and 3 start with the content against one edge, so they wrap at width minus
            // content width.
            scrollPos += 10;
            if (scrollPos >= bounds[2] - contentWidth) {
                scrollPos = 0;
            }
            break;
        case 4:

            // Ticks 1 to 3 slide the row a third of the band height each, ticks 4 to 9 hold it
            // still, tick 10 onward slides it again, and tick 13 restarts the cycle.
            ++modeTicks;
            if (modeTicks < 4) {
                scrollPos += bounds[3] / 3;
            }
            if (modeTicks > 9) {
                scrollPos += bounds[3] / 3;
            }
            if (modeTicks > 12) {
                scrollPos = 0;
                modeTicks = 0;
            }
            break;
        case 5:
        case 6:

            ++modeTicks;
            if (modeTicks < 4) {
                scrollPos += bounds[3] / 3;
            }
            if (modeTicks > 9) {
                scrollPos += bounds[3] / 3;
            }
            if (modeTicks > 12) {
                // Same timing as mode 4, but each cycle ends by switching the strip between tabs 0
                // and 1 so two rows alternate.
                if (strip.getTabIndex() == 1) {
                    strip.setTabIndex(0);
                }
                else {
                    strip.setTabIndex(1);
                }
                scrollPos = 0;
                modeTicks = 0;
            }
        }
        // No repaint while a realtime request is flagged; when new grail info is flagged the whole
        // screen is repainted as well as the ticker area.
        if (!PageCanvas.inRealtimeRequest) {
            if (HexinMidlet.hasGrailInfo && HexinMidlet.hasNewGrailInfo) {
                canvas.repaint(0, 0, Config.screenWidth, Config.screenHeight);
            }
            canvas.repaint(bounds[0], bounds[1], bounds[2], bounds[3]);
        }

    }

    public final void paint(Graphics g) {
        g.setColor(Config.theme.getTickerBorder());
        g.drawLine(0, bounds[1] - 1, Config.screenWidth, bounds[1] - 1);
        g.setColor(Config.theme.getTickerBgColor());
        g.fillRect(0, bounds[1], bounds[2], bounds[3]);

        // The clip keeps the moving strip inside the band; the separator line is drawn first, one
        // pixel above it.
        g.setClip(0, bounds[1], bounds[2], bounds[3]);
        switch (mode) {
        case 0:

            // Mode 0 enters from the right edge and moves left; mode 1 starts right-aligned, mode
            // 2 starts fully off the left and mode 3 at the left edge, the last two moving right.
            pos[0] = logoWidth + bounds[2] - scrollPos;
            this.strip.draw(pos, g);
            break;
        case 1:

            pos[0] = logoWidth + (bounds[2] - contentWidth) - scrollPos;
            this.strip.draw(pos, g);
            break;
        case 2:

            pos[0] = logoWidth + (bounds[0] - contentWidth) + scrollPos;
            this.strip.draw(pos, g);
            break;
        case 3:

            pos[0] = logoWidth + bounds[0] + scrollPos;
            this.strip.draw(pos, g);
            break;
        case 4:

            // Centred horizontally when narrower than the band; the row starts one band height
            // above the band and moves down.
            pos[0] = (logoWidth + ((bounds[2] > contentWidth) ? (bounds[2] - contentWidth) / 2 : 0));
            pos[1] = (bounds[1] - bounds[3] + scrollPos);
            this.strip.draw(pos, g);
            break;
        case 5:
        case 6:

            // Starts one band height below the band and moves up.
            pos[0] = (logoWidth + ((bounds[2] > contentWidth) ? (bounds[2] - contentWidth) / 2 : 0));
            pos[1] = (bounds[1] + bounds[3] - scrollPos);
            this.strip.draw(pos, g);
        }

        if (miniLogo != null) {
            // Centre anchoring at half the logo's size puts its top-left corner at (0, bounds[1]).
            g.drawImage(miniLogo, miniLogo.getWidth() / 2, bounds[1] + miniLogo.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static Marquee getInstance() {
        return instance;
    }

    public final void setContext(TabStrip context) {
        // Recomputes contentWidth so the horizontal wrap limits match the new strip.
        contentWidth = context.measureWidth();

        this.strip = context;
    }

    public final TabStrip getContext() {
        return this.strip;
    }

    /**
     * Modes 0 to 3 reset the tab index to 0 and fall through to the shared case; pos is reset from
     * bounds only when the mode actually changes, under the pos lock. scrollPos and modeTicks are
     * not reset here.
     */
    private void setMode(int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:

            this.strip.setTabIndex(0);
        case 4:
        case 5:
        case 6:

            if (mode != Marquee.mode) {
                Marquee.mode = mode;
                synchronized (this.pos) {
                    for (int j = 0; j < 4; j++ ) {
                        this.pos[j] = bounds[j];
                    }
                }
            }
        }
    }

    /**
     * Reads header fields in order: one discarded, lastValue, the mode, one discarded, the
     * descriptor count and one discarded. Mode 0 has one row of descriptors; other modes have two
     * rows sharing the count, e.g. a count of 8 gives 4 columns per row.
     */
    public static TabStrip parseData(ByteArrayInputStream stream, int startPosition, byte[] data) {

        PacketBuffer.readIntField(stream, 2);
        lastValue = PacketBuffer.readIntField(stream, 4);
        int mode = PacketBuffer.readIntField(stream, 4);

        PacketBuffer.readIntField(stream, 4);
        int count = PacketBuffer.readIntField(stream, 2);
        if (mode != 0) {
            count /= 2;
        }
        PacketBuffer.readIntField(stream, 2);

        int[][] fieldId = new int[2][count];
        int[][] color = new int[2][count];
        int[][] offset = new int[2][count];
        int[][] length = new int[2][count];

        // a field id of 30 ends the current row
        READ_FIELD: for (int i = 0; i < 2; i++ ) {
            if (i == 1 && mode == 0) {
                break READ_FIELD;
            }
            for (int j = 0; j < count; j++ ) {
                fieldId[i][j] = PacketBuffer.readIntField(stream, 2);

                int colorIndex = PacketBuffer.readIntField(stream, 4);
                // The colour index selects an entry of PageCanvas.colorTable; an index outside the
                // table throws.
                color[i][j] = PageCanvas.colorTable[colorIndex];
                offset[i][j] = PacketBuffer.readIntField(stream, 2);
                length[i][j] = PacketBuffer.readIntField(stream, 2);

                if (fieldId[i][j] == 30) {
                    break;
                }
            }
        }

        String[][] values = new String[2][count];
        String value = null;

        READ_VALUES: for (int i = 0; i < 2; i++ ) {
            if (i == 1 && mode == 0) {
                break READ_VALUES;
            }
            for (int j = 0; j < count; j++ ) {
                if (fieldId[i][j] != 30) {
                    // Each value is read from data at startPosition plus its offset, with the
                    // stored length halved to get the char count; a null result becomes an empty
                    // string.
                    if ((value = PacketBuffer.readChars(data, startPosition + offset[i][j], length[i][j] / 2)) == null) {
                        values[i][j] = "";
                    }
                    else {
                        values[i][j] = value;
                    }
                }
                else {
                    // Stops at the same terminator, so slots after it stay null.
                    break;
                }
            }
        }

        // Mode values outside 0 to 6 fall back to mode 0; this needs instance, which only start
        // creates.
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:

            instance.setMode(mode);
            break;
        default:

            instance.setMode(0);
            break;
        }

        // The returned strip is not installed here; the caller passes it to setContext.
        TabStrip context = new TabStrip();
        context.setColumnCount(count);
        context.buildImage(values, color);

        return context;
    }
}
