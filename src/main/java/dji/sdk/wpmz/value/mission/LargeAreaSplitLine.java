/*
 * Describes a split line as an ordered list of 3D coordinates and converts it to JSON and to a
 * packed byte form. Each point serializes itself: toJson nests the point's JSON, fromJson parses
 * each array element with the point's fromJson, and the byte methods pass the coordinate class to
 * the shared helper's list routines. serializedLength, toBytes and fromBytes all cover the one
 * list field, and toBytes() sizes its buffer from serializedLength.
 */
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

public class LargeAreaSplitLine implements DJIValue, JNIProguardKeepTag, ByteStream {

    List<WaylineLocationCoordinate3D> points = new ArrayList<>();

    public LargeAreaSplitLine(){

    }

    /**
     * Keeps the caller's list by reference; null leaves the empty list in place.
     */
    public LargeAreaSplitLine(List<WaylineLocationCoordinate3D> points) {
        if(null != points){
            this.points = points;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if(null != points) {
                JSONArray jsonArray = new JSONArray();
                // Points keep their order, so a line from A to B differs from one from B to A,
                // both in JSON and under equals.
                for (int i=0; i<points.size(); i++) {
                    jsonArray.put(points.get(i).toJson());
                }
                jsonObject.put("points", jsonArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Requires a "points" array. LargeAreaManualSplitParam.fromJson calls this for each nested
     * line, and any parse error here makes it return null instead of a partial line.
     */
    public static LargeAreaSplitLine fromJson(String json) {
        LargeAreaSplitLine instance = new LargeAreaSplitLine();
        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.getJSONArray("points");
            for (int i=0; i<jsonArray.length(); i++) {
                instance.points.add(WaylineLocationCoordinate3D.fromJson(jsonArray.getString(i)));
            }
        } catch (Exception ex) {
            instance = null;
        }
        return instance;
    }

    @Override
    public int serializedLength() {
        int length = 0;

        length += ByteStreamHelper.arrayGetLength(points);

        return length;
    }

    @Override
    public int toBytes(byte[] buffer, int start) {
        int position = start;

        position = ByteStreamHelper.arrayToBytes(buffer, points, position);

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
        int position = start;

        ByteResult pointsResult = ByteStreamHelper.arrayFromBytes(buffer, position, WaylineLocationCoordinate3D.class);
        // Replaces the current list with the one decoded from the buffer.
        points = (List<WaylineLocationCoordinate3D>) pointsResult.result;
        position = pointsResult.endIndex;

        return position;
    }

    public List<WaylineLocationCoordinate3D> getPoints() {
        return points;
    }

    public void setPoints(List<WaylineLocationCoordinate3D> points) {
        this.points = points;
    }

    @Override
    public String toString() {
      return null != toJson() ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof  LargeAreaSplitLine)) return false;
        LargeAreaSplitLine that = (LargeAreaSplitLine) o;
        return Objects.equals(points, that.points);
    }

    @Override
    public int hashCode() {
        return Objects.hash(points);
    }
}
