// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.datacenter.media;

import dji.sdk.keyvalue.value.common.DateTime;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;

/** A file on the camera's card. With no product connected every transfer fails. */
public class MediaFile {
    private final int fileIndex;
    private final String fileName;
    private final long fileSize;
    private final DateTime date;

    public MediaFile(int fileIndex, String fileName, long fileSize, DateTime date) {
        this.fileIndex = fileIndex;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.date = date;
    }

    public int getFileIndex() { return fileIndex; }
    public String getFileName() { return fileName; }
    public long getFileSize() { return fileSize; }
    public DateTime getDate() { return date; }

    /**
     * Fails at once without onStart or any data; the SDK streams the file from the given offset
     * through the listener.
     */
    public void pullOriginalMediaFileFromCamera(long offset, MediaFileDownloadListener listener) {
        listener.onFailure(IDJIError.of("NO_PRODUCT", "No product is connected"));
    }

    public void stopPullOriginalMediaFileFromCamera(CommonCallbacks.CompletionCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public void pullXMPFileDataFromCamera(CommonCallbacks.CompletionCallbackWithParam<String> callback) {
        callback.onFailure(IDJIError.of("NO_PRODUCT", "No product is connected"));
    }
}
