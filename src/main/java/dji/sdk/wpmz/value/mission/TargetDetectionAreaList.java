/*
 * Pairs an identification area's file name with its id and carries the pair through JSON and a
 * byte encoding. Both the byte write and the byte read place the file name first, then the id. The
 * constructor skips null arguments, so each field holds either the given text or an empty string.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class TargetDetectionAreaList implements DJIValue, JNIProguardKeepTag, ByteStream {
    /**
     * 识别区域文件名
     */
    String identificationAreaFileName = "";

    /**
     * 识别区域 id
     */
    String identificationAreaId = "";

    public TargetDetectionAreaList() {

    }

    /**
     * Each null argument is skipped separately, so passing only an id still leaves the file name
     * as an empty string, not null.
     */
    public TargetDetectionAreaList(String identificationAreaFileName, String identificationAreaId) {
        if (null != identificationAreaFileName) {
            this.identificationAreaFileName = identificationAreaFileName;
        }

        if (null != identificationAreaId) {
            this.identificationAreaId = identificationAreaId;
        }
    }

    /**
     * Both keys are required. A missing key or unparsable text makes the method return null rather
     * than an object with only one field set.
     */
    public static TargetDetectionAreaList fromJson(String jsonString) {
        TargetDetectionAreaList value = new TargetDetectionAreaList();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            value.identificationAreaFileName = jsonObject.getString("identificationAreaFileName");
            value.identificationAreaId = jsonObject.getString("identificationAreaId");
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
            // A field that a setter cleared to null is omitted instead of written as a JSON null.
            if (null != this.identificationAreaFileName) {
                rootObject.put("identificationAreaFileName", this.identificationAreaFileName);
            }
            if (null != this.identificationAreaId) {
                rootObject.put("identificationAreaId", this.identificationAreaId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootObject;
    }

    /**
     * The total is the two encoded string sizes, which depend on the current text. This lets
     * toBytes() allocate an array that toBytes(buf, 0) fills exactly, so it must be recomputed
     * after either setter runs.
     */
    public int serializedLength() {
        return ByteStreamHelper.stringGetLength(this.identificationAreaFileName) +
                ByteStreamHelper.stringGetLength(this.identificationAreaId);
    }

    /**
     * Each helper returns the next free position. The final return is the index just past the id,
     * where a following value may be written.
     */
    public int toBytes(byte [] buf, int offset) {
        int position = offset;
        position = ByteStreamHelper.stringToBytes(buf, this.identificationAreaFileName, position);
        position = ByteStreamHelper.stringToBytes(buf, this.identificationAreaId, position);
        return position;
    }

    @Override
    public byte[] toBytes() {
        byte[] byteArray = new byte[serializedLength()];
        this.toBytes(byteArray, 0);
        return byteArray;
    }

    /**
     * Reads the file name at offset, then the id from where the name ended, matching the toBytes
     * order. Returns the index after the id.
     */
    public int fromBytes(byte [] buf, int offset) {
        ByteResult<String> stringResult = ByteStreamHelper.stringFromBytes(buf, offset);
        this.identificationAreaFileName = stringResult.result;

        stringResult = ByteStreamHelper.stringFromBytes(buf, stringResult.endIndex);
        this.identificationAreaId = stringResult.result;
        return stringResult.endIndex;
    }

    public String getIdentificationAreaFileName() {
        return identificationAreaFileName;
    }

    public void setIdentificationAreaFileName(String identificationAreaFileName) {
        this.identificationAreaFileName = identificationAreaFileName;
    }

    public String getIdentificationAreaId() {
        return identificationAreaId;
    }

    public void setIdentificationAreaId(String identificationAreaId) {
        this.identificationAreaId = identificationAreaId;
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
        if (! (obj instanceof TargetDetectionAreaList)) {
            return false;
        }

        TargetDetectionAreaList that = (TargetDetectionAreaList)obj;
        // Two null fields count as equal here. The instanceof check also lets subclass instances
        // compare equal.
        return Objects.equals(this.identificationAreaFileName, that.identificationAreaFileName)
                && Objects.equals(this.identificationAreaId, that.identificationAreaId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping hashes of equal objects equal.
        return  Objects.hash(this.identificationAreaFileName, this.identificationAreaId);
    }
}
