package app;

/** PacketBuffer 在另几个文件里的名字 (StockData, DataRecord, FileListCache, Settings, NumberUtil, KlineCanvas, NetworkSession, BinaryRecord, ServerSelectScreen) */
public final class IntCodec extends PacketBuffer {
    public IntCodec(int len) {
        super(len);
    }
}
