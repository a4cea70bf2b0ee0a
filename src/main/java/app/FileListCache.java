/*
 * A single shared cache of resource file entries (name, version, update time), filled once from
 * the stored "filelist" XML when first requested. getResourceInfo turns the entries into a
 * two-line RES_FILE/VER request text. It covers either every entry or the first entry whose name
 * contains a key. loadResource reads a file record from a stream, stores its payload and updates
 * the matching entry, which rewrites the whole stored list. For the address file it also refreshes
 * the listener screen. advance, currentContent and reset step through the keys "address" then
 * "all", and excludeKey suppresses one of them.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ServerSelectScreen;

public final class FileListCache {
    /**
     * Replaced as a whole by parseFileList and changed in place by updateEntry.
     */
    private Vector entries = new Vector();
    private static FileListCache instance;
    /**
     * Set once index passes the last key; reset leaves it unchanged.
     */
    private boolean exhausted = false;
    private int index = 0;
    private String[] keys = {"address", "all"};
    private String excludeKey = null;
    private ServerSelectScreen listener;

    public static FileListCache getInstance() {
        if (instance == null) {
            instance = new FileListCache();
        }
        return instance;
    }

    /**
     * Parse failures are swallowed, so the cache starts with an empty list when the stored file
     * list is absent or unreadable.
     */
    private FileListCache() {
        try {
            this.parseFileList();
        } catch (Exception e) {
        }
    }

    public final boolean isExhausted() {
        return this.exhausted;
    }

    public final void advance() {
        ++this.index;
        if (this.index >= this.keys.length) {
            this.exhausted = true;
        }
    }

    public final String currentContent() {
        // After two advance calls index is 2, so this returns null instead of building a request.
        return this.index < this.keys.length ? this.getResourceInfo(this.keys[this.index]) : null;
    }

    public final void reset() {
        this.index = 0;
        this.excludeKey = null;
    }

    public final void setExcludeKey(String key) {
        this.excludeKey = key;
    }

    public final void setListener(ServerSelectScreen listener) {
        this.listener = listener;
    }

    /**
     * Returns null for the excluded key. Otherwise each list ends with a comma: entries a.x/v1 and
     * b.y/v2 under "all" give "RES_FILE=a.x,b.y,\nVER=v1,v2,". With no entries only the bare
     * prefixes remain.
     */
    public final String getResourceInfo(String key) {
        if (this.excludeKey != null && this.excludeKey.equals(key)) {
            return null;
        }
        StringBuffer rawBuf = new StringBuffer("RES_FILE=");
        StringBuffer varBuf = new StringBuffer("VER=");
        if (this.entries != null && this.entries.size() > 0) {
            int count = this.entries.size();
            if (key.equals("all")) {
                for (int i = 0; i < count; ++i) {
                    LabelInfo entry = (LabelInfo) this.entries.elementAt(i);
                    rawBuf.append(entry.name);
                    rawBuf.append(',');
                    varBuf.append(entry.version);
                    varBuf.append(',');
                }
            } else {
                // only the first matching entry is requested, with version 0
                for (int i = 0; i < count; ++i) {
                    LabelInfo entry = (LabelInfo) this.entries.elementAt(i);
                    // Substring match, so the key "address" matches a name such as "address.xml".
                    if (entry.name.indexOf(key) < 0) continue;
                    rawBuf.append(entry.name);
                    rawBuf.append(',');
                    varBuf.append("0");
                    varBuf.append(',');
                    break;
                }
            }
        }
        return rawBuf.toString() + "\n" + varBuf.toString();
    }

    public final void loadResource(InputStream in) {
        try {
            String filename = PacketBuffer.readCharsFrom(in, PacketBuffer.readIntField(in, 2) / 2);
            String version = PacketBuffer.readCharsFrom(in, PacketBuffer.readIntField(in, 2) / 2);
            int length = PacketBuffer.readIntField(in, 4);
            byte[] data = PacketBuffer.readBytesOf(in, length);
            // 46 is '.', and the store key is the filename before the first dot. A name without a
            // dot throws, and the catch drops the whole load silently.
            int dot = filename.indexOf(46);
            String cleanId = filename.substring(0, dot);
            // The address payload is stored only when Config.storeAddress is set, but its entry is
            // updated either way.
            if (Config.storeAddress || !cleanId.equals("address")) {
                PacketBuffer.saveToStore(cleanId, data, 0, length);
            }
            this.updateEntry(filename, version, "" + System.currentTimeMillis());
            if (this.listener != null) {
                ServerSelectScreen listener = this.listener;
                // Only the address file triggers the listener. Config is notified before the
                // server list is reloaded and shown.
                if (cleanId.equals("address")) {
                    Config.onAddressUpdated();
                    listener.loadServers();
                    listener.show();
                }
            }
        } catch (Exception e) {
        }
    }

    private void parseFileList() throws UnsupportedEncodingException {
        byte[] data = PacketBuffer.loadFromStore("filelist");
        if (data == null) {
            return;
        }
        String xml = new String(data, "UTF-8");
        int len = xml.length();
        int pos = xml.indexOf("<file>");
        Vector parsed = new Vector();
        while (pos < len) {
            String block = NumberUtil.extractTagFrom(xml, "file", pos);
            String name = NumberUtil.extractTag(block, "name");
            String ver = NumberUtil.extractTag(block, "version");
            String upd = NumberUtil.extractTag(block, "update");
            LabelInfo entry = new LabelInfo(this, name, ver, upd);
            pos += block.length() + ("file".length() << 1) + 5;
            if (pos > len) break;
            parsed.addElement(entry);
        }
        this.entries = parsed;
    }

    public static boolean loadDeviceConfig(Hashtable cache) {
        // The file is read byte by byte. Read or decode errors are only printed, and whatever text
        // was obtained is still parsed.
        InputStream in = HexinMidlet.GetMidlet().getClass().getResourceAsStream("/device.ini");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b = 0;
        try {
            while ((b = in.read()) != -1) {
                buf.write(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cfg = "";
        try {
            cfg = new String(buf.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tags cell-1 through cell-N each hold "key=value", split at the first '='. For example,
        // "Model=X1" stores "model" mapped to "X1".
        int cellCount = Config.parseInt(NumberUtil.extractTag(cfg, "cellcount"));
        String pair = null;
        int eq = 0;
        for (int i = 1; i <= cellCount; ++i) {
            pair = NumberUtil.extractTag(cfg, "cell-" + i);
            eq = pair.indexOf("=");
            String k = pair.substring(0, eq);
            String v = pair.substring(eq + 1, pair.length());
            cache.put(k.toLowerCase(), v);
        }
        return true;
    }

    /**
     * The key is compared with the full name, extension included, unlike the substring match in
     * getResourceInfo. Only the first equal entry changes. If none matches, the list is still
     * rewritten unchanged.
     */
    private void updateEntry(String key, String value, String extra) {
        if (this.entries != null && this.entries.size() > 0) {
            int count = this.entries.size();
            for (int i = 0; i < count; ++i) {
                LabelInfo entry = (LabelInfo) this.entries.elementAt(i);
                if (!entry.name.equals(key)) continue;
                entry.version = value;
                entry.updateTime = extra;
                break;
            }
            if (this.entries == null || this.entries.size() <= 0) {
                return;
            }
            StringBuffer buf = new StringBuffer();
            buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            int n = this.entries.size();
            for (int i = 0; i < n; ++i) {
                LabelInfo e = (LabelInfo) this.entries.elementAt(i);
                buf.append("<file>\n");
                buf.append("<name>");
                buf.append(e.name);
                buf.append("</name>\n");
                buf.append("<version>");
                buf.append(e.version);
                buf.append("</version>\n");
                buf.append("<update>");
                buf.append(e.updateTime);
                buf.append("</update>\n");
                buf.append("</file>");
            }
            byte[] data = buf.toString().getBytes();
            try {
                PacketBuffer.saveToStore("filelist", data, 0, data.length);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
