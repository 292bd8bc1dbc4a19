// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.ComponentIndexType;

public final class KeyTools {
    private KeyTools() {
    }

    public static <T> DJIKey<T> createKey(DJIKeyInfo<T> info) {
        return new DJIKey<>(info, ComponentIndexType.LEFT_OR_MAIN);
    }

    public static <T> DJIKey<T> createKey(DJIKeyInfo<T> info, ComponentIndexType index) {
        return new DJIKey<>(info, index);
    }
}
