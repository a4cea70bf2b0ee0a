package app;

public final class Config {

    // ==================== 记录存储分块（net） ====================
    public static int maxStoreLen = 60000;  // 每个记录存储最多存放的字节数
    public static int maxRecordLen = 8000;  // 每条记录最多存放的字节数
}
