/*
 * Maps integer codes to drone-type constants in both directions. value() gives a constant's code,
 * and find() scans the array of constants cached once at class load for the first match, falling
 * back to UNKNOWN (65535) when none matches.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylineDroneType implements JNIProguardKeepTag {
    FC_11(11),
    FC_18(18),
    FC_27(27),
    FC_59(59),
    FC_60(60),
    FC_67(67),
    FC_68(68),
    FC_76(76),
    FC_77(77),
    FC_78(78),
    FC_86(86),
    FC_89(89),
    FC_91(91),
    FC_99(99),
    FC_100(100),
    FC_103(103),
    FC_130(130),
    FC_138(138),
    FC_139(139),
    UNKNOWN(65535);

    private static final WaylineDroneType[] allValues;

    private int value;

    static {
        allValues = values();
    }

    WaylineDroneType(final int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Overloads rather than overrides Object.equals, so it compares only the numeric code against
     * the given int.
     */
    public boolean equals(int v) {
        return this.value == v;
    }

    /**
     * Linear scan in declaration order; for example find(77) returns FC_77, while find(12) returns
     * UNKNOWN.
     */
    public static WaylineDroneType find(int v) {
        WaylineDroneType result = null;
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
