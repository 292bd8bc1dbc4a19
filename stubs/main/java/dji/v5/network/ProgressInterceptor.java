// Stand-in: the maker's progress interceptor (not served), written from OkHttpManager's call: the response body of
// a call registered in the map reports its progress to that call's listener.
package dji.v5.network;

import java.io.IOException;
import java.util.HashMap;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Response;

class ProgressInterceptor implements Interceptor {
    private final HashMap<Call, ProgressResponseBody.InnerProgressListener> listeners;

    ProgressInterceptor(HashMap<Call, ProgressResponseBody.InnerProgressListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ProgressResponseBody.InnerProgressListener listener = listeners.get(chain.call());
        if (listener == null || response.body() == null) return response;
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }
}
