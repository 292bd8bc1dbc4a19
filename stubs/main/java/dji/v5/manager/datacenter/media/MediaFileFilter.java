// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.manager.datacenter.media;

public enum MediaFileFilter {
    ALL,
    PHOTO
}
