/*
 * Maps integer codes to wayline precision kinds, GPS as 0 and RTK as 1. find turns a raw code back
 * into a constant and falls back to UNKNOWN (65535) for any code that matches none.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum  WaylinePrecisionType implements JNIProguardKeepTag {
    GPS(0),
    RTK(1),
    UNKNOWN(65535);
    
    /**
     * Cached once so each find call scans one shared array instead of cloning a new one through
     * values().
     */
    private static final WaylinePrecisionType[] allValues = values();
    private int value;

    private WaylinePrecisionType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int value) {
        return this.value == value;
    }

    public static WaylinePrecisionType find(int value) {
        WaylinePrecisionType v = null;
        for (int i = 0; i < allValues.length; ++i) {
            if (allValues[i].equals(value)) {
                v = allValues[i];
                break;
            }
        }

        if (v == null) {
            v = UNKNOWN;
        }

        return v;
    }
}
