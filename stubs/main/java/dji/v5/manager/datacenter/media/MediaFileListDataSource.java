// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.datacenter.media;

import dji.sdk.keyvalue.value.camera.CameraStorageLocation;
import dji.sdk.keyvalue.value.common.ComponentIndexType;

/** Which card and camera a media list is read from. */
public class MediaFileListDataSource {
    final CameraStorageLocation location;
    final ComponentIndexType indexType;

    MediaFileListDataSource(CameraStorageLocation location, ComponentIndexType indexType) {
        this.location = location;
        this.indexType = indexType;
    }

    public static class Builder {
        private CameraStorageLocation location = CameraStorageLocation.SDCARD;
        private ComponentIndexType indexType = ComponentIndexType.LEFT_OR_MAIN;

        public Builder setLocation(CameraStorageLocation location) {
            this.location = location;
            return this;
        }

        public Builder setIndexType(ComponentIndexType indexType) {
            this.indexType = indexType;
            return this;
        }

        public MediaFileListDataSource build() {
            return new MediaFileListDataSource(location, indexType);
        }
    }
}
