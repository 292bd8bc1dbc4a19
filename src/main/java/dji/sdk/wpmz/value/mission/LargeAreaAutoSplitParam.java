/*
 * Holds two integer settings, a split count and a direction, and converts them to and from JSON
 * and a packed byte form. The byte methods share one field order: serializedLength sums the sizes
 * of splitCount then direction, toBytes writes them in that order, and fromBytes reads them back
 * the same way, so all three must change together. toBytes() sizes its buffer from
 * serializedLength and then fills it from index 0.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class LargeAreaAutoSplitParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**
     * 分多少个架次
     */
    Integer splitCount = 0;
    /**
     * 方向角度
     */
    Integer direction = 0;

    public LargeAreaAutoSplitParam(){

    }

    /**
     * Null arguments keep the field defaults of 0, so new LargeAreaAutoSplitParam(null, 45) gives
     * splitCount 0 and direction 45.
     */
    public LargeAreaAutoSplitParam(Integer splitCount, Integer direction) {
        if(null != splitCount){
            this.splitCount = splitCount;
        }
        if(null != direction){
            this.direction = direction;
        }
    }

    @Override
    public JSONObject toJson() {
        // Stays null only if creating the JSONObject itself throws; a failure in put leaves a
        // partly filled object, and that object is still returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Fields set to null through the setters are left out, so the output may lack either
            // key.
            if(null != splitCount) {
                jsonObject.put("splitCount", splitCount);
            }
            if(null != direction) {
                jsonObject.put("direction", direction);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Both keys are required. {"splitCount":4,"direction":90} yields 4 and 90, while a missing key
     * or unparsable text throws inside the try, and the method then returns null rather than a
     * default instance.
     */
    public static LargeAreaAutoSplitParam fromJson(String json) {
        LargeAreaAutoSplitParam instance = new LargeAreaAutoSplitParam();
        try {
            JSONObject jsonObject = new JSONObject(json);
            instance.splitCount = jsonObject.getInt("splitCount");
            instance.direction = jsonObject.getInt("direction");
        } catch (Exception ex) {
            instance = null;
        }
        return instance;
    }

    @Override
    public int serializedLength() {
        int length = 0;

        length += ByteStreamHelper.integerGetLength(splitCount);
        length += ByteStreamHelper.integerGetLength(direction);

        return length;
    }

    @Override
    public int toBytes(byte[] buffer, int start) {
        int position = start;

        position = ByteStreamHelper.integerToBytes(buffer, splitCount, position);
        position = ByteStreamHelper.integerToBytes(buffer, direction, position);

        return position;
    }

    @Override
    public byte[] toBytes() {
        byte[] buffer = new byte[serializedLength()];
        toBytes(buffer, 0);
        return buffer;
    }

    @Override
    public int fromBytes(byte[] buffer, int start) {
        // Returns the index just past the last byte read, so a caller decoding a larger record can
        // pass it on as the next start.
        int position = start;

        ByteResult splitCountResult = ByteStreamHelper.integerFromBytes(buffer, position);
        splitCount = (Integer) splitCountResult.result;
        position = splitCountResult.endIndex;

        ByteResult directionResult = ByteStreamHelper.integerFromBytes(buffer, position);
        direction = (Integer) directionResult.result;
        position = directionResult.endIndex;

        return position;
    }

    public Integer getSplitCount() {
        return splitCount;
    }

    public void setSplitCount(Integer splitCount) {
        this.splitCount = splitCount;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    @Override
    public String toString() {
        // Falls back to an empty string when toJson returns null.
        return null != toJson() ? toJson().toString() : "";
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
