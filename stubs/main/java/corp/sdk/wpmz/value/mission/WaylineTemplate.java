// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineTemplate implements CorpValue, JNIProguardKeepTag, ByteStream {

    Integer templateId = 0;
    String templateType = "";

    public WaylineTemplate() {
    }

    public WaylineTemplate(Integer templateId, String templateType) {
        if (templateId != null) {
            this.templateId = templateId;
        }
        if (templateType != null) {
            this.templateType = templateType;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static WaylineTemplate fromJson(String jsonString) {
        WaylineTemplate value = new WaylineTemplate();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.templateId = json.getInt("templateId");
            value.templateType = json.getString("templateType");
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("templateId", templateId);
            json.put("templateType", templateType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(templateId)
                + ByteStreamHelper.stringGetLength(templateType);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.integerToBytes(buffer, templateId, offset);
        offset = ByteStreamHelper.stringToBytes(buffer, templateType, offset);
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
        ByteResult<Integer> templateIdResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        templateId = templateIdResult.result;
        offset = templateIdResult.endIndex;
        ByteResult<String> templateTypeResult = ByteStreamHelper.stringFromBytes(buffer, offset);
        templateType = templateTypeResult.result;
        offset = templateTypeResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaylineTemplate)) return false;
        WaylineTemplate that = (WaylineTemplate) o;
        return Objects.equals(templateId, that.templateId) && Objects.equals(templateType, that.templateType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(templateId, templateType);
    }
}
