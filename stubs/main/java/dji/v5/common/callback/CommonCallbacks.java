// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.common.callback;

import dji.v5.common.error.IDJIError;

public final class CommonCallbacks {
    private CommonCallbacks() {
    }

    public interface CompletionCallback {
        void onSuccess();

        void onFailure(IDJIError error);
    }

    public interface CompletionCallbackWithParam<T> {
        void onSuccess(T value);

        void onFailure(IDJIError error);
    }
}
