/*
 * Keeps one shared OkHttp client builder set up with the SDK's SSL socket factory and trust
 * manager. Callers chain setters that add interceptors or timeouts to that builder, then call
 * newClient; because the builder is shared, each change carries over to every later client.
 */
package dji.v5.network;

import dji.v5.utils.common.LogPath;
import dji.v5.utils.common.LogUtils;
import dji.v5.utils.inner.HttpsUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

class OkHttpManager {

    public OkHttpClient.Builder clientBuilder;

    private OkHttpManager() {
        try {
            clientBuilder = new OkHttpClient.Builder()
                    .sslSocketFactory(HttpsUtils.getDJISSLSocketFactoryForJavax(), HttpsUtils.getTrustManager());
        } catch (Exception e) {
            // On failure only the message is logged and clientBuilder stays null.
            LogUtils.e(LogPath.RUNNING_INFO, e.getMessage());
        }
    }

    /**
     * Created when getInstance first loads Holder, so the instance is built once, lazily.
     */
    public static class Holder {
        public static final OkHttpManager INSTANCE = new OkHttpManager();
    }

    public static OkHttpManager getInstance() {
        return Holder.INSTANCE;
    }

    public OkHttpClient newClient() {
        return clientBuilder.build();
    }

    public OkHttpManager setProgressListener(HashMap<Call, ProgressResponseBody.InnerProgressListener> progressListenerHashMap) {
        clientBuilder.addNetworkInterceptor(new ProgressInterceptor(progressListenerHashMap));
        return this;
    }

    /**
     * Each call appends another RetryInterceptor to the shared builder rather than replacing one.
     */
    public OkHttpManager setRetryTimes(int retryTimes) {
        clientBuilder.addInterceptor(new RetryInterceptor(retryTimes));
        return this;
    }

    /**
     * One value sets both limits; 5000 gives five seconds each.
     */
    public OkHttpManager setTimeout(int timeoutInMillis) {
        clientBuilder.readTimeout(timeoutInMillis, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(timeoutInMillis, TimeUnit.MILLISECONDS);
        return this;
    }
}
