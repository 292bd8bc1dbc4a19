// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylineActionMegaphoneOperateType implements JNIProguardKeepTag {
    PLAY(0),
    STOP(1),
    UNKNOWN(255);

    private static final WaylineActionMegaphoneOperateType[] allValues = values();
    private int value;

    private WaylineActionMegaphoneOperateType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /** A code matching none gives UNKNOWN, which keeps its own code. */
    public static WaylineActionMegaphoneOperateType find(int value) {
        for (WaylineActionMegaphoneOperateType item : allValues) {
            if (item.equals(value)) return item;
        }
        return UNKNOWN;
    }
}
