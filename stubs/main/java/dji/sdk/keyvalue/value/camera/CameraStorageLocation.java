// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.sdk.keyvalue.value.camera;

public enum CameraStorageLocation {
    SDCARD,
    INTERNAL,
    UNKNOWN
}
