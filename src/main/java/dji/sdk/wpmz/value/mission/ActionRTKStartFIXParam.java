/*
 * Wraps one Boolean flag and converts it to and from JSON under the key "rtkStartFix" and to and
 * from a binary form written and read by the ByteStreamHelper boolean helpers. The no-argument
 * toBytes sizes its buffer with serializedLength before filling it. Equality and hashing depend
 * only on the flag.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class ActionRTKStartFIXParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**
     * Starts as false; the constructor keeps this default for null, but setRtkStartFix can still
     * store null.
     */
    Boolean rtkStartFix = false;

    public ActionRTKStartFIXParam() {
    }

    public ActionRTKStartFIXParam(Boolean rtkStartFix) {
        if (rtkStartFix != null) {
            this.rtkStartFix = rtkStartFix;
        }
    }

    public static ActionRTKStartFIXParam fromJson(String jsonString) {
        ActionRTKStartFIXParam actionRTKStartFIXParam = null;

        try {
            actionRTKStartFIXParam = new ActionRTKStartFIXParam();
            JSONObject object = new JSONObject(jsonString);
            // getBoolean throws when the key is missing or not a boolean, and the catch then
            // returns null rather than a default object.
            boolean rtkStartFix = object.getBoolean("rtkStartFix");
            actionRTKStartFIXParam.rtkStartFix = rtkStartFix;
        } catch (Exception e) {
            actionRTKStartFIXParam = null;
        }

        return actionRTKStartFIXParam;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = null;

        try {
            object = new JSONObject();

            // A null flag leaves the key out, so passing that JSON back to fromJson yields null.
            if (rtkStartFix != null) {
                object.put("rtkStartFix", rtkStartFix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.booleanGetLength(rtkStartFix);
    }

    @Override
    public int toBytes(byte[] bytes, int offset) {
        return ByteStreamHelper.booleanToBytes(bytes, rtkStartFix, offset);
    }

    @Override
    public byte[] toBytes() {
        // The buffer is exactly serializedLength bytes, so writing from offset 0 fills it; the
        // returned end offset is not needed here.
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    @Override
    public int fromBytes(byte[] bytes, int offset) {
        ByteResult result = ByteStreamHelper.booleanFromBytes(bytes, offset);
        rtkStartFix = (Boolean) result.result;
        // Returns the offset just past the consumed bytes so a caller can read the next field from
        // there.
        return result.endIndex;
    }

    public Boolean getRtkStartFix() {
        return rtkStartFix;
    }

    public void setRtkStartFix(Boolean rtkStartFix) {
        this.rtkStartFix = rtkStartFix;
    }

    @Override
    public String toString() {
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActionRTKStartFIXParam)) return false;
        ActionRTKStartFIXParam param = (ActionRTKStartFIXParam) o;
        return Objects.equals(rtkStartFix, param.rtkStartFix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rtkStartFix);
    }
}
