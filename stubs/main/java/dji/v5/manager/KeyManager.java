// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager;

import dji.sdk.keyvalue.key.DJIKey;

/** No product is connected, so no key has a value. */
public class KeyManager {
    private static final KeyManager INSTANCE = new KeyManager();

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    public <T> T getValue(DJIKey<T> key) {
        return null;
    }

    public <T> T getValue(DJIKey<T> key, T defaultValue) {
        return defaultValue;
    }
}
