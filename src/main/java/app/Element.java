/*
 * Holds a record with a flags word, two strings, a char array, an id and a depth, and writes and
 * reads it through PacketBuffer. The flags word drives the rest: the predicate methods test bit
 * fields in it, and the private create factory uses it to choose between Element and BinaryRecord.
 * readNew reads the four-byte flags, lets create pick the class, then calls readFields, so write
 * must keep emitting flags first and the other fields in the order readFields expects.
 */
package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Element {
    public int flags;
    public String text;
    public String alt;
    public char[] chars;
    /**
     * Starts at -1 from init and travels as a 2-byte field in write and readFields.
     */
    public int id;
    public int depth;

    /**
     * Goes through create, so the copy has the class create picks for these flags. The text and
     * alt references are shared, while chars gets a fresh array with the same contents, or stays
     * null.
     */
    public Element copy() {
        Element newElement;
        newElement = create(this.flags);
        newElement.text = this.text;
        newElement.alt = this.alt;
        newElement.id = this.id;
        newElement.depth = this.depth;
        if (this.chars == null) {
            newElement.chars = null;
        } else {
            newElement.chars = new char[this.chars.length];
            int i = 0;
            while (i < this.chars.length) {
                newElement.chars[i] = this.chars[i];
                i++;
            }
        }
        return newElement;
    }

    /**
     * True only when every bit of mask is set; a mask of 0 always gives true.
     */
    public final boolean hasFlags(int mask) {
        boolean found = false;
        if ((this.flags & mask) == mask) {
            found = true;
        }
        return found;
    }

    /**
     * The mask keeps bit 0x8000000 and the field 0x3800000, and a match needs the first clear and
     * the field equal to 0x1800000. Example: flags 0x1810000 & 0xb800000 = 0x1800000, so true;
     * 0x9800000 & 0xb800000 = 0x9800000, so false.
     */
    public final boolean isKind3() {
        int field = this.flags;
        int mask = 0xb800000;
        int expected = 0x1800000;
        if ((field & mask) == expected) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isKind3, plus the three bits 0xe0000 must hold 0x40000 (2 after shifting right
     * by 17); isKind3Sub5 wants 0xa0000 (5).
     */
    public final boolean isKind3Sub2() {
        int field = this.flags;
        int mask = 0xb8e0000;
        int expected = 0x1840000;
        if ((field & mask) == expected) {
            return true;
        }
        return false;
    }

    public final boolean isKind3Sub5() {
        int field = this.flags;
        int mask = 0xb8e0000;
        int expected = 0x18a0000;
        if ((field & mask) == expected) {
            return true;
        }
        return false;
    }

    public final boolean hasExtraFlag() {
        boolean found = false;
        if ((this.flags & 0x10000) == 0x10000) {
            found = true;
        }
        return found;
    }

    public final int getCharCount() {
        int count = 0;
        if (this.chars != null) {
            count = this.chars.length;
        }
        return count;
    }

    /** 功能组: (flags & 0xFF0000) == type, 例如 0x50000 图表命令 */
    public final boolean hasType(int type) {
        // A type with any bit outside 0xFF0000 can never match, so such a call always returns
        // false.
        return (this.flags & 0xFF0000) == type;
    }

    /** 指数 (类型 3), 而不是个股 (1) 或基金 (2) */
    public final boolean isIndex() {
        return (this.depth & 3) == 3;
    }

    /**
     * Checks run in order: bit 0x8000000 alone gives a BinaryRecord; otherwise the 0x3800000 field
     * decides (0x800000 needs 0x400000, 0x1800000 needs 0x10000, 0x2800000 always), other nonzero
     * values give a plain Element, and only a zero field falls back to bit 0x200000. Example:
     * 0x1810000 gives BinaryRecord, 0x1800000 gives Element.
     */
    private static Element create(int flags) {
        Element element = null;
        int kind = 0;
        if ((flags & 0x8000000) == 0x8000000) {
            kind = 1;
        } else {
            int mask = flags & 0x3800000;
            if (mask != 0x0) {
                switch (mask) {
                    case 0x800000:
                        if ((flags & 0x400000) != 0) {
                            kind = 1;
                        }
                        break;
                    case 0x1800000:
                        if ((flags & 0x10000) == 0x10000) {
                            kind = 1;
                        }
                        break;
                    case 0x2800000:
                        kind = 1;
                        break;
                    default:
                        break;
                }
            } else if ((flags & 0x200000) != 0) {
                kind = 1;
            }
        }
        if (kind != 0) {
            element = new BinaryRecord(flags);
        } else {
            element = new Element(flags);
        }
        return element;
    }

    public Element(int flags) {
        init(flags, 0, -1, null, null, null);
    }

    public Element() {
        init(0, 0, -1, null, null, null);
    }

    public Element(int flags, String text, String alt, char[] chars) {
        init(flags, 0, -1, text, alt, chars);
    }

    // depth and index always start at 0 and -1, whatever is passed
    private void init(int flags, int depth, int index, String text, String alt, char[] chars) {
        this.flags = flags;
        this.depth = 0;
        this.id = -1;
        this.text = text;
        this.alt = alt;
        this.chars = chars;
    }

    /**
     * Writes flags in 4 bytes, then id, depth, text, alt, a 2-byte count and one 2-byte field per
     * char; a null and an empty chars array both write count 0.
     */
    public boolean write(OutputStream stream) throws IOException {
        PacketBuffer.writeIntField(stream, this.flags, 4);
        PacketBuffer.writeIntField(stream, this.id, 2);
        PacketBuffer.writeIntField(stream, this.depth, 2);
        PacketBuffer.writeStringField(stream, this.text);
        PacketBuffer.writeStringField(stream, this.alt);
        if (this.chars != null) {
            int i = 0;
            PacketBuffer.writeIntField(stream, this.chars.length, 2);
            while (i < this.chars.length) {
                PacketBuffer.writeIntField(stream, this.chars[i], 2);
                i++;
            }
        } else {
            PacketBuffer.writeIntField(stream, 0, 2);
        }
        return true;
    }

    /**
     * Reads everything write emits except flags, which the caller must already have consumed, as
     * readNew does.
     */
    public boolean readFields(InputStream stream) throws IOException {
        this.id = PacketBuffer.readIntField(stream, 2);
        this.depth = PacketBuffer.readIntField(stream, 2);
        this.text = PacketBuffer.readStringField(stream);
        this.alt = PacketBuffer.readStringField(stream);
        int count = PacketBuffer.readIntField(stream, 2);
        // A count of 0 or less allocates nothing and leaves chars as it was, so an element fresh
        // from create keeps chars null.
        if (count > 0) {
            this.chars = new char[count];
            int i = 0;
            while (i < count) {
                this.chars[i] = (char) PacketBuffer.readIntField(stream, 2);
                i++;
            }
        }
        return true;
    }

    public static Element readNew(InputStream stream) throws IOException {
        int flags = PacketBuffer.readIntField(stream, 4);
        Element element = create(flags);
        element.readFields(stream);
        return element;
    }
}
