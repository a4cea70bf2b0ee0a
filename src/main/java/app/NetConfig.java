/*
 * Turns the shared netType switch into transport choices: types 2 and 3 use HTTP, and only 3 adds
 * the WAP proxy.
 */
package app;

/**
 * 接入方式：net=0（socket），http=2，wap=3，wifi=4（见apn.xml）
 */
public final class NetConfig {
    public static int netType = 0;

    public static boolean isHttpMode() {
        return netType == 2 || netType == 3;
    }

    public static boolean useWapProxy() {
        return netType == 3;
    }
}
