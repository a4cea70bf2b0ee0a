/*
 * Loads the bundled /hotkey.xml resource once, when the class is initialised, into a list of
 * entries. Each child element of the root becomes one entry carrying its name, type, value, nodeid
 * and index attributes. All callers share that single instance through getInstance. Every lookup
 * scans the list in load order and acts on the first entry whose value matches, so a duplicate
 * value later in the file is never reached. A miss gives -1 or an empty string, and setNodeId
 * changes the loaded data in memory only.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public final class HotkeyConfig {
    private static final HotkeyConfig instance = new HotkeyConfig();
    private Vector entries = new Vector();

    private HotkeyConfig() {
        try {
            // A missing resource makes getResourceAsStream return null and the reader constructor
            // throw. The outer catch absorbs that, leaving the entry list empty.
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/hotkey.xml"), "UTF-8");
            KXmlParser xmlParser = new KXmlParser();
            try {
                xmlParser.setInput(reader);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            Document builder = new Document();
            try {
                builder.parse(xmlParser);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            Element root = builder.getRootElement();
			loadEntries(root);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static HotkeyConfig getInstance() {
		return instance;
	}

	public final void setNodeId(int value, int nodeId) {
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			HotkeyEntry entry = (HotkeyEntry) entries.elementAt(i);
			if (entry.value == value) {
				entry.nodeId = nodeId;
				break;
			}
		}
	}

	public final int getNodeId(int value) {
		// -1 is returned when no entry has this value, so callers can't tell a miss from a stored
		// nodeid of -1.
		int result = -1;
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			HotkeyEntry entry = (HotkeyEntry) entries.elementAt(i);
			if (entry.value == value) {
				result = entry.nodeId;
				break;
			}
		}
		return result;
	}

	public final int getIndex(int value) {
		int result = -1;
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			HotkeyEntry entry = (HotkeyEntry) entries.elementAt(i);
			if (entry.value == value) {
				result = entry.index;
				break;
			}
		}
		return result;
	}

	public final String getCode(int value) {
		String result = "";
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			HotkeyEntry entry = (HotkeyEntry) entries.elementAt(i);
			if (entry.value == value) {
				result = entry.type;
				break;
			}
		}
		return result;
	}

	public final String getName(int value) {
		String str = "";
		int cnt = entries.size();
		for (int i = 0; i < cnt; i++) {
			HotkeyEntry entry = (HotkeyEntry) entries.elementAt(i);
			if (entry.value == value) {
				str = entry.name;
				break;
			}
		}
		return str;
	}

	private void loadEntries(Element root) {
		Element node;
		HotkeyEntry entry;
		int cnt = root.getChildCount();
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				node = root.getElement(i);
				if (node == null)
					continue;
				entry = new HotkeyEntry(this);
				entry.name = node.getAttributeValue(null, "name");
				entry.type = node.getAttributeValue(null, "type");
				// The three numbers are parsed in order, and a failure (an absent attribute or
				// non-numeric text) stops the rest, yet the entry is still added. For example, a
				// bad nodeid leaves value set but nodeId and index at whatever HotkeyEntry starts
				// with.
				try {
					entry.value = Integer.parseInt(node.getAttributeValue(null, "value"));
					entry.nodeId = Integer.parseInt(node.getAttributeValue(null, "nodeid"));
					entry.index = Integer.parseInt(node.getAttributeValue(null, "index"));
				} catch (Exception e) { }
				entries.addElement(entry);
			}
		}
	}
}
