/*
 * Converts between payload photo sizes and their integer codes: find scans the cached constants
 * for a matching code.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylinePayloadPhotoSize implements JNIProguardKeepTag {
    SIZE_DEFAULT_L(0),
    SIZE_XS(1),
    SIZE_SMALL(2),
    SIZE_MEDIUM(3),
    SIZE_LARGE(4),
    SIZE_XL(5),
    UNKNOWN(65535);
    
    /**
     * Cached once so each find call reuses one array rather than copying values() again.
     */
    private static final WaylinePayloadPhotoSize[] allValues = values();
    private int value;

    private WaylinePayloadPhotoSize(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Compares the integer code, not enum identity; find depends on this overload.
     */
    public boolean equals(int other) {
        return this.value == other;
    }

    public static WaylinePayloadPhotoSize find(int value) {
        WaylinePayloadPhotoSize size = null;

        // Linear scan where the first match wins, e.g. find(3) returns SIZE_MEDIUM.
        for(int i = 0; i < allValues.length; ++i) {
            if (allValues[i].equals(value)) {
                size = allValues[i];
                break;
            }
        }

        // Unmatched values map to UNKNOWN, which keeps its own code.
        if (size == null) {
            size = UNKNOWN;
        }

        return size;
    }
}
