/*
 * Maps a numeric zoom code to a constant, giving 3 and 7 their own constants and every other code
 * UNKNOWN.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

/** 倍数 */
public enum ZoomRatioType implements JNIProguardKeepTag {

    /** 3倍 */

    ZOOM_3X((int) 3),

    /** 7倍 */

    ZOOM_7X((int) 7),

    /** 未知 */
    UNKNOWN((int) 65535),
    ;

    private int value;


    ZoomRatioType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * values() copies the array on each call, so it is taken once and reused by find.
     */
    private static final ZoomRatioType[] allValues = values();

    /**
     * Compares the stored code with an int; it overloads rather than overrides Object.equals.
     */
    public boolean equals(int value) {
        return this.value == value;
    }

    /**
     * Scans the constants in declaration order: find(7) returns ZOOM_7X, while find(5) matches
     * none and falls through.
     */
    public static ZoomRatioType find(int value) {
        ZoomRatioType find = null;
        for (ZoomRatioType item : allValues) {
            if (item.equals(value)) {
                find = item;
                break;
            }
        }
        // An unmatched code returns the shared UNKNOWN constant, which keeps its value of 65535.
        if (find == null) {
            find = ZoomRatioType.UNKNOWN;
        }
        return find;
    }
}
