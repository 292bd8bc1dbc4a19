// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.datacenter;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;
import dji.v5.manager.datacenter.media.MediaFileListData;
import dji.v5.manager.datacenter.media.MediaFileListDataSource;
import dji.v5.manager.datacenter.media.MediaFileListState;
import dji.v5.manager.datacenter.media.PullMediaFileListParam;
import dji.v5.manager.interfaces.IMediaManager;
import java.util.Collections;

/** With no product connected the media manager holds an empty list and refuses every request. */
public class MediaDataCenter {
    private static final MediaDataCenter INSTANCE = new MediaDataCenter();

    private final IMediaManager mediaManager = new IMediaManager() {
        // The source is ignored here; the SDK uses it to pick the camera and storage listed.
        @Override public void setMediaFileDataSource(MediaFileListDataSource source) { }
        @Override public void enable(CommonCallbacks.CompletionCallback callback) { refuse(callback); }
        @Override public void disable(CommonCallbacks.CompletionCallback callback) { callback.onSuccess(); }
        @Override public void pullMediaFileListFromCamera(PullMediaFileListParam param, CommonCallbacks.CompletionCallback callback) {
            refuse(callback);
        }
        // Always IDLE here; the SDK's state changes as a list is pulled.
        @Override public MediaFileListState getMediaFileListState() { return MediaFileListState.IDLE; }
        @Override public MediaFileListData getMediaFileListData() { return new MediaFileListData(Collections.emptyList()); }
    };

    private static void refuse(CommonCallbacks.CompletionCallback callback) {
        callback.onFailure(IDJIError.of("NO_PRODUCT", "No product is connected"));
    }

    public static MediaDataCenter getInstance() {
        return INSTANCE;
    }

    public IMediaManager getMediaManager() {
        return mediaManager;
    }
}
