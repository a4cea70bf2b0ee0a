package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import unnamed.UpgradePrompt;

/** J1 splash, J2 startup menu, J3 upgrade form: the MIDlet's splash on the headless device. */
public class SplashTest {
    private HexinMidlet midlet;
    private SplashCanvas splash;
    private MicroEmulator phone;
    /** what the MIDlet asked of the phone: platformRequest urls, "destroyed" */
    private final Vector asked = new Vector();

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        phone = MIDletBridge.getMicroEmulator();
        // The MIDlet's platformRequest and notifyDestroyed are recorded in `asked` instead of
        // reaching the emulator. Every other call goes to the saved phone.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            asked.addElement(a[0]);
                            // platformRequest returns a boolean. Returning null for a primitive
                            // from a proxy handler throws NullPointerException.
                            return Boolean.FALSE;
                        }
                        if (m.getName().equals("notifyDestroyed")) {
                            asked.addElement("destroyed");
                            return null;
                        }
                        return m.invoke(phone, a);
                    }
                }));
        midlet = new HexinMidlet();
        midlet.startApp();
        splash = midlet.m_pSplash;
        paint();
        PacketBuffer.deleteStores("logoinfo"); // the one other tests' logins downloaded: the JAR's is read
        // what the splash's 3.5 s timer does for the splash itself, without starting the start-up dialogs and the
        // connection (StartupTest): their forms and failures would land on the display in the middle of these tests
        splash.stopTimer();
        splash.loadConfig();
        splash.setReady(true);
    }

    @After
    public void tearDown() {
        midlet.destroyApp(true);
        // Puts the real emulator back, so later tests do not record into this vector.
        MIDletBridge.setMicroEmulator(phone);
    }

    private int[] paint() {
        // Paints into an off-screen image the screen's size. Pixel (x, y) is at index y * width +
        // x of the returned array.
        Image img = Image.createImage(Config.screenWidth, Config.screenHeight);
        splash.paint(img.getGraphics());
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return rgb;
    }

    /** pixels of about this colour (the device has 16-bit colour) */
    private static int count(int[] rgb, int from, int to, int color) {
        int n = 0;
        for (int i = from; i < to; i++) {
            // d is the largest difference over blue, green and red. Alpha is ignored because the
            // shift stops at 24. Against 0x07132e, 0x00102a counts (differences 7, 3, 4), but
            // 0x0f132e does not (8).
            int d = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                d = Math.max(d, Math.abs((rgb[i] >> shift & 0xff) - (color >> shift & 0xff)));
            }
            if (d < 8) {
                n++;
            }
        }
        return n;
    }

    private Object get(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private boolean flag(String name) throws Exception {
        return ((Boolean) get(splash, SplashCanvas.class, name)).booleanValue();
    }

    private String shownText() throws Exception {
        return ((TextView) get(splash, SplashCanvas.class, "textView")).getText();
    }

    /** opens the startup menu and chooses item n */
    private void choose(int n) throws Exception {
        splash.keyPressed(Config.leftSoftKey);
        MenuPanel menu = (MenuPanel) get(splash, SplashCanvas.class, "menu");
        // At most 7 steps down, so a cursor that never reaches n cannot loop forever. Fire then
        // takes whatever item is under the cursor.
        for (int i = 0; i < 7 && menu.getCursor() != n; i++) {
            splash.keyPressed(Config.keyDown);
        }
        splash.keyPressed(Config.keyFire);
    }

    @Test
    public void splashShowsAppNameOnItsBackground() throws Exception {
        assertTrue(ConnectTest.waitFor(() -> midlet.getDisplay().getCurrent() == splash));
        assertEquals("核新行情", Config.appName);
        int[] rgb = paint();
        int w = Config.screenWidth;
        // Index w + 1 is pixel (1, 1), which must be the background colour.
        assertEquals(1, count(rgb, w + 1, w + 2, 0x07132e));
        // the app name in white across the middle, the soft-key bar at the bottom
        int mid = w * (Config.screenHeight / 2);
        int band = w * Config.fontHeight;
        assertTrue(band - count(rgb, mid, mid + band, 0x07132e) > 20);
        // This row is half a bar height above the bottom. More than half its width must be the
        // button colour.
        int bar = Config.screenHeight - Config.getBarHeight() / 2;
        assertTrue(count(rgb, w * bar, w * (bar + 1), Config.theme.getButtonBgColor()) > w / 2);
    }

    @Test
    public void startupMenuOpensTextsAndRightKeyClosesThenExits() throws Exception {
        splash.keyPressed(Config.leftSoftKey);
        assertTrue(flag("menuOpen"));
        int[] rgb = paint();
        assertTrue(count(rgb, 0, rgb.length, Config.theme.getMenuBgColor()) > 100);
        splash.keyPressed(Config.rightSoftKey);
        assertFalse(flag("menuOpen"));

        choose(0);
        assertTrue(flag("textOpen"));
        assertTrue(shownText().startsWith("核新行情是手机上的股票行情软件"));
        paint();
        splash.keyPressed(Config.rightSoftKey);
        assertFalse(flag("textOpen"));
        choose(5);
        assertTrue(shownText().startsWith("上下键移动"));
        splash.keyPressed(Config.rightSoftKey);
        choose(6);
        assertTrue(shownText().startsWith("核新行情 1.0"));
        splash.keyPressed(Config.rightSoftKey);
        assertFalse(flag("textOpen"));
        // Opening and closing texts must ask nothing of the phone.
        assertTrue(asked.isEmpty());

        // With no menu or text open, the right soft key exits, and that reaches notifyDestroyed.
        splash.keyPressed(Config.rightSoftKey);
        assertTrue(flag("exiting"));
        assertEquals("destroyed", asked.lastElement());
    }

    @Test
    public void aTapOnTheMenusBottomEdgeChoosesItsLastItem() throws Exception {
        splash.keyPressed(Config.leftSoftKey);
        // The menu is painted before its edges are read.
        paint();
        MenuPanel menu = (MenuPanel) get(splash, SplashCanvas.class, "menu");
        // A tap exactly on menu.bottom still counts as inside the menu and picks the last item.
        splash.pointerPressed(menu.left + 5, menu.bottom);
        splash.pointerReleased(menu.left + 5, menu.bottom);
        assertTrue(flag("textOpen"));
        assertTrue(shownText().startsWith("核新行情 1.0"));     // 关于
    }

    @Test
    public void updateFormLaterReturnsUpgradeOpensTheAddress() throws Exception {
        choose(1);
        assertEquals("软件下载地址 http://127.0.0.1/hexin.jad", shownText());
        assertTrue(ConnectTest.waitFor(() -> midlet.getDisplay().getCurrent() instanceof Form));
        Displayable d = midlet.getDisplay().getCurrent();
        assertEquals("软件升级", d.getTitle());
        Form form = (Form) d;
        // getCommandListener is not public on Displayable, so it is reached by reflection to drive
        // the form's commands directly.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        UpgradePrompt prompt = (UpgradePrompt) listener.invoke(form);
        prompt.commandAction((Command) get(prompt, UpgradePrompt.class, "laterCommand"), form);
        assertTrue(ConnectTest.waitFor(() -> midlet.getDisplay().getCurrent() == splash));
        assertTrue(asked.isEmpty());

        prompt.commandAction((Command) get(prompt, UpgradePrompt.class, "upgradeCommand"), form);
        // The order is part of the rule: the destroy is asked for before the download address.
        assertEquals("destroyed", asked.elementAt(0));
        assertEquals("http://127.0.0.1/hexin.jad", asked.elementAt(1));
    }

    /** The loading-style splash, before it connects through a proxy, adds the proxy's name to its tip once, not on every repaint. */
    @Test
    public void proxyNameIsNotAddedAgainOnEveryRepaint() throws Exception {
        Field great = SplashCanvas.class.getDeclaredField("greatMode");  // <isgreat>true</isgreat>
        great.setAccessible(true);
        great.setBoolean(splash, true);
        Config.useProxy = true;
        try {
            paint();
            // currentText is static. A second paint must leave it unchanged.
            String tip = (String) get(null, SplashCanvas.class, "currentText");
            paint();
            assertEquals(tip, get(null, SplashCanvas.class, "currentText"));
        } finally {
            // useProxy is static, so it is reset even if an assertion fails.
            Config.useProxy = false;
        }
    }

    @Test
    public void storedLogoinfoChoosesTheMenuItemsAndTheirTexts() throws Exception {
        // menuCount 2 with menuid1 7 and menuid2 6 gives two labels in that order. about1 and
        // help1 are their texts.
        byte[] info = ("<logoinfo><appname>X</appname><menuCount>2</menuCount><menuid1>7</menuid1><menuid2>6</menuid2>"
                + "<aboutCount>1</aboutCount><about1>A</about1><helpCount>1</helpCount><help1>H</help1></logoinfo>").getBytes("UTF-8");
        PacketBuffer.saveToStore("logoinfo", info, 0, info.length);
        try {
            // The stored logoinfo is read at start, so a new MIDlet is started after saving it.
            midlet.destroyApp(true);
            midlet = new HexinMidlet();
            midlet.startApp();
            splash = midlet.m_pSplash;
            paint();
            splash.stopTimer();
            midlet.m_pTimer = new java.util.Timer(); // the splash's timer is the MIDlet's: the connection's timeout uses it
            midlet.loadConfig();
        } finally {
            // Deleted even on failure, so other tests read the JAR's logoinfo.
            PacketBuffer.deleteStores("logoinfo");
        }
        assertEquals("X", Config.appName);
        String[] labels = (String[]) get(null, SplashCanvas.class, "menuLabels");
        assertEquals(2, labels.length);
        assertEquals("\u5173\u4e8e", labels[0]);
        assertEquals("\u5e2e\u52a9", labels[1]);
        choose(0);
        assertEquals("A", shownText());
        splash.keyPressed(Config.rightSoftKey);
        choose(1);
        assertEquals("H", shownText());
    }
}
