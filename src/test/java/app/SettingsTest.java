package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The userinfo store: DES-encrypted <name>value</name> pairs that come back after a restart. */
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.init();
    }

    /** What a restart does: the values in memory are gone, the next getInstance() reads the store. */
    static void restart() throws Exception {
        // All three private statics go, so getInstance has nothing in memory and must read the
        // store. keys gets a new Vector.
        Field values = Settings.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Hashtable) values.get(null)).clear();
        Field keys = Settings.class.getDeclaredField("keys");
        keys.setAccessible(true);
        keys.set(null, new Vector());
        Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void valuesComeBackFromTheEncryptedStore() throws Exception {
        Settings.getInstance().put("资金账号", "12345678");
        Settings.getInstance().put("委托数量", "300");
        // A second put under the same name replaces the first value.
        Settings.getInstance().put("资金账号", "87654321");

        // ISO-8859-1 maps each stored byte to one char. The plain value must not appear, because
        // the store is encrypted.
        String stored = new String(PacketBuffer.loadFromStore("userinfo"), "ISO-8859-1");
        assertFalse(stored.contains("87654321"));

        restart();
        Settings.getInstance();
        assertEquals("87654321", Settings.get("资金账号"));
        assertEquals("300", Settings.get("委托数量"));
        // A name never put reads as "", not null.
        assertEquals("", Settings.get("交易密码"));
    }
}
