/*
 * Maps integer codes to target-type constants and back. Each constant keeps the code it was
 * declared with, and value() returns it. find goes the other way: it scans a cached array of all
 * constants in declaration order and returns the first one whose code matches, or UNKNOWN when
 * none does.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;

/**
 * Each constant carries the integer code used in JSON and byte streams. Codes 44 to 127 are
 * unassigned, custom types use 128 to 137, and UNKNOWN is 0xFF (255).
 */
public enum TargetDetectionTargetType implements JNIProguardKeepTag {
    TARGET_TYPE_PERSON(0),
    TARGET_TYPE_CAR(1),
    TARGET_TYPE_BOAT(2),
    TARGET_TYPE_TEMPERATURE(3),
    TARGET_TYPE_MOVING_OBJECT(4),
    TARGET_TYPE_YOLOE_PERSON(5),
    TARGET_TYPE_YOLOE_PERSON_IN_BLACK_GRAY_TOP(6),
    TARGET_TYPE_YOLOE_PERSON_IN_WHITE_TOP(7),
    TARGET_TYPE_YOLOE_PERSON_IN_BLUE_TOP(8),
    TARGET_TYPE_YOLOE_PERSON_IN_RED_PINK_TOP(9),
    TARGET_TYPE_YOLOE_PERSON_IN_YELLOW_ORANGE_TOP(10),
    TARGET_TYPE_YOLOE_PERSON_IN_GREEN_CAMOUFLAGE_TOP(11),
    TARGET_TYPE_YOLOE_PERSON_IN_BROWN_TOP(12),
    TARGET_TYPE_YOLOE_PERSON_IN_PURPLE_TOP(13),
    TARGET_TYPE_YOLOE_CAR(14),
    TARGET_TYPE_YOLOE_CAR_IN_BLACK_GRAY(15),
    TARGET_TYPE_YOLOE_CAR_IN_WHITE(16),
    TARGET_TYPE_YOLOE_CAR_IN_BLUE(17),
    TARGET_TYPE_YOLOE_CAR_IN_RED_PINK(18),
    TARGET_TYPE_YOLOE_CAR_IN_YELLOW_ORANGE(19),
    TARGET_TYPE_YOLOE_CAR_IN_GREEN_CAMOUFLAGE(20),
    TARGET_TYPE_YOLOE_CAR_IN_BROWN(21),
    TARGET_TYPE_YOLOE_CAR_IN_PURPLE(22),
    TARGET_TYPE_YOLOE_BUS(23),
    TARGET_TYPE_YOLOE_SHIP(24),
    TARGET_TYPE_YOLOE_CEMENT_MIXER_TRUCK(25),
    TARGET_TYPE_YOLOE_DUMP_TRUCK(26),
    TARGET_TYPE_YOLOE_FORKLIFT(27),
    TARGET_TYPE_YOLOE_EXCAVATOR(28),
    TARGET_TYPE_YOLOE_ROLLER(29),
    TARGET_TYPE_YOLOE_CRANE(30),
    TARGET_TYPE_YOLOE_TRUCK(31),
    TARGET_TYPE_YOLOE_OIL_TANKER(32),
    TARGET_TYPE_YOLOE_POLICE_CAR(33),
    TARGET_TYPE_YOLOE_AMBULANCE(34),
    TARGET_TYPE_YOLOE_FIRE_TANKER(35),
    TARGET_TYPE_YOLOE_BIKE(36),
    TARGET_TYPE_YOLOE_MOTORCYCLE(37),
    TARGET_TYPE_YOLOE_RIVER_FLOATING_OBJECTS(38),
    TARGET_TYPE_YOLOE_CIGARETTE(39),
    TARGET_TYPE_YOLOE_FIRE(40),
    TARGET_TYPE_YOLOE_OX(41),
    TARGET_TYPE_YOLOE_HORSE(42),
    TARGET_TYPE_YOLOE_SHEEP(43),
    TARGET_TYPE_CUSTOM_1(128),
    TARGET_TYPE_CUSTOM_2(129),
    TARGET_TYPE_CUSTOM_3(130),
    TARGET_TYPE_CUSTOM_4(131),
    TARGET_TYPE_CUSTOM_5(132),
    TARGET_TYPE_CUSTOM_6(133),
    TARGET_TYPE_CUSTOM_7(134),
    TARGET_TYPE_CUSTOM_8(135),
    TARGET_TYPE_CUSTOM_9(136),
    TARGET_TYPE_CUSTOM_10(137),

    UNKNOWN(0xFF);

    /**
     * Set once by the constructor and never changed afterwards, so each constant's code stays
     * fixed.
     */
    private int value;
    TargetDetectionTargetType(int value) {
        this.value = value;
    }

    public int value() { return this.value; }
    /**
     * Overloads rather than overrides Object.equals, so it compares only the stored code with a
     * raw int and is what find uses for matching.
     */
    public boolean equals(int value) { return this.value == value; }

    /**
     * values() builds a new array on every call, so caching it once keeps find from allocating on
     * each lookup.
     */
    private static final TargetDetectionTargetType[] allValues = values();
    /**
     * Example: find(5) returns TARGET_TYPE_YOLOE_PERSON, find(255) matches UNKNOWN inside the
     * loop, and find(50) matches nothing and falls back to UNKNOWN.
     */
    public static TargetDetectionTargetType find(int value) {
        TargetDetectionTargetType match = null;
        for (int i = 0; i < allValues.length; i++) {
            if (allValues[i].equals(value)) {
                match = allValues[i];
                // The declared codes are all distinct, so the first match is the only match and
                // the scan can stop.
                break;
            }
        }
        // Reached for any code that no constant declares, such as 44 to 127, negative values or
        // anything above 255.
        if (match == null) {
            match = UNKNOWN;
        }
        return match;
    }
}
