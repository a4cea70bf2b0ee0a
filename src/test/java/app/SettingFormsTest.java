package app;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.UserInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The startup menu's settings: network access mode, server list, system setting. */
public class SettingFormsTest {
    private Display display;
    private Canvas splash;

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
        // Display.getDisplay needs a MIDlet. One is made only when none exists yet, so later tests
        // reuse it.
        if (HexinMidlet.GetMidlet() == null) {
            new HexinMidlet();
        }
        display = Display.getDisplay(HexinMidlet.GetMidlet());
        // This is the screen the forms must go back to. The tests check with assertSame that 确定
        // and 取消 return to it.
        splash = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        display.setCurrent(splash);
        // With no saved address store, the server form starts from its built-in list of three.
        PacketBuffer.deleteStores("address");
        // Resets carrier and net type to 0 and saves them, so values saved by an earlier test are
        // not read back here.
        tearDown();
        Config.resetState();
    }

    @After
    public void tearDown() {
        Config.setCarrier(0);
        Config.setNetType(0);
        Config.save();
    }

    /** What a new start finds: the settings read back from the record stores. */
    private static void restart() throws Exception {
        // Zeroed first, so a value that matches after resetState must have been read back from the
        // stores.
        Config.setCarrier(0);
        Config.setNetType(0);
        AppState.config.clear();
        // Settings keeps its instance, values and keys in private static fields, hence get(null)
        // and set(null, ...) through reflection.
        Field f = Settings.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = Settings.class.getDeclaredField("values");
        f.setAccessible(true);
        ((java.util.Hashtable) f.get(null)).clear();
        f = Settings.class.getDeclaredField("keys");
        f.setAccessible(true);
        ((java.util.Vector) f.get(null)).removeAllElements();
        Config.resetState();
    }

    @Test
    public void networkSettingSavesCarrierAndAccessMode() throws Exception {
        Config.showNetworkSetting(display, splash);
        Form form = (Form) UserInput.current(display);
        assertEquals("联网方式选择", form.getTitle());
        assertEquals("CMNET（直连）", ((ChoiceGroup) form.get(1)).getString(0));

        // Choosing carrier 2 rebuilds the mode list, so its index 1 becomes CTWAP. Carrier 2 with
        // mode 1 saves net type 3.
        UserInput.choose(form, (ChoiceGroup) form.get(0), 2);
        ChoiceGroup modes = (ChoiceGroup) form.get(1);
        assertEquals("CTWAP（代理）", modes.getString(1));
        UserInput.choose(form, modes, 1);
        UserInput.press(form, "确定");
        assertSame(splash, UserInput.current(display));
        assertEquals(2, Config.getCarrier());
        assertEquals(3, Config.getNetType());

        restart();
        assertEquals(2, Config.getCarrier());
        assertEquals(3, Config.getNetType());

        // cancel leaves them
        Config.showNetworkSetting(display, splash);
        form = (Form) UserInput.current(display);
        assertEquals(2, ((ChoiceGroup) form.get(0)).getSelectedIndex());
        UserInput.choose(form, (ChoiceGroup) form.get(0), 0);
        UserInput.press(form, "取消");
        assertSame(splash, UserInput.current(display));
        assertEquals(2, Config.getCarrier());
        assertEquals(3, Config.getNetType());
    }

    @Test
    public void serverSettingSavesFirstServerAndRefusesVipServer() throws Exception {
        Config.showServerSetting(display, splash);
        Form form = (Form) UserInput.current(display);
        ChoiceGroup servers = (ChoiceGroup) form.get(0);
        assertEquals(3, servers.size());
        assertEquals(0, servers.getSelectedIndex());

        // Index 2 is refused with an alert, and serverIndex stays 0.
        UserInput.choose(form, servers, 2);
        UserInput.press(form, "确定");
        assertEquals("该服务器只限VIP用户使用，请选择其他服务器", ((Alert) UserInput.current(display)).getString());
        assertEquals(0, Config.serverIndex);

        // The same form comes back, so `servers` still refers to its list.
        form = (Form) UserInput.afterAlert(); // the list again
        UserInput.choose(form, servers, 1);
        UserInput.press(form, "确定");
        assertSame(splash, UserInput.current(display));
        assertEquals(1, NetworkSession.serverOffset);

        restart();
        assertEquals(1, Config.serverIndex);
        // Choosing server 1 is kept as both serverIndex 1 and connectfirst "1".
        assertEquals("1", AppState.config.get("connectfirst"));
    }

    @Test
    public void systemSettingSavesAndSaysItTakesEffectAfterRestart() throws Exception {
        // A started MIDlet is needed so GetUI has a screen to carry the message.
        HexinMidlet midlet = new HexinMidlet();
        midlet.startApp();
        Config.showSystemSetting(display, splash);
        Form form = (Form) UserInput.current(display);
        UserInput.choose(form, (ChoiceGroup) form.get(0), 1);
        UserInput.press(form, "确定");
        assertSame(splash, UserInput.current(display));
        assertEquals("此设置在程序重新启动后生效！", HexinMidlet.GetUI().message);
        midlet.destroyApp(true);
        restart();
        // System setting index 1 reads back as carrier 3.
        assertEquals(3, Config.getCarrier());
    }
}
