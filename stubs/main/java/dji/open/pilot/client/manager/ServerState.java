// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.open.pilot.client.manager;

public enum ServerState {
    DISCONNECTED,
    CONNECTED
}
