/*
 * Maps spray actuator action codes to constants through value() and find; unlike the sibling
 * enums, UNKNOWN carries code 0 here.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylineSprayActuatorActionType implements JNIProguardKeepTag {
    /**
     * 未知
     */
    UNKNOWN(0),

    /**
     * 喷洒
     */
    SPRAY(0x00000001);

    private static final WaylineSprayActuatorActionType[] allValues = WaylineSprayActuatorActionType.values();

    private int value;

    WaylineSprayActuatorActionType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean equals(int i) {
        return value == i;
    }

    /**
     * Both find(0) and an unlisted code such as find(5) yield UNKNOWN, the first by a direct match
     * and the second through the null fallback; only find(1) gives SPRAY.
     */
    public static WaylineSprayActuatorActionType find(int value) {
        WaylineSprayActuatorActionType typeValue = null;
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
