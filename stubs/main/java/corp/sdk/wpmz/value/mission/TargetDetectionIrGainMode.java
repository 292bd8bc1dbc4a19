// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum TargetDetectionIrGainMode implements JNIProguardKeepTag {
    LOW(0),
    HIGH(1),
    UNKNOWN(255);

    private static final TargetDetectionIrGainMode[] allValues = values();
    private int value;

    private TargetDetectionIrGainMode(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /** A code matching none gives UNKNOWN carrying that code. */
    public static TargetDetectionIrGainMode find(int value) {
        for (TargetDetectionIrGainMode item : allValues) {
            if (item.equals(value)) return item;
        }
        UNKNOWN.value = value;
        return UNKNOWN;
    }
}
