/*
 * Holds two strings, an identification area file name and an area id, and converts them to and
 * from JSON and a byte array. The byte methods go through ByteStreamHelper in one fixed order,
 * file name first and id second, so fromBytes reads back exactly what toBytes wrote. The JSON keys
 * are the same as the field names.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

public class TargetDetectionAreaList implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * Both fields default to the empty string, so an instance made with the no-arg constructor
     * still has non-null values, but the setters can still store null.
     */
    String identificationAreaFileName = "";
    String identificationAreaId = "";

    public TargetDetectionAreaList() {
    }

    /**
     * A null argument leaves the matching field at its empty-string default instead of storing
     * null.
     */
    public TargetDetectionAreaList(String identificationAreaFileName, String identificationAreaId) {
        if (identificationAreaFileName != null) {
            this.identificationAreaFileName = identificationAreaFileName;
        }
        if (identificationAreaId != null) {
            this.identificationAreaId = identificationAreaId;
        }
    }

    /**
     * getString throws when either key is missing or cannot be read as a string. Any exception
     * makes this method return null rather than a partly filled object, so callers must check the
     * result for null.
     */
    public static TargetDetectionAreaList fromJson(String json) {
        TargetDetectionAreaList list = new TargetDetectionAreaList();
        try {
            JSONObject object = new JSONObject(json);
            list.identificationAreaFileName = object.getString("identificationAreaFileName");
            list.identificationAreaId = object.getString("identificationAreaId");
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // A null field, which only the setters can produce, is left out of the JSON instead of
            // being written as a JSON null.
            if (identificationAreaFileName != null) {
                object.put("identificationAreaFileName", identificationAreaFileName);
            }
            if (identificationAreaId != null) {
                object.put("identificationAreaId", identificationAreaId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public int serializedLength() {
        // Adds the encoded size of each string. toBytes() sizes its array from this sum, so it
        // must match what toBytes(bytes, offset) writes.
        return ByteStreamHelper.stringGetLength(this.identificationAreaFileName) + ByteStreamHelper.stringGetLength(this.identificationAreaId);
    }

    @Override
    public int toBytes(byte[] bytes, int offset) {
        // Writes the file name at offset, then writes the id starting at the index returned by
        // that first write, and returns the index the second write returns.
        return ByteStreamHelper.stringToBytes(bytes, this.identificationAreaId, ByteStreamHelper.stringToBytes(bytes, this.identificationAreaFileName, offset));
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    @Override
    public int fromBytes(byte[] bytes, int offset) {
        // Reads in the same order that toBytes writes, so the id is read from the file name's end
        // index. The returned endIndex lets a caller go on to read the next value from the same
        // array.
        ByteResult fileNameResult = ByteStreamHelper.stringFromBytes(bytes, offset);
        this.identificationAreaFileName = (String) fileNameResult.result;
        ByteResult idResult = ByteStreamHelper.stringFromBytes(bytes, fileNameResult.endIndex);
        this.identificationAreaId = (String) idResult.result;
        return idResult.endIndex;
    }

    public String getIdentificationAreaFileName() {
        return this.identificationAreaFileName;
    }

    public void setIdentificationAreaFileName(String identificationAreaFileName) {
        this.identificationAreaFileName = identificationAreaFileName;
    }

    public String getIdentificationAreaId() {
        return this.identificationAreaId;
    }

    public void setIdentificationAreaId(String identificationAreaId) {
        this.identificationAreaId = identificationAreaId;
    }

    @Override
    public String toString() {
        // toJson is called twice here, and the method returns an empty string when it yields null.
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Objects.equals treats two null fields as equal, which matches Objects.hash in hashCode,
        // so equal instances get the same hash.
        return (o instanceof TargetDetectionAreaList)
                && Objects.equals(this.identificationAreaFileName, ((TargetDetectionAreaList) o).identificationAreaFileName)
                && Objects.equals(this.identificationAreaId, ((TargetDetectionAreaList) o).identificationAreaId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.identificationAreaFileName, this.identificationAreaId);
    }
}
