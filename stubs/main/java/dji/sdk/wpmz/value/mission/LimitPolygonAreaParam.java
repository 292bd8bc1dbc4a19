// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitPolygonAreaParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    String uuid = "";
    String hash = "";
    List<WaylineLocationCoordinate3D> points = new ArrayList<>();

    public LimitPolygonAreaParam() {
    }

    public LimitPolygonAreaParam(String uuid, String hash, List<WaylineLocationCoordinate3D> points) {
        if (uuid != null) {
            this.uuid = uuid;
        }
        if (hash != null) {
            this.hash = hash;
        }
        if (points != null) {
            this.points = points;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static LimitPolygonAreaParam fromJson(String jsonString) {
        LimitPolygonAreaParam value = new LimitPolygonAreaParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.uuid = json.getString("uuid");
            value.hash = json.getString("hash");
            JSONArray pointsArray = json.getJSONArray("points");
            for (int i = 0; i < pointsArray.length(); i++) {
                value.points.add(WaylineLocationCoordinate3D.fromJson(pointsArray.getString(i)));
            }
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("hash", hash);
            JSONArray pointsArray = new JSONArray();
            for (WaylineLocationCoordinate3D item : points) {
                pointsArray.put(item.toJson());
            }
            json.put("points", pointsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.stringGetLength(uuid)
                + ByteStreamHelper.stringGetLength(hash)
                + ByteStreamHelper.arrayGetLength(points);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.stringToBytes(buffer, uuid, offset);
        offset = ByteStreamHelper.stringToBytes(buffer, hash, offset);
        offset = ByteStreamHelper.arrayToBytes(buffer, points, offset);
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
        ByteResult<String> uuidResult = ByteStreamHelper.stringFromBytes(buffer, offset);
        uuid = uuidResult.result;
        offset = uuidResult.endIndex;
        ByteResult<String> hashResult = ByteStreamHelper.stringFromBytes(buffer, offset);
        hash = hashResult.result;
        offset = hashResult.endIndex;
        ByteResult<List<WaylineLocationCoordinate3D>> pointsResult = ByteStreamHelper.arrayFromBytes(buffer, offset, WaylineLocationCoordinate3D.class);
        points = pointsResult.result;
        offset = pointsResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LimitPolygonAreaParam)) return false;
        LimitPolygonAreaParam that = (LimitPolygonAreaParam) o;
        return Objects.equals(uuid, that.uuid) && Objects.equals(hash, that.hash) && Objects.equals(points, that.points);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, hash, points);
    }
}
