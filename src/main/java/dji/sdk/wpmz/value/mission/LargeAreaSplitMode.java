/*
 * Enumerates two split modes plus UNKNOWN, each tied to an integer code. find maps a code back to
 * its constant by scanning a cached copy of values().
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum LargeAreaSplitMode implements JNIProguardKeepTag {
    /**
     * 自动
     */
    AUTO(0),
    /**
     * 手动
     */
    MANUAL(1),

    /**
     * 未知
     */
    UNKNOWN(0xFFFF);

    private int value;

    LargeAreaSplitMode(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }

    /**
     * Overloads equals with an int argument instead of overriding Object.equals, so it compares
     * codes: MANUAL.equals(1) is true.
     */
    public boolean equals(int value){
        return this.value == value;
    }

    /**
     * Cached once, so each find call scans the same array instead of getting a new copy from
     * values().
     */
    private static final LargeAreaSplitMode[] allValues = values();
    /**
     * With no match, this returns the single shared UNKNOWN constant, whose value stays its own.
     */
    public static LargeAreaSplitMode find(int value){
        LargeAreaSplitMode result = null;
        for (int i=0;i<allValues.length;i++){
            if (allValues[i].equals(value)){
                result = allValues[i];
                break;
            }
        }
        if (null == result){
            result = UNKNOWN;
        }
        return result;
    }
}
