/*
 * Builds outgoing protocol packets in a growable byte buffer, and provides little-endian field
 * codecs and record-store persistence. newPacket writes a 13-byte prefix. send treats the first 29
 * bytes as header and the rest as the parameter area. It pads and encrypts that area according to
 * the midlet's crypt type, fills in two length fields, optionally appends an 8-byte trailer and
 * passes the bytes to the session. saveToStore, loadFromStore and deleteStores spread one blob
 * across record stores named name, name~1, name~2 and so on.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

//数据转换
public final class PacketBuffer extends ByteArrayOutputStream {
    /**
     * Shared scratch for writeIntField and readIntField; each call overwrites its first len bytes.
     */
    private static byte[] intBuf = new byte[4]; // 临时转换用

    /**
     * Shared scratch for readChars and readCharsFrom; it is replaced by a larger array whenever a
     * longer string is read, so it grows to the longest length seen.
     */
    private static char[] charBuf = new char[16];

    public PacketBuffer(int len) {
        super(1024);
    }

    /**
     * Starts a packet with four bytes of -3, then eight ASCII '0' bytes that send overwrites with
     * the hex length, then one zero byte, 13 bytes in all.
     */
    public static PacketBuffer newPacket() {
        PacketBuffer pb = new PacketBuffer(1024);
        for (int i = 0; i < 4; i++) {
            pb.write(-3);
        }
        for (int i = 0; i < 8; i++) {
            pb.write((byte) '0');
        }
        pb.write((byte) 0);
        return pb;
    }

    /**
     * Finalises the packet in place and sends it. Returns false without sending when conn is null
     * or the RSA result is unusable, otherwise the session's result. Padding, encryption, length
     * fields and trailer all change buf, so a second call works on the already-changed bytes.
     */
    public final boolean send(NetworkSession conn, boolean nConvertHttp) {
        if (conn == null)
            return false;

        // 包头共29字节,其后为参数区
        int n = size() - 29;
        switch (HexinMidlet.GetMidlet().GetCryptType()) {
            case 268435456: { // DES
                // Pads the parameter area with zeros to a multiple of 8: with n = 13, i = 5 and
                // three zeros are written, giving 16 bytes; a multiple of 8 gets nothing.
                int i = n % 8;
                if (i > 0) {
                    for (; i < 8; i++)
                        write((byte) '\0');
                }
                HexinMidlet.GetMidlet().m_pDes.crypt(buf, 29, size(), true);
                break;
            }
            case 536870912: { // RSA
                // The parameter area goes to SetDefDesKey before it is public-key encrypted. A
                // null result, or one shorter than the plaintext, aborts with false.
                HexinMidlet.GetMidlet().SetDefDesKey(buf, 29, n);
                byte[] RsaParam = HexinMidlet.GetMidlet().RSAPublicEncrypt(buf, 29, n);
                if (RsaParam == null || RsaParam.length < n)
                    return false;
                // Grows the stream with zeros so that buf has room and size() covers the
                // ciphertext before the copy. For n = 20 and a 64-byte result, 44 zeros are
                // written and the ciphertext fills offsets 29 to 92.
                for (; n < RsaParam.length; n++)
                    write((byte) '\0');
                System.arraycopy(RsaParam, 0, buf, 29, RsaParam.length);
                break;
            }
            default:
                break;
        }
        // 填包长
        boolean nNewVer = true;
        // The hex length counts everything after the 13-byte prefix and is right-aligned to end at
        // offset 11, inside the '0' bytes. For size() = 45, nLen = 32, so "20" lands at offsets 10
        // and 11 and the field reads 00000020.
        int nLen = size() - 13;
        String s = Integer.toHexString(nLen);
        int nSLen = s.length();
        System.arraycopy(s.getBytes(), 0, buf, 12 - nSLen, nSLen);
        if (nNewVer) {
            // Subtracting 16 more gives size() - 29, the padded parameter length. It is written as
            // 4 little-endian bytes at offsets 25 to 28, which is 16 in the example above. It is
            // skipped when the buffer is shorter than 29 bytes.
            nLen -= 16;
            if (nLen >= 0)
                writeLe(nLen, buf, 25, 4);
        }
        // Both lengths are already filled, so this 8-byte trailer is not counted in them. It holds
        // the round-trip time as 4 little-endian bytes, then 4 bytes from VerifyData computed over
        // the whole buffer including that time.
        if (PageCanvas.isSignEnabled()) {
            int nRTT = (int) conn.getRoundTrip();

            byte[] temp = new byte[4];
            PacketBuffer.writeLe(nRTT, temp, 0, 4);
            write(temp, 0, 4);

            byte[] sign = HexinMidlet.VerifyData(buf, 0, size(), 4);
            write(sign, 0, 4);
        }
        return conn.send(buf, size());
    }

    public final boolean send(NetworkSession conn) {
        return send(conn, true);
    }

    /**
     * Writes nBufLen bytes of data from nOffSet in chunks of at most Config.maxStoreLen to stores
     * s, s~1, s~2 and so on. Returns true when every chunk is written; a zero or negative nBufLen
     * touches nothing. An exception outside enumerateRecords shows a dialog titled with nStep, the
     * last step reached, and returns false.
     */
    public static boolean saveToStore(String s, byte data[], int nOffSet, int nBufLen) {
        StringBuffer strDebug = new StringBuffer().append("WriteBufToFile ").append(s).append(" : ");
        strDebug.append(data.length).append(" ").append(nBufLen);
        int nCur = 0;
        int nLeft = 0;
        int LastLen = 0;
        int cnt = 0;
        String outName = null;
        RecordStore rs = null;
        int nStep = 0;
        try {
            while (nBufLen > 0) {
                outName = s;
                if (cnt > 0)
                    outName = new StringBuffer().append(s).append('~').append(cnt).toString();
                int nBufferLen = Math.min(Config.maxStoreLen, nBufLen);

                nBufLen -= nBufferLen;
                ++cnt;

                nStep = 1;
                // Each store is created if absent and emptied of its records first, so it ends up
                // holding only this chunk; with null data it is only emptied.
                rs = RecordStore.openRecordStore(outName, true);
                nStep = 4;
                if (rs != null) {
                    nStep = 5;
                    RecordEnumeration re = null;
                    try {
                        re = rs.enumerateRecords(null, null, false);
                        nStep = 6;
                    } catch (Exception ew) {
                        // This early return still closes the open store through the finally block.
                        return false;
                    }
                    while (re != null && re.hasNextElement()) {
                        nStep = 7;
                        int id = re.nextRecordId();
                        nStep = 8;
                        rs.deleteRecord(id);
                    }
                    nStep = 9;
                    if (data != null) {
                        nStep = 10;
                        nCur = nOffSet + nBufferLen;
                        nLeft = nBufferLen;
                        nStep = 11;
                        while (nLeft > 0) {
                            nStep = 12;
                            // Records are added from the chunk's end backwards. For a 250-byte
                            // chunk and a record limit of 100, they hold bytes 150 to 249, then 50
                            // to 149, then 0 to 49.
                            LastLen = nLeft > Config.maxRecordLen ? Config.maxRecordLen : nLeft;
                            nCur -= LastLen;//往前运动,我们要反着进行数据填入，最后的那些数据先填，防止出现数据错位
                            nStep = 13;
                            rs.addRecord(data, nCur, LastLen);
                            nStep = 15;
                            nLeft -= LastLen;
                        }
                    }
                    nStep = 16;
                    // rs is nulled after closing so the finally block does not close it again.
                    nOffSet += nBufferLen;
                    rs.closeRecordStore();
                    rs = null;
                    nStep = 17;
                }
            }
            return true;
        } catch (Exception ew) {
            String str = new StringBuffer("异常").append(nStep).toString();
            String strError = new StringBuffer().append("配置数据存储异常,可能导致软件无法正常使用,请重新安装软件.")
                    .append("错误信息:nLeft=").append(nLeft).append(" nCur=").append(nCur).append(
                            " nOffSet=").append(nOffSet).append("\n").append(ew.toString()).append("\n").append(outName).
                    toString();
            HexinMidlet.GetUI().showMessage(str, strError);
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                    rs = null;
                } catch (Exception ew) {
                }
            }
        }
        return false;
    }

    /**
     * Appends the records of str, str~1, str~2 and so on in enumeration order. It stops after a
     * store whose bytes total less than Config.maxRecordLen, or when the next store cannot be
     * opened. If the first store cannot be opened, the bundled resource /str.png is returned
     * instead, or null if it is absent. An empty result becomes null.
     */
    public static byte[] loadFromStore(String str) {
        byte byteResult[] = null;
        boolean nLoadType = false; // true读取自包内的图片
        RecordStore rs = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int nCount = 0;
        do {
            try {
                if (nLoadType) {
                    InputStream is = HexinMidlet.GetMidlet().getClass().getResourceAsStream(new StringBuffer().append("/").append(str).append(".png").
                            toString());
                    if (is == null)
                        return null;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    int i;
                    while ((i = is.read()) != -1) {
                        os.write(i);
                    }
                    return os.toByteArray();
                }
                String strName = str;
                if (nCount > 0)
                    strName = new StringBuffer().append(str).append("~").append(nCount).toString();
                ++nCount;
                // With create set to false, opening a store that does not exist throws; that
                // exception ends the loop or triggers the resource fallback.
                rs = RecordStore.openRecordStore(strName, false);
                RecordEnumeration e = rs.enumerateRecords(null, null, false);
                int nOffSet = 0;
                int nSingle = 0;
                byte abyteArrResult[];
                for (; e.hasNextElement(); ) {
                    nSingle = 0;
                    abyteArrResult = e.nextRecord();
                    if (abyteArrResult != null)
                        nSingle = abyteArrResult.length;
                    nOffSet += nSingle;
                    if (nSingle > 0)
                        out.write(abyteArrResult);
                }

                rs.closeRecordStore();
                // 本块数据不足一条记录长度时不再读取后续分块
                if (nOffSet < Config.maxRecordLen)
                    break;
            } catch (Exception ew) {
                // After a later open fails, rs still holds the previous store. So only a failure
                // on the very first store, where rs is null, switches to the bundled image; any
                // other failure keeps what was read so far.
                if (nLoadType || rs != null)
                    break;
                nLoadType = true;
            }
        } while (true);
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ew) {
        }
        byteResult = out.toByteArray();
        if (byteResult.length <= 0)
            byteResult = null;
        return byteResult;
    }


    public final void save(String name) {
        saveToStore(name, buf, 0, size());
    }

    /**
     * Deletes name and every store whose name contains name~ anywhere, not only as a prefix;
     * deleteSingle ignores missing stores.
     */
    public static void deleteStores(String name) {
        deleteSingle(name);
        String stores[] = RecordStore.listRecordStores();
        if (stores != null && stores.length > 0) {
            for (int i = 0; i < stores.length; i++) {
                if (stores[i].indexOf(name + "~") >= 0)
                    deleteSingle(stores[i]);
            }
        }
    }

    private static void deleteSingle(String s) {
        try {
            RecordStore.deleteRecordStore(s);
        } catch (Exception ew) {
        }
    }

    /**
     * Decodes nLen bytes from nStart as little-endian, walking from the last byte to the first:
     * {0x34, 0x12} gives 0x1234. nLen above 4 returns -1, nLen 0 gives 0, and 4 bytes with the top
     * bit set give a negative int.
     */
    public static int readLe(byte[] data, int nStart, int nLen) {
        if (nLen > 4)
            return -1;
        int n = 0;

        for (int i = nStart + nLen - 1; i >= nStart; --i) {
            n <<= 8;
            n += data[i] < 0 ? data[i] + 0x100 : data[i];
        }

        return n;
    }

    /**
     * Stores the low nLen bytes of nValue, least significant first: 0x12345 with nLen 2 writes
     * 0x45, 0x23. nLen above 4 writes nothing.
     */
    public static void writeLe(int nValue, byte data[], int nOffSet, int nLen) {
        if (nLen > 4)
            return;
        int i = 0;
        byte[] bytes = new byte[4];
        bytes[i++] = (byte) nValue;
        bytes[i++] = (byte) (nValue >> 8);
        bytes[i++] = (byte) (nValue >> 16);
        bytes[i++] = (byte) (nValue >> 24);
        for (i = 0; i < nLen; ++i) {
            data[nOffSet + i] = bytes[i];
        }
    }

    /**
     * An IOException from the stream passes through unchecked via rethrow.
     */
    public static void writeIntField(OutputStream os, int n, int nLen) {
        try {
            writeLe(n, intBuf, 0, nLen);
            os.write(intBuf, 0, nLen);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Writes a 2-byte length, then each char as a 2-byte little-endian unit, so "Ab" becomes 02 00
     * 41 00 62 00. null is written as length 0.
     */
    public static void writeStringField(OutputStream os, String str) {
        int nLen = 0;
        if (str != null) {
            nLen = str.length();
        }
        writeIntField(os, nLen, 2);
        for (int i = 0; i < nLen; ++i) {
            int n = str.charAt(i);
            if (n < 0)
                n += 0x8000;

            writeIntField(os, n, 2);
        }
    }

    public static int readIntField(InputStream is, int len) {
        try {
            is.read(intBuf, 0, len);
            return readLe(intBuf, 0, len);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Consumes 2 * nLen bytes from nStart; a length of 0 or less yields null, not an empty string.
     */
    public static String readChars(byte[] d, int nStart, int nLen) {
        if (nLen <= 0)
            return null;
        if (charBuf.length < nLen)
            charBuf = new char[nLen];
        int i = 0;
        int nTmp = 0;
        while (i < nLen) {
            nTmp = readLe(d, nStart, 2);
            charBuf[i] = (char) nTmp;
            ++i;
            nStart += 2;
        }

        return new String(charBuf, 0, nLen);
    }

    /**
     * Array form of the writeStringField layout: the length is at nStart and the chars start at
     * nStart + 2.
     */
    public static String readStringAt(byte[] d, int nStart) {
        int nLen = readLe(d, nStart, 2);
        nStart += 2;
        return readChars(d, nStart, nLen);
    }

    public static String readCharsFrom(InputStream is, int nLen) {
        if (nLen <= 0)
            return null;
        if (charBuf.length < nLen)
            charBuf = new char[nLen];
        int nTmpresult = 0;
        for (int i = 0; i < nLen; ++i) {
            nTmpresult = readIntField(is, 2);
            charBuf[i] = (char) nTmpresult;
        }

        return new String(charBuf, 0, nLen);
    }

    public static String readStringField(InputStream is) {
        int nLen = readIntField(is, 2);
        return readCharsFrom(is, nLen);
    }

    /**
     * Writes a 2-byte length, then the raw bytes. null is written as length 0, and writeLe keeps
     * only the low 16 bits of a longer length.
     */
    public static void writeBytesField(OutputStream os, byte data[])
            throws IOException {
        int nLen = data == null ? 0 : data.length;
        writeIntField(os, nLen, 2);
        if (nLen > 0)
            os.write(data, 0, nLen);
    }

    /**
     * Reverse of writeBytesField; a length of 0 returns null rather than an empty array.
     */
    public static byte[] readBytesField(InputStream is) {
        try {
            byte data[] = null;
            int nLen = readIntField(is, 2);
            if (nLen > 0) {
                data = new byte[nLen];
                is.read(data, 0, nLen);
            }
            return data;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static byte[] readBytesOf(InputStream is, int nLen) throws IOException {
        byte data[] = null;
        if (nLen > 0) {
            data = new byte[nLen];
            is.read(data, 0, nLen);
        }
        return data;
    }

    /**
     * Throws e unchanged without callers declaring checked exceptions, because the cast to T is
     * unchecked and erased. The RuntimeException return type lets call sites write throw
     * rethrow(e) so the compiler sees the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
