/*
 * Maps the split mode to an integer code, and find turns a code back into a constant.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

/**
 * 拆分模式
 */
public enum LargeAreaSplitMode implements JNIProguardKeepTag {
    /**
     * 自动拆分
     */
    AUTO(0),
    /**
     * 割点
     */
    MANUAL(1),
    /**
     * 未知类型
     */
    UNKNOWN(0xffff);

    /**
     * Cached once because values() builds a new array on each call.
     */
    private static final LargeAreaSplitMode[] allValues = LargeAreaSplitMode.values();
    private int value;

    LargeAreaSplitMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int value) {
        return this.value == value;
    }

    /**
     * Searches in declaration order. A code with no match, such as 7, gives UNKNOWN, never null.
     */
    public static LargeAreaSplitMode find(int value) {
        LargeAreaSplitMode ret = null;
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
