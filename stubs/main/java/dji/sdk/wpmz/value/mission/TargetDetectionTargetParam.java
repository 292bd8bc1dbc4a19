// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;
import corp.sdk.wpmz.value.mission.TargetDetectionTargetType;

import java.util.Objects;

import org.json.JSONObject;

public class TargetDetectionTargetParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    TargetDetectionTargetType targetType = TargetDetectionTargetType.UNKNOWN;

    public TargetDetectionTargetParam() {
    }

    public TargetDetectionTargetParam(TargetDetectionTargetType targetType) {
        if (targetType != null) {
            this.targetType = targetType;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static TargetDetectionTargetParam fromJson(String jsonString) {
        TargetDetectionTargetParam value = new TargetDetectionTargetParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.targetType = TargetDetectionTargetType.find(json.getInt("targetType"));
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("targetType", targetType.value());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(targetType.value());
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.integerToBytes(buffer, targetType.value(), offset);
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
        ByteResult<Integer> targetTypeResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        targetType = TargetDetectionTargetType.find(targetTypeResult.result);
        offset = targetTypeResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TargetDetectionTargetParam)) return false;
        TargetDetectionTargetParam that = (TargetDetectionTargetParam) o;
        return Objects.equals(targetType, that.targetType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetType);
    }
}
