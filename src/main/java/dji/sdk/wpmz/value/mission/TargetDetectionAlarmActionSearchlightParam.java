/*
 * Holds a searchlight's brightness and on/off operation for a target-detection alarm action. It
 * converts the value to and from JSON, and to and from bytes. The byte methods serializedLength,
 * toBytes and fromBytes all handle brightness before the operation code, so bytes written at an
 * offset read back into the same fields. equals and hashCode compare both fields, so a value that
 * round-trips unchanged stays equal to its source.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class TargetDetectionAlarmActionSearchlightParam implements DJIValue, JNIProguardKeepTag, ByteStream {
    /**
     * 探照灯亮度
     */
    Integer brightness = 0;

    /**
     * 探照灯开关控制
     */
    WaylineActionSearchlightOperateType operaType = WaylineActionSearchlightOperateType.UNKNOWN;

    public TargetDetectionAlarmActionSearchlightParam() {

    }

    /**
     * A null argument is skipped and its default of 0 or UNKNOWN stays, so this constructor never
     * stores null.
     */
    public TargetDetectionAlarmActionSearchlightParam(Integer brightness, WaylineActionSearchlightOperateType operaType) {
        if (null != brightness) {
            this.brightness = brightness;
        }
        if (null != operaType) {
            this.operaType = operaType;
        }
    }

    /**
     * Both keys are required. A missing key, a non-integer value or unparsable text throws inside
     * the try block, and the method returns null rather than a partly filled object.
     */
    public static TargetDetectionAlarmActionSearchlightParam fromJson(String jsonString) {
        TargetDetectionAlarmActionSearchlightParam value = new TargetDetectionAlarmActionSearchlightParam();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            value.brightness = jsonObject.getInt("brightness");
            // The enum travels as its integer code and find maps it back, pairing with value() in
            // toJson and toBytes.
            value.operaType = WaylineActionSearchlightOperateType.find(jsonObject.getInt("operaType"));
        } catch (Exception e) {
            return null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject rootObject = null;
        try {
            rootObject = new JSONObject();
            // Only a setter can leave a field null; such a field is omitted rather than written as
            // a JSON null.
            if (null != this.brightness) {
                rootObject.put("brightness", this.brightness);
            }
            if (null != this.operaType) {
                rootObject.put("operaType", this.operaType.value());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootObject;
    }

    /**
     * Sized in the same field order as toBytes, so toBytes() allocates exactly this many bytes.
     * operaType must be non-null here because value() is called on it.
     */
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(this.brightness) +
                ByteStreamHelper.integerGetLength(this.operaType.value());
    }

    public int toBytes(byte [] buf, int offset) {
        int position = offset;
        position = ByteStreamHelper.integerToBytes(buf, this.brightness, position);
        position = ByteStreamHelper.integerToBytes(buf, this.operaType.value(), position);
        return position;
    }

    @Override
    public byte[] toBytes() {
        byte[] byteArray = new byte[serializedLength()];
        this.toBytes(byteArray, 0);
        return byteArray;
    }

    /**
     * Each read starts at the previous endIndex. The returned index lets a caller keep decoding a
     * larger buffer from there.
     */
    public int fromBytes(byte [] buf, int offset) {
        ByteResult<Integer> intResult = ByteStreamHelper.integerFromBytes(buf, offset);
        this.brightness = intResult.result;

        intResult = ByteStreamHelper.integerFromBytes(buf, intResult.endIndex);
        this.operaType = WaylineActionSearchlightOperateType.find(intResult.result);
        return intResult.endIndex;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public WaylineActionSearchlightOperateType getOperaType() {
        return operaType;
    }

    public void setOperaType(WaylineActionSearchlightOperateType operaType) {
        this.operaType = operaType;
    }

    @Override
    public String toString() {
        // Returns an empty string when toJson gives null.
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (! (obj instanceof TargetDetectionAlarmActionSearchlightParam)) {
            return false;
        }

        TargetDetectionAlarmActionSearchlightParam that = (TargetDetectionAlarmActionSearchlightParam)obj;
        return Objects.equals(this.brightness, that.brightness)
                && Objects.equals(this.operaType, that.operaType);
    }

    @Override
    public int hashCode() {
        return  Objects.hash(this.brightness, this.operaType);
    }
}
