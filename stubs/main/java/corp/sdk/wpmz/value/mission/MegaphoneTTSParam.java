// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

public class MegaphoneTTSParam implements CorpValue, JNIProguardKeepTag, ByteStream {

    String text = "";

    public MegaphoneTTSParam() {
    }

    public MegaphoneTTSParam(String text) {
        if (text != null) {
            this.text = text;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static MegaphoneTTSParam fromJson(String jsonString) {
        MegaphoneTTSParam value = new MegaphoneTTSParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.text = json.getString("text");
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("text", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.stringGetLength(text);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.stringToBytes(buffer, text, offset);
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
        ByteResult<String> textResult = ByteStreamHelper.stringFromBytes(buffer, offset);
        text = textResult.result;
        offset = textResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MegaphoneTTSParam)) return false;
        MegaphoneTTSParam that = (MegaphoneTTSParam) o;
        return Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }
}
