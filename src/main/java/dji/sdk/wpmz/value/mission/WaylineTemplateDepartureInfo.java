/*
 * Holds a wayline template's departure data: a list of planar departure coordinates and a height.
 * It converts to and from JSON under the keys localCoordinates and height. It also converts to and
 * from bytes through ByteStreamHelper, writing the coordinate array first and then the height.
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

public class WaylineTemplateDepartureInfo implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**
     * 起飞坐标，平面坐标
     */
    List<WaylineDeparturePointCoordinate2D> localCoordinates = new ArrayList<>();

    /**
     * 起飞高度
     */
    Double height = 0.0;

    public WaylineTemplateDepartureInfo() {
    }

    public WaylineTemplateDepartureInfo(List<WaylineDeparturePointCoordinate2D> localCoordinates,Double height){
        // A null argument leaves the field at its default, an empty list or 0.0, so a built
        // instance never starts with null fields.
        if(localCoordinates !=null){this.localCoordinates = localCoordinates;}
        if(height!=null){this.height = height;}
    }

    /**
     * Every key is required: a missing key, a wrong type or a malformed element throws inside the
     * try, and the method then returns null instead of a partly filled object.
     */
    public static WaylineTemplateDepartureInfo fromJson(String json) {
        WaylineTemplateDepartureInfo value = new WaylineTemplateDepartureInfo();
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray localCoordinatesarray = jobj.getJSONArray("localCoordinates");
            for (int i = 0; i < localCoordinatesarray.length(); ++i) {
                // Each array element is read as a string, parsed by the coordinate's own fromJson
                // and appended to the list the new instance already holds.
                value.localCoordinates.add(WaylineDeparturePointCoordinate2D.fromJson(localCoordinatesarray.getString(i)));
            }
            value.height = jobj.getDouble("height");
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        // Null fields are left out of the result rather than written as JSON null; a failure
        // midway prints the trace and returns the keys added so far.
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();
            if (localCoordinates != null) {
                JSONArray localCoordinatesarray = new JSONArray();
                for (int i = 0; i < localCoordinates.size(); ++i) {
                    localCoordinatesarray.put(localCoordinates.get(i).toJson());
                }
                jobj.put("localCoordinates", localCoordinatesarray);
            }
            if (height != null) {
                jobj.put("height", height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jobj;
    }


    @Override
    public int serializedLength() {
        // Must add up the same fields that toBytes writes, or the buffer allocated in toBytes()
        // would not match what is written.
        int total = 0;
        total = total + ByteStreamHelper.arrayGetLength(localCoordinates);
        total = total + ByteStreamHelper.doubleGetLength(height);
        return total;
    }

    @Override
    public int toBytes(byte[] array, int startIndex) {
        int total = startIndex;
        total = ByteStreamHelper.arrayToBytes(array, localCoordinates, total);
        total = ByteStreamHelper.doubleToBytes(array, height, total);
        return total;
    }


    @Override
    public byte[] toBytes() {
        byte[] array = new byte[serializedLength()];
        this.toBytes(array, 0);
        return array;
    }


    /**
     * Reads fields in the same order toBytes writes them, each helper returning where the next
     * field starts, and replaces the list rather than appending to it.
     */
    @Override
    public int fromBytes(byte[] array, int startIndex) {
        int total = startIndex;
        ByteResult<List<WaylineDeparturePointCoordinate2D>> l_localCoordinates = ByteStreamHelper.arrayFromBytes(array, total, WaylineDeparturePointCoordinate2D.class);
        this.localCoordinates = l_localCoordinates.result;
        total = l_localCoordinates.endIndex;
        ByteResult<Double> l_height = ByteStreamHelper.doubleFromBytes(array, total);
        this.height = l_height.result;
        total = l_height.endIndex;
        return total;
    }

    public List<WaylineDeparturePointCoordinate2D> getLocalCoordinates() {
        return localCoordinates;
    }

    public void setLocalCoordinates(List<WaylineDeparturePointCoordinate2D> localCoordinates) {
        this.localCoordinates = localCoordinates;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WaylineTemplateDepartureInfo)) {
            return false;
        }
        final WaylineTemplateDepartureInfo that = (WaylineTemplateDepartureInfo) o;
        // Equal only when both the coordinate lists, compared element by element in order, and the
        // heights match; hashCode uses the same two fields, so equal objects hash alike.
        return !(!Objects.equals(this.localCoordinates, that.localCoordinates) || !Objects
                .equals(this.height, that.height));
    }

    @Override
    public int hashCode() {
        return Objects.hash(localCoordinates, height);
    }

}
