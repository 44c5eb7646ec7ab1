/*
 * Detects the operating system once at class load from the os.name property, and tries at most
 * once to load the arcplatform native library, remembering the outcome.
 */
package app.core;

public final class Platform {

    private static boolean nativeLibraryLoaded = false;
    private static boolean nativeLibraryLoadTried = false;

    public static final int OS_MAC = 1;
    public static final int OS_WINDOWS = 2;
    public static final int OS_LINUX = 3;
    public static final int OS_UNKNOWN = 4;

    private static int osType;

    /**
     * Synchronized so that concurrent first calls make a single attempt; a failure is printed and
     * cached, so later calls return false without retrying.
     */
    public static synchronized boolean loadNativeLibrary() {

        if (nativeLibraryLoadTried) {
            return nativeLibraryLoaded;
        }

        nativeLibraryLoadTried = true;

        try {
            System.loadLibrary("arcplatform");
            nativeLibraryLoaded = true;

        } catch (Throwable e) {
            System.out.println("Cannot load native library, 'arcplatform': " + e.getMessage());
            nativeLibraryLoaded = false;
        }

        return nativeLibraryLoaded;
    }

    public static boolean isWindows() {
        return osType == OS_WINDOWS;
    }

    public static boolean isMac() {
        return osType == OS_MAC;
    }

    static {
        // Matches by lowercase prefix, so a name like "Mac OS X" becomes "mac os x" and sets
        // OS_MAC; anything unrecognised becomes OS_UNKNOWN.
        String prop = System.getProperty("os.name").toLowerCase();

        if (prop.startsWith("linux")) {
            osType = OS_LINUX;

        } else if (prop.startsWith("windows")) {
            osType = OS_WINDOWS;

        } else if (prop.startsWith("mac")) {
            osType = OS_MAC;

        } else {
            osType = OS_UNKNOWN;
        }

    }
}
