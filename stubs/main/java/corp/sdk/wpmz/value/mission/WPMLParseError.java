// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WPMLParseError implements JNIProguardKeepTag {
    NONE(0),
    FILE_NOT_FOUND(1),
    FORMAT_ERROR(2),
    UNKNOWN(255);

    private static final WPMLParseError[] allValues = values();
    private int value;

    private WPMLParseError(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /** A code matching none gives UNKNOWN, which keeps its own code. */
    public static WPMLParseError find(int value) {
        for (WPMLParseError item : allValues) {
            if (item.equals(value)) return item;
        }
        return UNKNOWN;
    }
}
