// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager;

import android.content.Context;
import dji.v5.common.error.IDJIError;
import dji.v5.common.register.DJISDKInitEvent;
import dji.v5.manager.interfaces.SDKManagerCallback;

/**
 * Initialising completes at once. Registering is a licence check against the maker's server, which can't be had:
 * it is always refused. No product ever connects.
 */
public class SDKManager {
    private static final SDKManager INSTANCE = new SDKManager();

    private SDKManagerCallback callback;

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both events fire before init returns in this stub; the SDK reports them later, as
     * initialising proceeds.
     */
    public void init(Context context, SDKManagerCallback callback) {
        this.callback = callback;
        callback.onInitProcess(DJISDKInitEvent.START_TO_INITIALIZE, 0);
        callback.onInitProcess(DJISDKInitEvent.INITIALIZE_COMPLETE, 100);
    }

    public void registerApp() {
        if (callback == null) throw new IllegalStateException("init was not called");
        callback.onRegisterFailure(IDJIError.of("REGISTRATION_REFUSED", "The licence check was refused"));
    }

    public String getSDKVersion() {
        return "5-stand-in";
    }
}
