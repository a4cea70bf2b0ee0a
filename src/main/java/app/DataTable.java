package app;

public class DataTable {
    protected byte kind;
    protected short versionMajor;
    protected short versionMinor;
    protected int rowCount;
    protected int rowOffset;
    protected short dataLength;
    protected short recordSize;
    protected short columnCount;
    protected char[] columnTypes;
    protected int[] columnWidths;
    protected int[] columnDecimals;
    public String[][] textCells;
    public int[][] precisions;
    public char[][] charCells;
    public int minRow;
    public int maxRow;
    public byte[] attributeData;
    private static final byte[] LOW_MASKS = {0, 1, 3, 7, 15, 31, 63, 127, (byte) 255};
    private static final byte[] HIGH_MASKS = {-1, (byte) 254, (byte) 252, (byte) 248, (byte) 240, (byte) 224,
            (byte) 192, Byte.MIN_VALUE, 0};

    public DataTable() {
        this.clear();
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    public final int getRowOffset() {
        return this.rowOffset;
    }

    public final boolean parseHeader(byte[] data, int pos) {
        if (data[pos] == 116 && data[pos + 1] == 98) {
            this.kind = 1;
        } else if (data[pos] == 99 && data[pos + 1] == 118) {
            this.kind = 2;
        } else {
            this.kind = 0;
            return false;
        }
        pos += 2;
        this.versionMajor = (short) (data[pos++] - 48);
        if (data[pos++] != 46) {
            return false;
        }
        this.versionMinor = (short) (data[pos] - 48);
        if (this.versionMajor < 0 || this.versionMinor < 0 || this.versionMajor > 9 || this.versionMinor > 9) {
            return false;
        }
        return true;
    }

    public final byte getKind() {
        return this.kind;
    }

    public synchronized void clear() {
        this.textCells = null;
        this.precisions = null;
        this.charCells = null;
        this.minRow = -2;
        this.maxRow = -2;
        this.kind = 0;
    }

    protected void resizeBuffers() {
        int upper = this.rowOffset + this.rowCount;
        int diff = upper > this.minRow ? upper - this.minRow : this.minRow - upper;
        if (diff > this.maxRow - this.minRow + this.rowCount) {
            this.minRow = this.rowOffset;
            this.maxRow = this.rowOffset + this.rowCount;
        } else {
            this.minRow = this.rowOffset <= this.minRow ? this.rowOffset : this.minRow;
            this.maxRow = upper > this.maxRow ? upper : this.maxRow;
        }
        if (this.kind == 1) {
            if (this.textCells == null || this.precisions == null) {
                this.textCells = new String[upper][this.columnCount];
                this.precisions = new int[upper][this.columnCount];
            } else if (this.textCells.length < upper) {
                String[][] t = new String[upper][this.columnCount];
                int[][] p = new int[upper][this.columnCount];
                for (int r = 0; r < this.textCells.length; ++r) {
                    for (int c = 0; c < this.columnCount; ++c) {
                        t[r][c] = this.textCells[r][c];
                        p[r][c] = this.precisions[r][c];
                    }
                }
                this.textCells = t;
                this.precisions = p;
            }
        } else if (this.kind == 2) {
            if (this.charCells == null) {
                this.charCells = new char[upper][this.columnCount];
            } else if (this.charCells.length < upper) {
                char[][] c = new char[upper][this.columnCount];
                for (int r = 0; r < this.charCells.length; ++r) {
                    for (int j = 0; j < this.columnCount; ++j) {
                        c[r][j] = this.charCells[r][j];
                    }
                }
                this.charCells = c;
            }
        }
    }

    public synchronized int parse(byte[] data, int pos) {
        int lastStep = 0;
        try {
            int startPos = pos;
            lastStep = 1;
            if (!this.parseHeader(data, pos)) {
                return 0;
            }
            pos += 6;
            lastStep = 2;
            this.rowCount = PacketBuffer.readLe(data, pos, 4);
            pos += 4;
            // skip an unused 4-byte field
            pos += 4;
            this.rowOffset = PacketBuffer.readLe(data, pos, 4);
            pos += 4;
            this.dataLength = (short) PacketBuffer.readLe(data, pos, 2);
            pos += 2;
            this.recordSize = (short) PacketBuffer.readLe(data, pos, 2);
            pos += 2;
            this.columnCount = (short) PacketBuffer.readLe(data, pos, 2);
            pos += 2;
            lastStep = 3;
            if (this.rowOffset == -1 && this.kind != 1) {
                this.rowOffset = this.maxRow;
            }
            if (this.rowCount < 0 || this.rowOffset < 0 || this.columnCount < 0
                    || this.rowCount > Integer.MAX_VALUE - this.rowOffset
                    || this.columnCount > (data.length - pos) / 4) {
                return 0;
            }
            this.columnTypes = new char[this.columnCount];
            this.columnWidths = new int[this.columnCount];
            this.columnDecimals = new int[this.columnCount];
            lastStep = 4;
            int i = 0;
            while (i < this.columnCount) {
                this.columnTypes[i] = (char) PacketBuffer.readLe(data, pos, 2);
                pos += 2;
                this.columnWidths[i] = PacketBuffer.readLe(data, pos, 1);
                ++pos;
                this.columnDecimals[i] = PacketBuffer.readLe(data, pos, 1);
                ++pos;
                ++i;
            }
            long rowBits = this.minRowBits();
            long cellBits = ((long) data.length - (startPos + this.dataLength)) * 8L;
            if (rowBits > 0L && this.rowCount * rowBits > cellBits) {
                return 0;
            }
            lastStep = 5;
            int tlrLength = startPos + this.dataLength - pos;
            if (tlrLength > 0) {
                this.attributeData = new byte[tlrLength];
                System.arraycopy(data, pos, this.attributeData, 0, tlrLength);
            } else {
                this.attributeData = null;
            }
            lastStep = 6;
            this.resizeBuffers();
            lastStep = 7;
            if (this.kind == 1) {
                lastStep = 8;
                this.parseCells(data, startPos + this.dataLength);
            } else if (this.kind == 2) {
                lastStep = 9;
                // cells are bit-packed back to back, least significant bits first
                int bytePos = startPos + this.dataLength;
                int bitOffset = 0;
                int row = this.rowOffset;
                while (row < this.rowOffset + this.rowCount) {
                    int col = 0;
                    while (col < this.columnCount) {
                        switch (this.columnTypes[col] & 28672) {
                            case 16384: {
                                char[] rowCells = this.charCells[row];
                                int startBit = bitOffset;
                                int tempBytePos = bytePos;
                                int read = 0;
                                int remain = this.columnWidths[col];
                                int acc = 0;
                                while (remain > 0) {
                                    int byteRemain = 8 - startBit;
                                    int bitsHere = byteRemain < remain ? byteRemain : remain;
                                    int mask = DataTable.HIGH_MASKS[startBit] & DataTable.LOW_MASKS[startBit + bitsHere];
                                    int value = data[tempBytePos] & mask;
                                    if (value < 0) {
                                        value += 256;
                                    }
                                    if (startBit > read) {
                                        acc += value >> startBit - read;
                                    } else {
                                        acc += value << read - startBit;
                                    }
                                    remain -= bitsHere;
                                    read += bitsHere;
                                    startBit += bitsHere;
                                    if (startBit >= 8) {
                                        startBit -= 8;
                                        ++tempBytePos;
                                    }
                                }
                                rowCells[col] = (char) acc;
                                bitOffset += this.columnWidths[col];
                                while (bitOffset >= 8) {
                                    bitOffset -= 8;
                                    ++bytePos;
                                }
                                break;
                            }
                        }
                        ++col;
                    }
                    ++row;
                }
            }
            return data.length - startPos;
        }
        catch (Exception ex) {
            HexinMidlet.GetUI().showMessage("\u5f02\u5e38" + lastStep, "\u6570\u636e\u5904\u7406\u51fa\u9519,\u8bf7\u9000\u51fa\u7a0b\u5e8f\u91cd\u8bd5\uff01" + ex.toString());
        }
        return 0;
    }

    private long minRowBits() {
        long bits = 0L;
        for (int c = 0; c < this.columnCount; ++c) {
            int type = this.columnTypes[c] & 28672;
            if (this.kind == 1) {
                if (type == 0) {
                    bits += (this.columnWidths[c] + 1) * 8L;
                } else if (type == 4096 || type == 8192) {
                    bits += 40L;
                } else if (type == 12288) {
                    bits += 24L;
                }
            } else if (this.kind == 2 && type == 16384) {
                bits += this.columnWidths[c];
            }
        }
        return bits;
    }

    protected final void parseCells(byte[] data, int pos) {
        StringBuffer val = new StringBuffer();
        int decDigit = 0;
        int r = 0;
        while (r < this.rowCount) {
            int col = 0;
            while (col < this.columnCount) {
                val.setLength(0);
                decDigit = 0;
                switch (this.columnTypes[col] & 28672) {
                    case 0: {
                        String raw = PacketBuffer.readChars(data, pos, this.columnWidths[col] / 2);
                        pos += this.columnWidths[col];
                        if (raw != null) {
                            val.append(raw.trim());
                        } else {
                            val.append("--");
                        }
                        byte prec = data[pos++];
                        this.precisions[r][col] = prec & 15;
                        decDigit = prec & 240;
                        if ((decDigit != 64 && decDigit != 48 || !DataTable.isNumeric(val.toString().trim(), true))) break;
                        decDigit = this.formatValue(val, prec);
                        break;
                    }
                    case 4096: {
                        int raw = PacketBuffer.readLe(data, pos, 4);
                        pos += 4;
                        if (raw == Integer.MIN_VALUE) {
                            val.append("--");
                        } else {
                            val = NumberUtil.format(raw, val);
                        }
                        byte prec = data[pos++];
                        this.precisions[r][col] = prec & 15;
                        decDigit = this.formatValue(val, prec);
                        break;
                    }
                    case 8192: {
                        int raw = PacketBuffer.readLe(data, pos, 4);
                        pos += 4;
                        val.append(raw);
                        byte prec = data[pos++];
                        this.precisions[r][col] = prec & 15;
                        decDigit = prec & 240;
                        break;
                    }
                    case 12288: {
                        int raw = PacketBuffer.readLe(data, pos, 2);
                        pos += 2;
                        val.append(raw);
                        byte prec = data[pos++];
                        this.precisions[r][col] = prec & 15;
                        decDigit = prec & 240;
                        break;
                    }
                }
                switch (decDigit) {
                    case 48: {
                        val.append('\u4ebf');
                        break;
                    }
                    case 16: {
                        val.append("\u4e07\u624b");
                        break;
                    }
                    case 64: {
                        val.append('\u4e07');
                        break;
                    }
                    case 32: {
                        val.append('%');
                        break;
                    }
                }
                this.textCells[r][col] = val.toString();
                ++col;
            }
            ++r;
        }
    }

    private int formatValue(StringBuffer buf, byte prec) {
        int divType = prec & 240;
        String val = buf.toString();
        if ("--".equals(val) || !DataTable.isNumeric(val, true)) {
            return divType;
        }
        buf.setLength(0);
        if (val.startsWith("-")) {
            val = val.substring(1);
            buf.append("-");
        }
        long scaled = 0L;
        long v = 0L;
        int dot = val.indexOf(".");
        if (dot > 0) {
            String intPart = val.substring(0, dot);
            String decPart = val.substring(dot + 1);
            v = Long.parseLong(intPart) * 100L + Long.parseLong((decPart + "00").substring(0, 2));
        } else {
            v = Long.parseLong(val) * 100L;
        }
        scaled = v;
        switch (divType) {
            case 64: {
                scaled *= 10000L;
                break;
            }
            case 48: {
                scaled *= 100000000L;
            }
        }
        if (scaled >= 1000000000000L) {
            scaled = (scaled + 5000000000L) / 10000000000L;
            buf.append(scaled);
            divType = 48;
        } else if (scaled >= 10000000000L) {
            v = scaled + 500000000L;
            buf.append(v / 10000000000L);
            scaled = v % 10000000000L / 1000000000L;
            if (scaled > 0L) {
                buf.append(".");
                buf.append(scaled);
            }
            divType = 48;
        } else if (scaled >= 100000000L) {
            scaled = (scaled + 500000L) / 1000000L;
            buf.append(scaled);
            divType = 64;
        } else if (scaled >= 10000000L) {
            v = scaled + 50000L;
            buf.append(v / 1000000L);
            scaled = v % 1000000L / 100000L;
            if (scaled > 0L) {
                buf.append(".");
                buf.append(scaled);
            }
            divType = 64;
        } else {
            buf.append(val);
        }
        return divType;
    }

    private static boolean isNumeric(String str, boolean allowDecimal) {
        if (str == null || str.length() == 0) {
            return false;
        }
        char ch = '\u0000';
        if (str.startsWith("-")) {
            str = str.substring(1);
        }
        int i = 0;
        while (i < str.length()) {
            ch = str.charAt(i);
            if ((ch < '0' || ch > '9') && ch != '.') {
                return false;
            }
            ++i;
        }
        return str.length() > 0;
    }

    public final int computeMask(int colIdx) {
        int bits = this.columnWidths[colIdx];
        int m = 0;
        while (bits >= 8) {
            bits -= 8;
            m = m << 8;
            m += 255;
        }
        m <<= bits;
        m += LOW_MASKS[bits];
        return m;
    }
}
