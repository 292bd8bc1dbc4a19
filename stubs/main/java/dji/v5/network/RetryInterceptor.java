// Stand-in: the maker's retry interceptor (not served), written from OkHttpManager's call: a failed request is
// tried again, up to retryTimes more times.
package dji.v5.network;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;

class RetryInterceptor implements Interceptor {
    private final int retryTimes;

    RetryInterceptor(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt <= retryTimes; attempt++) {
            try {
                Response response = chain.proceed(chain.request());
                if (response.isSuccessful() || attempt == retryTimes) return response;
                response.close();
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
