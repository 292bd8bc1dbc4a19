// Stand-in: a mission value of the maker's WPMZ SDK (not served), written from this project's callers.
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineLocationCoordinate3D implements DJIValue, JNIProguardKeepTag, ByteStream {

    Double latitude = 0.0;
    Double longitude = 0.0;
    Double altitude = 0.0;

    public WaylineLocationCoordinate3D() {
    }

    public WaylineLocationCoordinate3D(Double latitude, Double longitude, Double altitude) {
        if (latitude != null) {
            this.latitude = latitude;
        }
        if (longitude != null) {
            this.longitude = longitude;
        }
        if (altitude != null) {
            this.altitude = altitude;
        }
    }

    /** Null when a key is missing or of the wrong kind. */
    public static WaylineLocationCoordinate3D fromJson(String jsonString) {
        WaylineLocationCoordinate3D value = new WaylineLocationCoordinate3D();
        try {
            JSONObject json = new JSONObject(jsonString);
            value.latitude = json.getDouble("latitude");
            value.longitude = json.getDouble("longitude");
            value.altitude = json.getDouble("altitude");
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
            json.put("altitude", altitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int serializedLength() {
        return ByteStreamHelper.doubleGetLength(latitude)
                + ByteStreamHelper.doubleGetLength(longitude)
                + ByteStreamHelper.doubleGetLength(altitude);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        offset = ByteStreamHelper.doubleToBytes(buffer, latitude, offset);
        offset = ByteStreamHelper.doubleToBytes(buffer, longitude, offset);
        offset = ByteStreamHelper.doubleToBytes(buffer, altitude, offset);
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
        ByteResult<Double> altitudeResult = ByteStreamHelper.doubleFromBytes(buffer, offset);
        altitude = altitudeResult.result;
        offset = altitudeResult.endIndex;
        return offset;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaylineLocationCoordinate3D)) return false;
        WaylineLocationCoordinate3D that = (WaylineLocationCoordinate3D) o;
        return Objects.equals(latitude, that.latitude) && Objects.equals(longitude, that.longitude) && Objects.equals(altitude, that.altitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude, altitude);
    }
}
