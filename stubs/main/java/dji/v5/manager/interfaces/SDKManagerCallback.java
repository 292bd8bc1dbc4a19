// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.interfaces;

import dji.open.pilot.client.manager.ServerState;
import dji.v5.common.error.IDJIError;
import dji.v5.common.register.DJISDKInitEvent;

public interface SDKManagerCallback {
    void onInitProcess(DJISDKInitEvent event, int totalProcess);

    void onRegisterSuccess();

    void onRegisterFailure(IDJIError error);

    void onProductConnect(int productId);

    void onProductDisconnect(int productId);

    void onProductChanged(int productId);

    void onRemoteServerStateUpdated(ServerState state);

    void onRemoteServerCompatibleError(IDJIError error);

    void onDatabaseDownloadProgress(long current, long total);
}
