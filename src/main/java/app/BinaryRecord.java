/*
 * Element subtype holding an optional byte payload, serialized after the base fields as a two-byte
 * length followed by the raw bytes. readFields and write keep that same order, and copy gives the
 * clone its own array.
 */
package app;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BinaryRecord extends Element {
    public byte[] data = null;
    public final Element copy() {
        BinaryRecord result = (BinaryRecord) super.copy();
        if (this.data == null) {
            result.data = null;
        } else {
            // Copies element by element, so changing the clone's bytes never touches the original.
            result.data = new byte[this.data.length];
            for (int i = 0; i < this.data.length; i++) {
                result.data[i] = this.data[i];
            }
        }
        return result;
    }
    public BinaryRecord(int id) {
        super(id);
    }
    public final boolean readFields(InputStream is) throws IOException {
        if (!super.readFields(is)) return false;
        int len = PacketBuffer.readIntField(is, 2);
        // A zero length leaves data untouched, so a null payload, written as length 0, reads back
        // as null on a new record.
        if (len > 0) {
            this.data = new byte[len];
            new DataInputStream(is).readFully(this.data, 0, len);
        }
        return true;
    }
    public final boolean write(OutputStream os) throws IOException {
        super.write(os);
        if (this.data != null) {
            int len = this.data.length;
            PacketBuffer.writeIntField(os, len, 2);
            os.write(this.data, 0, len);
        } else {
            PacketBuffer.writeIntField(os, 0, 2);
        }
        return true;
    }
}
