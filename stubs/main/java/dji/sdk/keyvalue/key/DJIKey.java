// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.ComponentIndexType;

/** A key of one component. */
public final class DJIKey<T> {
    final DJIKeyInfo<T> info;
    final ComponentIndexType index;

    DJIKey(DJIKeyInfo<T> info, ComponentIndexType index) {
        this.info = info;
        this.index = index;
    }
}
