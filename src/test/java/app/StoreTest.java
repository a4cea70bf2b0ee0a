package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The record-store part of PacketBuffer: data larger than a record and a store. */
public class StoreTest {
    @Test
    public void dataSplitOverRecordsAndStoresComesBackWholeAndIsDeletedWhole() throws Exception {
        TestDevice.init();
        // The data is longer than one store by one and a half records, so it spreads over several
        // records and a second store.
        byte[] data = new byte[Config.maxStoreLen + 3 * Config.maxRecordLen / 2];
        for (int i = 0; i < data.length; i++) {
            // i / 251 shifts the byte pattern every 251 bytes, so data from a misplaced record
            // would not match.
            data[i] = (byte) (i * 7 + i / 251);
        }
        PacketBuffer.saveToStore("storetest", data, 0, data.length);
        assertArrayEquals(data, PacketBuffer.loadFromStore("storetest"));
        PacketBuffer.deleteStores("storetest");
        assertNull(PacketBuffer.loadFromStore("storetest"));
    }
}
