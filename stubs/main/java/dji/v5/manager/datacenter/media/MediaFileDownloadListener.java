// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.datacenter.media;

import dji.v5.common.error.IDJIError;

public interface MediaFileDownloadListener {
    void onStart();

    void onProgress(long total, long current);

    void onRealtimeDataUpdate(byte[] data, long position);

    void onFinish();

    void onFailure(IDJIError error);
}
