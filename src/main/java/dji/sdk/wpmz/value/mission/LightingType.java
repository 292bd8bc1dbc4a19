/*
 * Enumerates lighting types, each tied to an integer code, plus UNKNOWN for codes with no match;
 * find turns a code back into its constant.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum LightingType implements JNIProguardKeepTag {
    /**
     * 泛光
     */
    FLOOD(0),
    /**
     * 聚光
     */
    SPOT(1),
    /**
     * 全开
     */
    FULL(2),

    UNKNOWN(0xFFFF);

    private int value;

    LightingType(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }

    /**
     * Compares codes and overloads rather than overrides Object.equals, so SPOT.equals(1) is true.
     */
    public boolean equals(int value){
        return this.value == value;
    }

    private static final LightingType[] allValues = values();

    /**
     * With no match, the shared UNKNOWN constant is returned; its value stays its own.
     */
    public static LightingType find(int value){
        LightingType result = null;

        // Scans in declaration order and stops at the first match. find(2) returns FULL, while
        // find(7) ends with result still null, so UNKNOWN is used.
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
