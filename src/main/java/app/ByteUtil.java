package app;

/** NumberUtil 在另几个文件里的名字 (StockData, FileListCache, ListCtrl, DataRecord, KlineCanvas, NetworkSession) */
public final class ByteUtil extends NumberUtil {
}
