// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.camera.CameraStorageLocation;

public final class CameraKey {
    public static final DJIKeyInfo<CameraStorageLocation> KeyCameraStorageLocation = new DJIKeyInfo<>("CameraStorageLocation");

    private CameraKey() {
    }
}
