// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineActionInfo implements CorpValue, JNIProguardKeepTag, ByteStream {

    Integer actionGroupId = 0;
    Integer actionId = 0;

    public WaylineActionInfo() {
    }

    public WaylineActionInfo(Integer actionGroupId, Integer actionId) {
        if (actionGroupId != null) {
            this.actionGroupId = actionGroupId;
        }
        if (actionId != null) {
            this.actionId = actionId;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static WaylineActionInfo fromJson(String jsonString) {
        WaylineActionInfo value = new WaylineActionInfo();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.actionGroupId = json.getInt("actionGroupId");
            value.actionId = json.getInt("actionId");
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("actionGroupId", actionGroupId);
            json.put("actionId", actionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(actionGroupId)
                + ByteStreamHelper.integerGetLength(actionId);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.integerToBytes(buffer, actionGroupId, offset);
        offset = ByteStreamHelper.integerToBytes(buffer, actionId, offset);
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
        ByteResult<Integer> actionGroupIdResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        actionGroupId = actionGroupIdResult.result;
        offset = actionGroupIdResult.endIndex;
        ByteResult<Integer> actionIdResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        actionId = actionIdResult.result;
        offset = actionIdResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaylineActionInfo)) return false;
        WaylineActionInfo that = (WaylineActionInfo) o;
        return Objects.equals(actionGroupId, that.actionGroupId) && Objects.equals(actionId, that.actionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(actionGroupId, actionId);
    }
}
