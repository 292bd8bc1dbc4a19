// Stand-in: the maker's logger (not served), only what this project calls; writes to standard error.
package dji.v5.utils.common;

public final class LogUtils {
    private LogUtils() {
    }

    public static void e(String tag, String message) {
        System.err.println("E/" + tag + ": " + message);
    }
}
