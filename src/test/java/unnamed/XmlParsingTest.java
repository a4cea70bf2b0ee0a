package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;
import org.kxml2.io.KXmlParser;

public class XmlParsingTest {

    @Test
    public void hotkeysAreReadFromHotkeyXml() {
        HotkeyConfig keys = HotkeyConfig.getInstance();
        assertEquals("requestup", keys.getCode('*'));
        assertEquals("requestdown", keys.getCode('#'));
        assertEquals(-1, keys.getNodeId('*'));
        // A key with no hotkey gives an empty string, not null.
        assertEquals("", keys.getCode('5'));
    }

    @Test
    public void missingHotkeyFileLeavesNoHotkeys() throws Exception {
        URL classes = new File("target/classes").toURI().toURL();
        URL kxml = KXmlParser.class.getProtectionDomain().getCodeSource().getLocation();
        // With a null parent, HotkeyConfig and its instance load afresh, apart from the test's
        // copy. ClassLoader.getResourceAsStream goes through getResource, so this hides hotkey.xml
        // from it as well.
        ClassLoader withoutFile = new URLClassLoader(new URL[] {classes, kxml}, null) {
            public URL getResource(String name) {
                return name.endsWith("hotkey.xml") ? null : super.getResource(name);
            }
        };
        Class c = withoutFile.loadClass("unnamed.HotkeyConfig");
        Object keys = c.getMethod("getInstance").invoke(null);
        assertEquals("", c.getMethod("getCode", int.class).invoke(keys, Integer.valueOf('*')));
    }
}
