package unnamed;

public interface ValueListener {
    /**
     * 数值通知
     *
     * @param result 整数值
     */
    void onChange(int result);
}
