// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylineActionCameraFocusType implements JNIProguardKeepTag {
    AUTO(0),
    MANUAL(1),
    UNKNOWN(255);

    private static final WaylineActionCameraFocusType[] allValues = values();
    private int value;

    private WaylineActionCameraFocusType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /** A code matching none gives UNKNOWN, which keeps its own code. */
    public static WaylineActionCameraFocusType find(int value) {
        for (WaylineActionCameraFocusType item : allValues) {
            if (item.equals(value)) return item;
        }
        return UNKNOWN;
    }
}
