// Stand-in: the maker's progress-reporting response body (not served), written from OkHttpManager's call.
package dji.v5.network;

import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

class ProgressResponseBody extends ResponseBody {

    /** Told the bytes read so far and the body's length (-1 when unknown). */
    public interface InnerProgressListener {
        void onProgress(long bytesRead, long contentLength);
    }

    private final ResponseBody body;
    private final InnerProgressListener listener;
    private BufferedSource source;

    ProgressResponseBody(ResponseBody body, InnerProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long total;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    if (read != -1) total += read;
                    listener.onProgress(total, body.contentLength());
                    return read;
                }
            });
        }
        return source;
    }
}
