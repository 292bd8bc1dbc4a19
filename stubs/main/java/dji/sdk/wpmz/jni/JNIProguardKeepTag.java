// Stand-in: a marker type of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.jni;

/** Marks a type whose names are kept as they are. */
public interface JNIProguardKeepTag {
}
