/*
 * Stores one sub-region as an ordered list of WaylineLocationCoordinate3D values and converts it
 * to and from JSON and a binary layout. JSON maps the list to a "coordinates" array, and each
 * coordinate uses its own fromJson and toJson. The binary path sizes a buffer with
 * serializedLength, writes it with toBytes and reads it with fromBytes, each passing the list to
 * ByteStreamHelper's array routines.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每个子区域
 */
public class LargeAreaSubRegion implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * The constructors keep this non-null, but setCoordinates can store null.
     */
    List<WaylineLocationCoordinate3D> coordinates = new ArrayList<>();

    public LargeAreaSubRegion() {
    }

    /**
     * A null argument keeps the empty default list. Otherwise the given list is stored by
     * reference, so outside changes to it show here.
     */
    public LargeAreaSubRegion(List<WaylineLocationCoordinate3D> coordinates) {
        if (coordinates != null) {
            this.coordinates = coordinates;
        }

    }

    /**
     * If the "coordinates" key is missing or any element fails to parse with an exception, the
     * whole result is null rather than a partial region.
     */
    public static LargeAreaSubRegion fromJson(String json) {
        LargeAreaSubRegion ret = new LargeAreaSubRegion();
        try {
            JSONObject obj = new JSONObject(json);
            {
                JSONArray arr = obj.getJSONArray("coordinates");
                for (int i = 0; i < arr.length(); i++) {
                    WaylineLocationCoordinate3D element = WaylineLocationCoordinate3D.fromJson(arr.getString(i));
                    ret.coordinates.add(element);
                }
            }

        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    @Override
    public JSONObject toJson() {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            // A null list leaves out the "coordinates" key, and fromJson then returns null for
            // that output.
            if (this.coordinates != null) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < coordinates.size(); i++) {
                    arr.put(coordinates.get(i).toJson());
                }
                ret.put("coordinates", arr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int serializedLength() {
        int ret = 0;

        ret += ByteStreamHelper.arrayGetLength(coordinates);

        return ret;
    }

    @Override
    public int toBytes(byte[] bytes, int index) {
        int ret = 0;
        ret = ByteStreamHelper.arrayToBytes(bytes, coordinates, index);
        return ret;
    }

    @Override
    public byte[] toBytes() {
        // Exactly serializedLength bytes are allocated, so that count must match what
        // toBytes(byte[], int) writes from index 0.
        byte[] tags = new byte[this.serializedLength()];
        toBytes(tags, 0);
        return tags;
    }

    @Override
    public int fromBytes(byte[] bytes, int index) {
        int ret = 0;
        {
            // Replaces the list with the decoded one and returns the end index, so the caller
            // knows where the next field starts.
            ByteResult<List<WaylineLocationCoordinate3D>> byteResult = ByteStreamHelper.arrayFromBytes(bytes, index, WaylineLocationCoordinate3D.class);
            coordinates = byteResult.result;
            ret = byteResult.endIndex;
        }
        return ret;
    }

    public List<WaylineLocationCoordinate3D> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<WaylineLocationCoordinate3D> coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String toString() {
        return this.toJson() != null ? this.toJson().toString() : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LargeAreaSubRegion)) {
            return false;
        }
        LargeAreaSubRegion other = (LargeAreaSubRegion) obj;
        // List equality depends on order, so the same coordinates in another order make a
        // different region.
        return Objects.equals(this.coordinates, other.coordinates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.coordinates);
    }
}
