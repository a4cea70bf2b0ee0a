package app;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Sets up MicroEmulator's headless device (176x176, in-memory record stores) once per JVM. */
public final class TestDevice {
    private static boolean ready;

    public static synchronized void init() throws Exception {
        // Runs once per JVM. Every test class calls it, and the flag is read under the class lock.
        if (ready) {
            return;
        }
        Headless h = new Headless();
        // Headless keeps its emulator in a private field.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common c = (Common) f.get(h);
        List params = new ArrayList();
        // Record stores live in memory: nothing survives the JVM, but tests in one JVM share them.
        params.add("--rms");
        params.add("memory");
        c.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        ready = true;
    }
}
