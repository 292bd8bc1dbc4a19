// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.interfaces;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.datacenter.media.MediaFileListData;
import dji.v5.manager.datacenter.media.MediaFileListDataSource;
import dji.v5.manager.datacenter.media.MediaFileListState;
import dji.v5.manager.datacenter.media.PullMediaFileListParam;

public interface IMediaManager {
    void setMediaFileDataSource(MediaFileListDataSource source);

    void enable(CommonCallbacks.CompletionCallback callback);

    void disable(CommonCallbacks.CompletionCallback callback);

    void pullMediaFileListFromCamera(PullMediaFileListParam param, CommonCallbacks.CompletionCallback callback);

    MediaFileListState getMediaFileListState();

    MediaFileListData getMediaFileListData();
}
