// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineOverlap implements DJIValue, JNIProguardKeepTag, ByteStream {

    Integer horizontal = 0;
    Integer vertical = 0;

    public WaylineOverlap() {
    }

    public WaylineOverlap(Integer horizontal, Integer vertical) {
        if (horizontal != null) {
            this.horizontal = horizontal;
        }
        if (vertical != null) {
            this.vertical = vertical;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static WaylineOverlap fromJson(String jsonString) {
        WaylineOverlap value = new WaylineOverlap();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.horizontal = json.getInt("horizontal");
            value.vertical = json.getInt("vertical");
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("horizontal", horizontal);
            json.put("vertical", vertical);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(horizontal)
                + ByteStreamHelper.integerGetLength(vertical);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.integerToBytes(buffer, horizontal, offset);
        offset = ByteStreamHelper.integerToBytes(buffer, vertical, offset);
        return offset;
    }

    @Override
    public byte[] toBytes() {
        byte[] buffer = new byte[serializedLength()];
        toBytes(buffer, 0);
        return buffer;
    }

    @Override
    public int fromBytes(byte[] buffer, int offset) {
        ByteResult<Integer> horizontalResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        horizontal = horizontalResult.result;
        offset = horizontalResult.endIndex;
        ByteResult<Integer> verticalResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        vertical = verticalResult.result;
        offset = verticalResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaylineOverlap)) return false;
        WaylineOverlap that = (WaylineOverlap) o;
        return Objects.equals(horizontal, that.horizontal) && Objects.equals(vertical, that.vertical);
    }

    @Override
    public int hashCode() {
        return Objects.hash(horizontal, vertical);
    }
}
