/*
 * Singleton store of string settings kept in one cipher-protected record named "userinfo". The
 * constructor, reached through getInstance, loads the record into the shared values table and the
 * keys vector, which keeps names in first-seen order. get reads that table statically, so it
 * returns "" for every name until getInstance has run. put changes one entry and rewrites the
 * whole record.
 */
package app;

import java.util.Hashtable;
import java.util.Vector;

public final class Settings {
    // cipher key (placeholder)
    private static final byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final Hashtable values = new Hashtable();
    private static Vector keys = new Vector();
    private static DesCipher cipher = new DesCipher(key);
    private static Settings instance = null;

    public static synchronized Settings getInstance() {
        if (instance == null) instance = new Settings();
        return instance;
    }

    private Settings() { load(); }

    // stored as encrypted <name>value</name> pairs
    private static void load() {
        try {
            byte[] data = PacketBuffer.loadFromStore("userinfo");
            if (data != null) {
                // Runs the cipher in place with flag false, the counterpart of the true flag put
                // uses before saving.
                cipher.crypt(data, 0, data.length, false);
                String tag = null;
                String val = null;
                boolean open = false;
                int pos = 0;
                // Scans for <name>value</name>: a '<' not followed by '/' starts a name, the next
                // '>' ends it, and '</' closes the value. So neither names nor values may contain
                // '<' or '>'.
                for (int i = 0; i < data.length; i++) {
                    switch (data[i]) {
                        case 60: // '<'
                            if (i + 1 < data.length && data[i + 1] == 47) {
                                open = false;
                                val = new String(data, pos, i - pos);
                                values.put(tag, val);
                            } else {
                                open = true;
                                pos = i + 1;
                            }
                            break;
                        case 62: // '>'
                            if (open) {
                                tag = new String(data, pos, i - pos);
                                keys.addElement(tag);
                                pos = i + 1;
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) { }
    }

    public static String get(String name) {
        Object obj = values.get(name);
        if (obj == null) return "";
        return obj.toString();
    }

    public final void put(String name, String value) {
        values.put(name, value);
        int found = -1;
        // An existing name keeps its slot so the saved order is stable; a new name goes to the
        // end.
        for (int i = 0, n = keys.size(); i < n; i++) {
            if (keys.elementAt(i).toString().equals(name)) {
                found = i;
                break;
            }
        }
        if (found >= 0) keys.setElementAt(name, found);
        else keys.addElement(name);
        StringBuffer sb = new StringBuffer();
        for (int i = 0, n = keys.size(); i < n; i++) {
            String key = keys.elementAt(i).toString();
            sb.append('<').append(key).append('>').append(values.get(key));
            sb.append('<').append('/').append(key).append('>');
        }
        // getBytes here and new String in load both use the platform default charset. A failed
        // save is ignored, leaving the in-memory value changed.
        byte[] data = sb.toString().getBytes();
        cipher.crypt(data, 0, data.length, true);
        try {
            PacketBuffer.saveToStore("userinfo", data, 0, data.length);
        } catch (Exception e) { }
    }
}
