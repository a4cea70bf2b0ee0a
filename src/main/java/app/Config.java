package app;

public final class Config {

    // ==================== 记录存储分块（net） ====================
    public static int maxStoreLen = 60000;  // 每个记录存储最多存放的字节数
    public static int maxRecordLen = 8000;  // 每条记录最多存放的字节数

    // ============ panels (issue 7): 标签页与左右滑动页 ============
    /** 标签页元素 id 对应的页面键 */
    public static int keyCodeForId(int id) {
        return pageIndexOf(id);
    }

    /** 左右滑动切换的相邻页面表 (/hd.xml: &lt;hdidN&gt;&lt;leftid&gt;..&lt;rightname&gt;..&lt;/hdidN&gt;) */
    public static byte[] loadHdData() {
        try {
            java.io.InputStream in = Config.class.getResourceAsStream("/hd.xml");
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1; ) {
                out.write(c);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
