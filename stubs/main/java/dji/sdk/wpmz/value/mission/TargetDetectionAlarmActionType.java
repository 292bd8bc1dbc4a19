// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum TargetDetectionAlarmActionType implements JNIProguardKeepTag {
    SPEAKER(0),
    SEARCHLIGHT(1),
    UNKNOWN(255);

    private static final TargetDetectionAlarmActionType[] allValues = values();
    private int value;

    private TargetDetectionAlarmActionType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /** A code matching none gives UNKNOWN, which keeps its own code. */
    public static TargetDetectionAlarmActionType find(int value) {
        for (TargetDetectionAlarmActionType item : allValues) {
            if (item.equals(value)) return item;
        }
        return UNKNOWN;
    }
}
