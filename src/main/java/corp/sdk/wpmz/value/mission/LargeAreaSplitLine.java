/*
 * Stores one cut line as an ordered list of WaylineLocationCoordinate3D points and converts it to
 * and from JSON and a binary layout. JSON maps the list to a "points" array, and each point uses
 * its own fromJson and toJson. The binary path sizes the buffer with serializedLength, writes with
 * toBytes and reads with fromBytes, each passing the list to ByteStreamHelper's array routines.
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
 * 割点，定义任意折线
 */
public class LargeAreaSplitLine implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * The constructors keep this non-null, while the setter accepts null.
     */
    List<WaylineLocationCoordinate3D> points = new ArrayList<>();

    public LargeAreaSplitLine() {
    }

    /**
     * A null argument keeps the empty default. Otherwise the caller's list is kept by reference.
     */
    public LargeAreaSplitLine(List<WaylineLocationCoordinate3D> points) {
        if (points != null) {
            this.points = points;
        }

    }

    /**
     * A missing "points" key, or any other exception while parsing, returns null instead of a
     * partial line.
     */
    public static LargeAreaSplitLine fromJson(String json) {
        LargeAreaSplitLine ret = new LargeAreaSplitLine();
        try {
            JSONObject obj = new JSONObject(json);
            {
                JSONArray arr = obj.getJSONArray("points");
                for (int i = 0; i < arr.length(); i++) {
                    WaylineLocationCoordinate3D element = WaylineLocationCoordinate3D.fromJson(arr.getString(i));
                    ret.points.add(element);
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
            // A null list omits the "points" key, which fromJson then needs in order to succeed.
            if (this.points != null) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < points.size(); i++) {
                    arr.put(points.get(i).toJson());
                }
                ret.put("points", arr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int serializedLength() {
        int ret = 0;

        ret += ByteStreamHelper.arrayGetLength(points);

        return ret;
    }

    @Override
    public int toBytes(byte[] bytes, int index) {
        int ret = 0;
        ret = ByteStreamHelper.arrayToBytes(bytes, points, index);
        return ret;
    }

    @Override
    public byte[] toBytes() {
        // Sized by serializedLength and filled from index 0, so the two methods must agree on the
        // byte count.
        byte[] tags = new byte[this.serializedLength()];
        toBytes(tags, 0);
        return tags;
    }

    @Override
    public int fromBytes(byte[] bytes, int index) {
        int ret = 0;
        {
            // Overwrites the list and returns the end index, letting a caller continue reading
            // after this value.
            ByteResult<List<WaylineLocationCoordinate3D>> byteResult = ByteStreamHelper.arrayFromBytes(bytes, index, WaylineLocationCoordinate3D.class);
            points = byteResult.result;
            ret = byteResult.endIndex;
        }
        return ret;
    }

    public List<WaylineLocationCoordinate3D> getPoints() {
        return points;
    }

    public void setPoints(List<WaylineLocationCoordinate3D> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return this.toJson() != null ? this.toJson().toString() : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LargeAreaSplitLine)) {
            return false;
        }
        LargeAreaSplitLine other = (LargeAreaSplitLine) obj;
        // Order matters, so the same points in reverse order give a different line.
        return Objects.equals(this.points, other.points);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.points);
    }
}
