// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.sdk.keyvalue.key;

public final class FlightControllerKey {
    public static final DJIKeyInfo<Boolean> KeyConnection = new DJIKeyInfo<>("Connection");

    private FlightControllerKey() {
    }
}
