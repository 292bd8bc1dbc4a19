// Stand-in: a mission enum of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum BridgeScanSceneType implements JNIProguardKeepTag {
    BRIDGE_DECK(0),
    BRIDGE_PIER(1),
    BRIDGE_UNDERSIDE(2),
    UNKNOWN(255);

    private static final BridgeScanSceneType[] allValues = values();
    private int value;

    private BridgeScanSceneType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public boolean equals(int otherVal) {
        return this.value == otherVal;
    }

    /** A code matching none gives UNKNOWN, which keeps its own code. */
    public static BridgeScanSceneType find(int value) {
        for (BridgeScanSceneType item : allValues) {
            if (item.equals(value)) return item;
        }
        return UNKNOWN;
    }
}
