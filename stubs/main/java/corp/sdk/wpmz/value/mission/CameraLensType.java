// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum CameraLensType implements JNIProguardKeepTag {
    WIDE(0),
    ZOOM(1),
    INFRARED(2),
    UNKNOWN(255);

    private static final CameraLensType[] allValues = values();
    private int value;

    private CameraLensType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /** A code matching none gives UNKNOWN, which keeps its own code. */
    public static CameraLensType find(int value) {
        for (CameraLensType item : allValues) {
            if (item.equals(value)) return item;
        }
        return UNKNOWN;
    }
}
