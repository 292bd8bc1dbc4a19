// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.common.register;

public enum DJISDKInitEvent {
    START_TO_INITIALIZE,
    INITIALIZE_COMPLETE
}
