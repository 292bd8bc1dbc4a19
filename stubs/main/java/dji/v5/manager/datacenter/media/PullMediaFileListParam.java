// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.datacenter.media;

/** Which files a list pull asks for. */
public class PullMediaFileListParam {
    final MediaFileFilter filter;

    PullMediaFileListParam(MediaFileFilter filter) {
        this.filter = filter;
    }

    public static class Builder {
        private MediaFileFilter filter = MediaFileFilter.ALL;

        public Builder filter(MediaFileFilter filter) {
            this.filter = filter;
            return this;
        }

        public PullMediaFileListParam build() {
            return new PullMediaFileListParam(filter);
        }
    }
}
