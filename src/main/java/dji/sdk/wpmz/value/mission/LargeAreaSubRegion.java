/*
 * Represents a sub-region as an ordered list of 3D coordinates and converts it to JSON and to a
 * packed byte form. It has the same structure as the split line type, with the list under
 * "coordinates": each coordinate serializes itself in JSON, and the byte methods pass the
 * coordinate class to the shared helper so it can size, write and rebuild each element. toBytes()
 * allocates serializedLength bytes and fills them from index 0, so sizing and writing must stay in
 * step.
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

public class LargeAreaSubRegion implements DJIValue, JNIProguardKeepTag, ByteStream {

    List<WaylineLocationCoordinate3D> coordinates = new ArrayList<>();

    public LargeAreaSubRegion(){

    }

    /**
     * The list is kept by reference; null keeps the empty default list.
     */
    public LargeAreaSubRegion(List<WaylineLocationCoordinate3D> coordinates) {
        if(null != coordinates){
            this.coordinates = coordinates;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Skipped when a setter has set the list to null, and the output is then an empty
            // object.
            if(null != coordinates) {
                JSONArray jsonArray = new JSONArray();
                for (int i=0; i<coordinates.size(); i++) {
                    jsonArray.put(coordinates.get(i).toJson());
                }
                jsonObject.put("coordinates", jsonArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The "coordinates" key must exist. Bad JSON, a missing key or an element that fails to parse
     * throws inside the try and gives null.
     */
    public static LargeAreaSubRegion fromJson(String json) {
        LargeAreaSubRegion instance = new LargeAreaSubRegion();
        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.getJSONArray("coordinates");
            for (int i=0; i<jsonArray.length(); i++) {
                instance.coordinates.add(WaylineLocationCoordinate3D.fromJson(jsonArray.getString(i)));
            }
        } catch (Exception ex) {
            instance = null;
        }
        return instance;
    }

    @Override
    public int serializedLength() {
        int length = 0;

        length += ByteStreamHelper.arrayGetLength(coordinates);

        return length;
    }

    @Override
    public int toBytes(byte[] buffer, int start) {
        int position = start;

        position = ByteStreamHelper.arrayToBytes(buffer, coordinates, position);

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

        // Reads one list starting at position and returns where it ended, so a caller that embeds
        // this region can continue decoding from there.
        ByteResult coordinatesResult = ByteStreamHelper.arrayFromBytes(buffer, position, WaylineLocationCoordinate3D.class);
        coordinates = (List<WaylineLocationCoordinate3D>) coordinatesResult.result;
        position = coordinatesResult.endIndex;

        return position;
    }

    public List<WaylineLocationCoordinate3D> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<WaylineLocationCoordinate3D> coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String toString() {
      return null != toJson() ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof  LargeAreaSubRegion)) return false;
        LargeAreaSubRegion that = (LargeAreaSubRegion) o;
        // Regions are equal when their coordinate lists match element by element, in order.
        return Objects.equals(coordinates, that.coordinates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinates);
    }
}
