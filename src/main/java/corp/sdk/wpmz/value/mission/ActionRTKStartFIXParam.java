/*
 * Holds one Boolean flag and converts it to and from a JSON object and a byte stream. fromJson
 * builds a fresh instance from the "rtkStartFix" key, and toJson writes that key back only when
 * the flag is non-null. The byte methods delegate to ByteStreamHelper, with serializedLength
 * sizing the array that toBytes() fills from index 0. equals and hashCode depend only on the flag.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONObject;

@Getter
@Setter
public class ActionRTKStartFIXParam implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * Starts as false, but the setter and fromBytes can still store null here.
     */
    Boolean rtkStartFix = false;

    public ActionRTKStartFIXParam(Boolean rtkStartFix) {
        // A null argument keeps the false default instead of storing null.
        if (rtkStartFix != null) {
            this.rtkStartFix = rtkStartFix;
        }
    }

    public ActionRTKStartFIXParam() {
    }

    public static ActionRTKStartFIXParam fromJson(String json) {
        JSONObject jsonObject = null;

        try {
            ActionRTKStartFIXParam param = new ActionRTKStartFIXParam();
            jsonObject = new JSONObject(json);
            param.setRtkStartFix(jsonObject.getBoolean("rtkStartFix"));
            return param;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            // With a null flag the key is left out, so the result is an empty object and passing
            // its text back to fromJson would return null.
            if (rtkStartFix != null) {
                jsonObject.put("rtkStartFix", rtkStartFix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public int serializedLength() {
        return ByteStreamHelper.booleanGetLength(this.rtkStartFix);
    }

    public int toBytes(byte[] buf, int writingByteIndex) {
        return ByteStreamHelper.booleanToBytes(buf, this.rtkStartFix, writingByteIndex);
    }

    public byte[] toBytes() {
        // The length and the write both go through ByteStreamHelper's boolean methods, so this
        // array is sized for what toBytes writes at offset 0.
        byte[] bytes = new byte[this.serializedLength()];
        this.toBytes(bytes, 0);
        return bytes;
    }

    /**
     * reading bytes
     */
    public int fromBytes(byte[] bytes, int readingByteIndex) {
        ByteResult _bytesResult = ByteStreamHelper.booleanFromBytes(bytes, readingByteIndex);
        // The cast assumes the helper's result is a Boolean; the returned endIndex lets a caller
        // go on reading the fields that follow.
        rtkStartFix = (Boolean) _bytesResult.result;
        return _bytesResult.endIndex;
    }
    @Override
    public String toString() {
        return this.toJson() != null ? this.toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActionRTKStartFIXParam)) return false;
        ActionRTKStartFIXParam that = (ActionRTKStartFIXParam) o;
        return Objects.equals(rtkStartFix, that.rtkStartFix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rtkStartFix);
    }
}
