// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylineActionSearchlightOperateType implements JNIProguardKeepTag {
    ON(0),
    OFF(1),
    FLASH(2),
    UNKNOWN(255);

    private static final WaylineActionSearchlightOperateType[] allValues = values();
    private int value;

    private WaylineActionSearchlightOperateType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /** A code matching none gives UNKNOWN, which keeps its own code. */
    public static WaylineActionSearchlightOperateType find(int value) {
        for (WaylineActionSearchlightOperateType item : allValues) {
            if (item.equals(value)) return item;
        }
        return UNKNOWN;
    }
}
