package app;

/**
 * Interim (net): the NumberUtil members NetworkSession calls under the name ByteUtil, until the
 * ByteUtil/NumberUtil join lands; then this file goes.
 */
public final class ByteUtil {
    public static boolean logEnabled = false;
    public static int sendCount = 0;
    public static String logPrefix = "";

    public static long toLong(byte[] bytes) {
        long result = 0L;
        for (int i = 1; i < bytes.length; i++) {
            int c = bytes[i];
            int d = c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : 0;
            result = result * 16 + d;
        }
        return result;
    }
}
