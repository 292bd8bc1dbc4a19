// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.sdk.keyvalue.key;

/** A key's name and the type of its value. */
public final class DJIKeyInfo<T> {
    final String name;

    DJIKeyInfo(String name) {
        this.name = name;
    }
}
