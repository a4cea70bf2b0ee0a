package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;
import org.kxml2.io.KXmlParser;

public class XmlParsingTest {

    private static ConfigNode parse(String xml) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new StringReader(xml));
        ConfigBuilder doc = new ConfigBuilder();
        doc.build(parser);
        return doc.getRoot();
    }

    @Test
    public void nestedElementsKeepTheirAttributesAndText() throws Exception {
        ConfigNode root = parse("<?xml version=\"1.0\"?>\n<!-- c -->\n<apn title=\"T\">\n"
                + " <net name=\"A\" type=\"cmcc\"><entry name=\"e1\" type=\"wap\"/><entry name=\"e2\"/></net>\n"
                + " <note content=\"n\">some text</note>\n</apn>\n");
        assertEquals("apn", root.getName());
        assertEquals("T", root.getAttribute(null, "title"));
        assertNull(root.getAttribute(null, "missing"));
        // text between the elements stays as plain children
        assertEquals(5, root.getChildCount());
        assertNull(root.getChild(0));
        ConfigNode net = root.getChild(1);
        assertEquals("net", net.getName());
        assertEquals(2, net.getChildCount());
        assertEquals("wap", net.getChild(0).getAttribute(null, "type"));
        assertNull(net.getChild(1).getAttribute(null, "type"));
        ConfigNode note = root.getChild(3);
        assertEquals("n", note.getAttribute(null, "content"));
        assertEquals("some text", note.getElement(0));
    }

    @Test
    public void documentWithoutElementHasNoRoot() throws Exception {
        assertNull(parse("<!-- only a comment -->"));
    }

    @Test(expected = org.xmlpull.v1.XmlPullParserException.class)
    public void unclosedElementIsRefused() throws Exception {
        parse("<apn><net></apn>");
    }

    @Test
    public void hotkeysAreReadFromHotkeyXml() {
        HotkeyConfig keys = HotkeyConfig.getInstance();
        assertEquals("requestup", keys.getCode('*'));
        assertEquals("requestdown", keys.getCode('#'));
        assertEquals(-1, keys.getNodeId('*'));
        assertEquals("", keys.getCode('5'));
    }

    @Test
    public void missingHotkeyFileLeavesNoHotkeys() throws Exception {
        URL classes = new File("target/classes").toURI().toURL();
        URL kxml = KXmlParser.class.getProtectionDomain().getCodeSource().getLocation();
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
