// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineMappingCameraAngleParam implements CorpValue, JNIProguardKeepTag, ByteStream {

    Double pitch = 0.0;
    Double heading = 0.0;

    public WaylineMappingCameraAngleParam() {
    }

    public WaylineMappingCameraAngleParam(Double pitch, Double heading) {
        if (pitch != null) {
            this.pitch = pitch;
        }
        if (heading != null) {
            this.heading = heading;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static WaylineMappingCameraAngleParam fromJson(String jsonString) {
        WaylineMappingCameraAngleParam value = new WaylineMappingCameraAngleParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.pitch = json.getDouble("pitch");
            value.heading = json.getDouble("heading");
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("pitch", pitch);
            json.put("heading", heading);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.doubleGetLength(pitch)
                + ByteStreamHelper.doubleGetLength(heading);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.doubleToBytes(buffer, pitch, offset);
        offset = ByteStreamHelper.doubleToBytes(buffer, heading, offset);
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
        ByteResult<Double> pitchResult = ByteStreamHelper.doubleFromBytes(buffer, offset);
        pitch = pitchResult.result;
        offset = pitchResult.endIndex;
        ByteResult<Double> headingResult = ByteStreamHelper.doubleFromBytes(buffer, offset);
        heading = headingResult.result;
        offset = headingResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaylineMappingCameraAngleParam)) return false;
        WaylineMappingCameraAngleParam that = (WaylineMappingCameraAngleParam) o;
        return Objects.equals(pitch, that.pitch) && Objects.equals(heading, that.heading);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pitch, heading);
    }
}
