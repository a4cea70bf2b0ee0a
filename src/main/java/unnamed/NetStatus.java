package unnamed;

/**
 * Interim: the statics and server-manager calls of SpeedTestScreen, until SpeedTestScreen compiles
 * and NetworkSession/AppState point at it.
 */
public abstract class NetStatus {
    public static int currentIndex = 0;
    public static int UNREACHABLE = -2;
    public static int MODE_DOUBLE = 1;

    public abstract String getAddress();

    public abstract String getPort();

    public abstract void reportError(int result);
}
