/*
 * Maps integer codes to algorithm kinds and back: each constant stores its code, and find scans
 * the cached constants in declaration order, falling back to UNKNOWN when no code matches.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum AlgorithmType implements JNIProguardKeepTag {
    VISABLE_AI(0),
    IR_AI(1),
    IR_TEMPERATURE(2),
    UNKNOWN(255);
    
    /**
     * Cached once because values() builds a new array on every call.
     */
    private static final AlgorithmType[] allValues;
    private int value;

    static {
        allValues = values();
    }

    private AlgorithmType(int i) {
        this.value = i;
    }

    public int value() {
        return this.value;
    }

    /**
     * Overloads rather than overrides Object.equals, comparing only the stored code.
     */
    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /**
     * For example, find(1) stops at IR_AI, while find(7) matches nothing and yields UNKNOWN.
     */
    public static AlgorithmType find(int value) {
        AlgorithmType ret = null;
        int i = 0;
        while (true) {
            if (i >= allValues.length) {
                break;
            } else if (allValues[i].equals(value)) {
                ret = allValues[i];
                break;
            } else {
                i++;
            }
        }
        // UNKNOWN is one shared constant, so it keeps its own code, 255, whatever was looked up.
        if (ret == null) {
            ret = UNKNOWN;
        }
        return ret;
    }
}
