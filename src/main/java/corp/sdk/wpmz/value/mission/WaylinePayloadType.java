/*
 * Maps numeric payload codes to enum constants and back: value() gives a constant's code, and find
 * scans the cached constants for a match, falling back to UNKNOWN when none matches.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

public enum WaylinePayloadType implements JNIProguardKeepTag {
    CM_6(6),

    CM_13(13),

    CM_16(16),

    CM_20(20),

    CM_21(21),

    CM_26(26),

    CM_28(28),

    CM_38(38),

    CM_39(39),

    CM_40(40),

    CM_41(41),

    CM_42(42),

    CM_43(43),

    CM_50(50),

    CM_52(52),

    CM_53(53),

    CM_61(61),

    CM_90742(90742),

    CM_5000(5000),

    CM_63(63),

    CM_66(66),

    CM_67(67),

    CM_68(68),

    CM_80(80),

    CM_81(81),

    CM_82(82),

    CM_83(83),

    CM_84(84),

    CM_88(88),

    CM_89(89),

    CM_98(98),

    CM_99(99),

    CM_129(129),

    CM_140(140),

    /**
     * 喊话器
     */
    PAYLOAD_MEGAPHONE(65532),

    /**
     * 探照灯
     */
    PAYLOAD_SEARCHLIGHT(65533),

    /**
     * 相机
     */
    PAYLOAD_CAMERA(65534),

    CM_117(117),

    CM_122(122),

    CM_128(128),

    CM_146(146),

    /**
     * 未知
     */
    UNKNOWN(0xFFFF);

    /**
     * Cached once, because values() builds a new array on every call and find would otherwise
     * allocate one per lookup.
     */
    private static final WaylinePayloadType[] allValues = WaylinePayloadType.values();

    private int value;

    WaylinePayloadType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Overloads, rather than overrides, Object.equals: it compares the stored code with a raw int.
     */
    public boolean equals(int i) {
        return value == i;
    }

    /**
     * Linear search in declaration order where the first matching code wins, so find(65534)
     * returns PAYLOAD_CAMERA and an unlisted code such as 7 returns UNKNOWN.
     */
    public static WaylinePayloadType find(int value) {
        WaylinePayloadType typeValue = null;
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
