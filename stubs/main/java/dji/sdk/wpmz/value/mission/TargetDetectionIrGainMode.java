// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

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

    /** A code matching none gives UNKNOWN, which keeps its own code. */
    public static TargetDetectionIrGainMode find(int value) {
        for (TargetDetectionIrGainMode item : allValues) {
            if (item.equals(value)) return item;
        }
        return UNKNOWN;
    }
}
