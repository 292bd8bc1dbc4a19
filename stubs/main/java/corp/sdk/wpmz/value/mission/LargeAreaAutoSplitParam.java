// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

public class LargeAreaAutoSplitParam implements CorpValue, JNIProguardKeepTag, ByteStream {

    Integer splitCount = 0;
    Integer direction = 0;

    public LargeAreaAutoSplitParam() {
    }

    public LargeAreaAutoSplitParam(Integer splitCount, Integer direction) {
        if (splitCount != null) {
            this.splitCount = splitCount;
        }
        if (direction != null) {
            this.direction = direction;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static LargeAreaAutoSplitParam fromJson(String jsonString) {
        LargeAreaAutoSplitParam value = new LargeAreaAutoSplitParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.splitCount = json.getInt("splitCount");
            value.direction = json.getInt("direction");
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("splitCount", splitCount);
            json.put("direction", direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(splitCount)
                + ByteStreamHelper.integerGetLength(direction);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.integerToBytes(buffer, splitCount, offset);
        offset = ByteStreamHelper.integerToBytes(buffer, direction, offset);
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
        ByteResult<Integer> splitCountResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        splitCount = splitCountResult.result;
        offset = splitCountResult.endIndex;
        ByteResult<Integer> directionResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        direction = directionResult.result;
        offset = directionResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LargeAreaAutoSplitParam)) return false;
        LargeAreaAutoSplitParam that = (LargeAreaAutoSplitParam) o;
        return Objects.equals(splitCount, that.splitCount) && Objects.equals(direction, that.direction);
    }

    @Override
    public int hashCode() {
        return Objects.hash(splitCount, direction);
    }
}
