/*
 * STAND-IN data access for the quote server stand-in (stubs/data): plain text tables and resource files.
 */
package quoteserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Data {
    private final Path dir;

    Data(String dir) {
        this.dir = Paths.get(dir);
    }

    /**
     * Rows of a text table in the data folder (e.g. "stocks.txt", "daily/600000.csv"): fields split at ',',
     * blank lines and lines starting with '#' skipped; an empty list if the file is missing.
     */
    public List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        Path p = dir.resolve(file);
        if (!Files.exists(p)) {
            return rows;
        }
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] f = line.split(",", -1);
                for (int i = 0; i < f.length; i++) {
                    f[i] = f[i].trim();
                }
                rows.add(f);
            }
        }
        return rows;
    }

    /** Version of a resource file (res/versions.txt: name,version), or null if the stand-in has none. */
    public String resourceVersion(String name) throws IOException {
        for (String[] r : rows("res/versions.txt")) {
            if (r[0].equals(name) && Files.exists(dir.resolve("res").resolve(name))) {
                return r[1];
            }
        }
        return null;
    }

    private static final Pattern PORT = Pattern.compile("\\$\\{port(?:\\+(\\d+))?\\}");

    /** Content of res/<name>; in .txt files ${port} and ${port+k} become this server's port (+k). */
    public byte[] resource(String name, int port) throws IOException {
        byte[] raw = Files.readAllBytes(dir.resolve("res").resolve(name));
        if (!name.endsWith(".txt")) {
            return raw;
        }
        String text = new String(raw, StandardCharsets.UTF_8);
        Matcher m = PORT.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, String.valueOf(port + (m.group(1) == null ? 0 : Integer.parseInt(m.group(1)))));
        }
        m.appendTail(sb);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
