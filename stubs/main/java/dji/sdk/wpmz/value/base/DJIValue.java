// Stand-in: the value type of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.base;

import org.json.JSONObject;

/** A mission value that goes to JSON and to a positional byte layout. */
public interface DJIValue {
    JSONObject toJson();

    int toBytes(byte[] buffer, int offset);

    byte[] toBytes();

    int fromBytes(byte[] buffer, int offset);
}
