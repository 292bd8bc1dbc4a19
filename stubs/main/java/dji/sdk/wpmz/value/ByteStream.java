// Stand-in: the byte-stream type of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value;

/** A value with a positional byte layout: toBytes and fromBytes return the offset after the value. */
public interface ByteStream {
    int serializedLength();

    int toBytes(byte[] buffer, int offset);

    int fromBytes(byte[] buffer, int offset);
}
