package app;

import java.util.Hashtable;

/**
 * 图表页确认键的页面转向表：打开时，按表把当前页的 id 换成要打开的页 id。
 */
public final class PageRedirect {
    /** 转向表是否起作用 */
    public static boolean enabled = false;

    /** 页 id -> 目标页 id */
    private static final Hashtable table = new Hashtable();

    private PageRedirect() {
    }

    /**
     * 返回页 id 对应的目标页 id，没有时返回 -1。
     */
    public static int mapId(int id) {
        Integer target = (Integer) table.get(new Integer(id));
        return target == null ? -1 : target.intValue();
    }
}
