// Stand-in: the maker's log-path names (not served), only what this project calls.
package dji.v5.utils.common;

public final class LogPath {
    public static final String RUNNING_INFO = "RunningInfo";

    private LogPath() {
    }
}
