/*
 * Maps wayline payload photo sizes to integer codes and back: find scans a cached array of
 * constants and returns UNKNOWN when no code matches.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylinePayloadPhotoSize implements JNIProguardKeepTag {
    SIZE_DEFAULT_L(0),
    SIZE_XS(1),
    SIZE_SMALL(2),
    SIZE_MEDIUM(3),
    SIZE_LARGE(4),
    SIZE_XL(5),
    UNKNOWN(65535);
    
    /**
     * Cached once, so find does not build a fresh array from values() on each call.
     */
    private static final WaylinePayloadPhotoSize[] allValues = values();
    private int value;

    WaylinePayloadPhotoSize(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Overloads rather than overrides Object.equals, and compares only the integer code.
     */
    public boolean equals(int value) {
        return this.value == value;
    }

    /**
     * Returns the first constant whose code matches, so find(3) returns SIZE_MEDIUM.
     */
    public static WaylinePayloadPhotoSize find(int value) {
        WaylinePayloadPhotoSize result = null;
        int i = 0;
        while (true) {
            WaylinePayloadPhotoSize[] sizes = allValues;
            if (i >= sizes.length) {
                break;
            } else if (sizes[i].equals(value)) {
                result = allValues[i];
                break;
            } else {
                i++;
            }
        }
        // Unmatched values map to UNKNOWN, which keeps its own code
        if (result == null) {
            WaylinePayloadPhotoSize unknown = UNKNOWN;
            result = unknown;
        }
        return result;
    }
}
