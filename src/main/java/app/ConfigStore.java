/*
 * Holds app-wide static settings: a key/value translation table kept in sync with a '%'-delimited
 * string, per-page switch lists read from a tagged UTF-8 document, and an extra auto-fill menu
 * entry. parseConfig fills translations from rawConfig, and setTranslation writes back by
 * rebuilding rawConfig from the whole table before calling Config.applyChanges. nextSwitch returns
 * -1 until loadPages has filled pageSwitches. Lookups and updates only act when modeTag equals
 * "%2", so modeTag must be set before either is called, because it is dereferenced without a null
 * check.
 */
package app;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ConfigStore {
    public static boolean enabled = false;
    public static boolean loaded = false;
    public static Hashtable translations = new Hashtable();
    public static String modeTag;
    public static String rawConfig;
    private static int[][] pageSwitches;

    /**
     * Appends one Element to Config.menuItems and, when menuKeys exists, a matching key char
     * holding the new item's index; with no menu items nothing changes. E.g. 3 items become 4 and
     * menuKeys gains (char)3.
     */
    public static void applyAutoFill() {
        int length = Config.menuItems == null ? 0 : Config.menuItems.length;
        if (length <= 0) {
            return;
        }
        Element[] items = new Element[length + 1];
        for (int i = 0; i < length; i++ ) {
            items[i] = Config.menuItems[i];
        }
        items[length] = new Element(134283232, "委托下单数量自动填充", "", null);
        Config.menuItems = items;

        if (Config.menuKeys != null) {
            int n = Config.menuKeys.length;
            char[] chars = new char[n + 1];
            for (int i = 0; i < n; i++ ) {
                chars[i] = Config.menuKeys[i];
            }
            chars[n] = (char)length;
            Config.menuKeys = chars;
        }
    }

    public static void updateAutoFillLabel() {
        String text = enabled ? "委托下单数量自动填充已开启" : "委托下单数量自动填充已停止";
        // Relies on the auto-fill entry being the last menu item, as applyAutoFill leaves it;
        // itemOffset shifts that index into displayItems.
        Config.displayItems[Config.menuItems.length - 1 + Config.itemOffset].text = text;
    }

    /**
     * Trace of "%a%1%b%2": key "a" and value "1" are stored, pos stops on the third '%', the next
     * pass reuses it as the opening of key "b", and value "2" runs to the end. Empty keys or
     * values are skipped and a repeated key overwrites the earlier value.
     */
    public static void parseConfig() {
        if (rawConfig == null || rawConfig.equals("")) {
            return;
        }
        int pos = 0;
        int count = 0;

        // entries are stored as %key%value%key%value...
        while ((pos = rawConfig.indexOf("%", pos)) >= 0) {
            pos++ ;
            if (pos >= rawConfig.length()) {
                break;
            }

            int end = rawConfig.indexOf("%", pos);
            // A key with no closing '%' ends parsing, because the next search from the same pos
            // also finds nothing.
            if (end < 0) {
                continue;
            }
            String key = rawConfig.substring(pos, end);
            pos = end + 1;
            end = rawConfig.indexOf("%", pos);
            String value;
            if (end < 0) {
                value = rawConfig.substring(pos);
            }
            else {
                value = rawConfig.substring(pos, end);
            }

            if (key != null && !key.equals("") && (value != null) && !value.equals("")) {
                translations.put(key, value);
            }
            if (end < 0) {
                break;
            }
            // Leaves pos on the separator after the value so the next indexOf picks it up as the
            // opening '%' of the following key.
            pos = end;
        }
    }

    public static String translate(String key) {

        if (key != null && !key.equals("") && modeTag.equals("%2")) {
            if (translations.containsKey(key)) {
                return (String)translations.get(key);
            }
        }
        return null;
    }

    /**
     * Ignores empty keys or values and unchanged values; otherwise rebuilds rawConfig from every
     * stored pair in Hashtable enumeration order, so pair order is not kept.
     */
    public static void setTranslation(String key, String value) {
        if (key == null || key.equals("")) {
            return;
        }
        if (value == null || value.equals("")) {
            return;
        }
        if (modeTag.equals("%2")) {
            if (translations.containsKey(key)) {
                if (value.equals(translations.get(key))) {
                    return;
                }
            }

            translations.put(key, value);
            rawConfig = null;
            Enumeration keys = translations.keys();
            while (keys.hasMoreElements()) {
                String k = (String)keys.nextElement();
                String v;
                if (k == null || k.equals("")) {
                    continue;
                }
                if ((v = (String)translations.get(k)) == null || v.equals("")) {
                    continue;
                }
                if (rawConfig == null) {
                    rawConfig = "";
                }
                rawConfig = new StringBuffer().append(rawConfig).append("%").append(k).append("%").append(v).toString();
            }

            Config.applyChanges();
        }
    }

    /**
     * Returns the text between the first opening tag and the first closing tag, or null when
     * either is missing or nothing lies between. A missing opening tag gives indexOf -1, so start
     * equals open.length() - 1 and fails the first test.
     */
    private static final String extractTag(String text, String tag) {
        String open = new StringBuffer().append("<").append(tag).append(">").toString();
        String close = new StringBuffer().append("</").append(tag).append(">").toString();

        int start = text.indexOf(open) + open.length();
        int end = text.indexOf(close);
        if (start < open.length() || end < 0 || end <= start) {
            return null;
        }
        return text.substring(start, end);
    }

    /**
     * Reads Pagecount, then the Switch1..SwitchN tags into pageSwitches; a missing or empty tag
     * leaves null for that page. Failed decoding, empty text or a count of zero or less leaves
     * pageSwitches as it was.
     */
    public static void loadPages(byte[] data) {
        if (data == null) {
            return;
        }
        String text = null;
        try {
            text = new String(data, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (text == null || text.equals("")) {
            return;
        }

        int count = Config.parseInt(extractTag(text, "Pagecount"));
        if (count <= 0) {
            return;
        }
        pageSwitches = new int[count][];
        String segment = null;

        for (int i = 0; i < count; i++ ) {
            String tag = new StringBuffer().append("Switch").append(i + 1).toString();
            segment = extractTag(text, tag);

            pageSwitches[i] = parseSwitchList(segment);
        }
    }

    /**
     * E.g. "3,5,7" yields {3, 5}: the unterminated 7 is dropped, and parsing also stops at an
     * empty token as in "3,,5". A non-numeric token throws NumberFormatException.
     */
    private static int[] parseSwitchList(String text) {
        if (text == null || text.equals("")) {
            return null;
        }
        int[] buffer = new int[100];
        int count = 0;
        String token = null;
        int start = 0;
        int end = 0;

        // only comma-terminated entries are taken
        while ((end = text.indexOf(",", start)) >= 0 && (token = text.substring(start, end)) != null && !token.equals("")) {
            buffer[count] = Integer.parseInt(token.trim());
            start = end + 1;
            count++ ;
        }
        if (count > 0) {
            int[] result = new int[count];
            System.arraycopy(buffer, 0, result, 0, count);
            return result;
        }

        return null;
    }

    /**
     * Scans every page list and returns the entry after the first occurrence of currentSwitch that
     * has a successor. With a list {3, 5, 9}, 5 gives 9 while 9 or an unknown value gives -1.
     */
    public static int nextSwitch(int currentSwitch) {
        for (int i = 0; pageSwitches != null && i < pageSwitches.length; i++ ) {
            for (int j = 0; pageSwitches[i] != null && j < pageSwitches[i].length; j++ ) {
                if (currentSwitch == pageSwitches[i][j] && j < pageSwitches[i].length - 1) {

                    return pageSwitches[i][j + 1];
                }
            }
        }

        return -1;
    }
}
