// Stand-in: the byte-stream result of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value;

/** A value read from bytes, with the offset just past it. */
public class ByteResult<T> {
    public T result;
    public int endIndex;

    public ByteResult(T result, int endIndex) {
        this.result = result;
        this.endIndex = endIndex;
    }
}
