/*
 * Maps infrared color palette constants to integer codes and back. find returns UNKNOWN for any
 * code that no other constant carries.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum TargetDetectionIrColorPalette implements JNIProguardKeepTag {
    CORP_CAMERA_DIGITAL_FILTER_FLIR_WHITEHOT(24),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_BLACKHOT(25),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_RAINBOW(27),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_IRONBOW1(28),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_ICEFIRE(29),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_LAVA(33),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_IRONBOW2(34),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_RAINBOWHC(35),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_REDHOT(36),
    CORP_CAMERA_DIGITAL_FILTER_FLIR_GREENHOT(37),
    UNKNOWN(255);

    /**
     * Cached once because values() returns a new array on every call, and find would otherwise
     * build one per lookup.
     */
    private static final TargetDetectionIrColorPalette[] allValues = values();
    private int value;

    private TargetDetectionIrColorPalette(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Overloads Object.equals rather than overriding it, and compares the stored code with a raw
     * int.
     */
    public boolean equals(int value) {
        return this.value == value;
    }

    /**
     * Linear scan over the cached constants. For example, find(28) returns IRONBOW1, while
     * find(26), which no constant carries, ends the loop with palette still null and falls back to
     * UNKNOWN.
     */
    public static TargetDetectionIrColorPalette find(int value) {
        int index = 0;
        TargetDetectionIrColorPalette palette = null;
        while (true) {
            TargetDetectionIrColorPalette[] palettes = allValues;
            if (index >= palettes.length) {
                break;
            }
            if (palettes[index].equals(value)) {
                palette = allValues[index];
                break;
            }
            index++;
        }
        if (palette == null) {
            // Unmatched values are reported as UNKNOWN, which keeps its own code
            TargetDetectionIrColorPalette unknownPalette = UNKNOWN;
            palette = unknownPalette;
        }
        return palette;
    }

}
