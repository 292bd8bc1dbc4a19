/*
 * Maps integer codes to execution coordinate-mode constants. value() gives a constant's code, and
 * find() scans the array of constants cached once at class load for a match, returning UNKNOWN
 * (65535) when none exists.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylineExecuteCoordinateMode implements JNIProguardKeepTag {
    WGS84(0),
    NAVI(1),
    THIRD_PARTY(2),
    CGCS2000(3),
    NED(4),
    UNKNOWN(65535);

    private static final WaylineExecuteCoordinateMode[] allValues;

    private int value;

    static {
        allValues = values();
    }

    WaylineExecuteCoordinateMode(final int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int v) {
        return this.value == v;
    }

    /**
     * For example, find(3) returns CGCS2000 and find(5) returns UNKNOWN.
     */
    public static WaylineExecuteCoordinateMode find(int v) {
        WaylineExecuteCoordinateMode result = null;
        for(int i =0;i<allValues.length;i++){
            if(allValues[i].equals(v)){
                result = allValues[i];
                break;
            }
        }

        // Unmatched values map to UNKNOWN, which keeps its own code.
        if(result == null){
            result = UNKNOWN;
        }

        return result;
    }
}
