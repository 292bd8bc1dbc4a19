/*
 * Maps the precision codes 0 and 1 to GPS and RTK, with UNKNOWN for any other code, through the
 * same value() and find pair the other mission enums use.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylinePrecisionType implements JNIProguardKeepTag {
    /**
     * GPS
     */
    GPS(0),

    /**
     * RTK
     */
    RTK(1),

    /**
     * 未知
     */
    UNKNOWN(0xFFFF);

    private static final WaylinePrecisionType[] allValues = WaylinePrecisionType.values();

    private int value;

    WaylinePrecisionType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int i) {
        return value == i;
    }

    /**
     * Scans the cached constants for a matching code: find(1) returns RTK, while find(2) matches
     * nothing and falls back to UNKNOWN.
     */
    public static WaylinePrecisionType find(int value) {
        WaylinePrecisionType typeValue = null;
        for (int i = 0; i < allValues.length; i++) {
            if (allValues[i].equals(value)) {
                typeValue = allValues[i];
                break;
            }
        }
        if (typeValue == null) {
            typeValue = UNKNOWN;
        }
        return typeValue;
    }
}
