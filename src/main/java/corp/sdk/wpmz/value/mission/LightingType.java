/*
 * Maps the lighting type to an integer code, and find turns a code back into a constant.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

/**
 * 泛光类型
 */
public enum LightingType implements JNIProguardKeepTag {
    /**
     * 泛光
     */
    FLOOD(0),
    /**
     * 点光
     */
    SPOT(1),
    /**
     * 全光
     */
    FULL(2),
    /**
     * 未知类型
     */
    UNKNOWN(0xffff);

    /**
     * Cached once because values() returns a new array on each call.
     */
    private static final LightingType[] allValues = LightingType.values();
    private int value;

    LightingType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int value) {
        return this.value == value;
    }

    /**
     * Searches in declaration order. An unmatched code, such as 5, gives UNKNOWN instead of null.
     */
    public static LightingType find(int value) {
        LightingType ret = null;
        for (int i = 0; i < allValues.length; i++) {
            if (allValues[i].equals(value)) {
                ret = allValues[i];
                break;
            }
        }
        if (ret == null) {
            ret = UNKNOWN;
        }
        return ret;
    }
}
