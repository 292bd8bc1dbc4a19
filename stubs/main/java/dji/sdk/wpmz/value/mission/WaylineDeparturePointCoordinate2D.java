// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineDeparturePointCoordinate2D implements DJIValue, JNIProguardKeepTag, ByteStream {

    Double latitude = 0.0;
    Double longitude = 0.0;

    public WaylineDeparturePointCoordinate2D() {
    }

    public WaylineDeparturePointCoordinate2D(Double latitude, Double longitude) {
        if (latitude != null) {
            this.latitude = latitude;
        }
        if (longitude != null) {
            this.longitude = longitude;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static WaylineDeparturePointCoordinate2D fromJson(String jsonString) {
        WaylineDeparturePointCoordinate2D value = new WaylineDeparturePointCoordinate2D();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.latitude = json.getDouble("latitude");
            value.longitude = json.getDouble("longitude");
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.doubleGetLength(latitude)
                + ByteStreamHelper.doubleGetLength(longitude);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.doubleToBytes(buffer, latitude, offset);
        offset = ByteStreamHelper.doubleToBytes(buffer, longitude, offset);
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
        ByteResult<Double> latitudeResult = ByteStreamHelper.doubleFromBytes(buffer, offset);
        latitude = latitudeResult.result;
        offset = latitudeResult.endIndex;
        ByteResult<Double> longitudeResult = ByteStreamHelper.doubleFromBytes(buffer, offset);
        longitude = longitudeResult.result;
        offset = longitudeResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaylineDeparturePointCoordinate2D)) return false;
        WaylineDeparturePointCoordinate2D that = (WaylineDeparturePointCoordinate2D) o;
        return Objects.equals(latitude, that.latitude) && Objects.equals(longitude, that.longitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }
}
