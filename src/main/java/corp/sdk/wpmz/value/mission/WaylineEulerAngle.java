/*
 * Holds roll, pitch and yaw as boxed doubles and converts them to and from JSON and a packed byte
 * form. The byte form goes through ByteStreamHelper in the fixed order roll, pitch, yaw, and
 * serializedLength, toBytes and fromBytes all follow that order, so bytes written by one instance
 * can be read back by another. toString, equals and hashCode are all built from the same three
 * fields.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineEulerAngle implements CorpValue, JNIProguardKeepTag, ByteStream {
    Double roll;

    Double pitch;

    Double yaw;

    public WaylineEulerAngle(){
        roll = 0.0;
        pitch = 0.0;
        yaw = 0.0;
    }

    /**
     * A null argument leaves its field at 0.0 instead of storing null; for example (null, 5.0,
     * null) gives roll 0.0, pitch 5.0, yaw 0.0.
     */
    public WaylineEulerAngle(Double roll, Double pitch,Double yaw){
        this.roll = 0.0;
        this.pitch = 0.0;
        this.yaw = 0.0;
        if(roll != null)
            this.roll = roll;

        if(pitch != null)
            this.pitch = pitch;

        if(yaw != null)
            this.yaw = yaw;
    }

    /**
     * Any failure, such as malformed JSON or a missing or non-numeric key, returns null rather
     * than a partly filled object.
     */
    public static WaylineEulerAngle fromJson(String jsonStr){

        WaylineEulerAngle value = null;
        try {

            JSONObject object = new JSONObject(jsonStr);
            value = new WaylineEulerAngle();
            value.roll = object.getDouble("roll");
            value.pitch = object.getDouble("pitch");
            value.yaw = object.getDouble("yaw");

        }catch (Exception e){
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {

        JSONObject object = null;
        try {
            object = new JSONObject();
            // Fields set to null through the setters are left out of the object.
            if(roll != null)
                object.put("roll", roll);
            if(pitch != null)
                object.put("pitch",pitch);
            if(yaw != null)
                object.put("yaw",yaw);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public int serializedLength() {
        int count = 0;
        // Sums the per-field lengths in the same order toBytes writes them.
        count += ByteStreamHelper.doubleGetLength(roll);

        count += ByteStreamHelper.doubleGetLength(pitch);

        count += ByteStreamHelper.doubleGetLength(yaw);

        return count;
    }

    @Override
    public int toBytes(byte[] buf, int beginIndex) {
        // Each helper call writes one field at offset and returns the index just past it, so the
        // final value is the end index for chained writes.
        int offset = beginIndex;

        offset = ByteStreamHelper.doubleToBytes(buf,roll,offset);

        offset = ByteStreamHelper.doubleToBytes(buf,pitch,offset);

        offset = ByteStreamHelper.doubleToBytes(buf,yaw,offset);

        return offset;
    }

    @Override
    public byte[] toBytes() {
        // Sizes the buffer exactly from serializedLength, then fills it from index 0.
        byte[] buf = new byte[serializedLength()];
        toBytes(buf, 0);
        return buf;
    }

    @Override
    public int fromBytes(byte[] buf, int beginIndex) {
        // Reads the fields back in write order, moving beginIndex to each result's endIndex, and
        // returns the index after yaw so callers can keep decoding.
        ByteResult byteResult = ByteStreamHelper.doubleFromBytes(buf,beginIndex);
        roll = (Double) byteResult.result;
        beginIndex = byteResult.endIndex;

        byteResult = ByteStreamHelper.doubleFromBytes(buf,beginIndex);
        pitch = (Double) byteResult.result;
        beginIndex = byteResult.endIndex;

        byteResult = ByteStreamHelper.doubleFromBytes(buf,beginIndex);
        yaw = (Double) byteResult.result;
        beginIndex = byteResult.endIndex;

        return beginIndex;
    }

    public Double getRoll() {
        return roll;
    }

    public void setRoll(Double roll) {
        this.roll = roll;
    }

    public Double getPitch() {
        return pitch;
    }

    public void setPitch(Double pitch) {
        this.pitch = pitch;
    }

    public Double getYaw() {
        return yaw;
    }

    public void setYaw(Double yaw) {
        this.yaw = yaw;
    }

    @Override
    public String toString() {
        // Falls back to an empty string when toJson returns null.
        String result = "";
        JSONObject json = toJson();
        if(json != null){
            result = json.toString();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof  WaylineEulerAngle)) return false;
        WaylineEulerAngle target = (WaylineEulerAngle)obj;
        // Objects.equals treats two null fields as equal, and hashCode uses the same fields, so
        // equal angles hash alike.
        return Objects.equals(roll, target.roll) &&
                Objects.equals(pitch, target.pitch) &&
                Objects.equals(yaw, target.yaw);

    }

    @Override
    public int hashCode() {
        return Objects.hash(roll, pitch,yaw);
    }
}
