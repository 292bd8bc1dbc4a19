// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.datacenter.media;

import java.util.List;

public class MediaFileListData {
    private final List<MediaFile> data;

    public MediaFileListData(List<MediaFile> data) {
        this.data = data;
    }

    public List<MediaFile> getData() {
        return data;
    }
}
