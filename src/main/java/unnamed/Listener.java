package unnamed;

// 列表的外部监听对象: 要加红框的单元格 ((行<<16)|边) 与分表数
public final class Listener {
    public int[] cells;
    public int pageCount;
}
