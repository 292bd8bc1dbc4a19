/*
 * Describes a circular area by an identifier string, a hash string, a 3D center point and a
 * radius, and converts it to JSON and to a packed byte form. The byte methods share a fixed field
 * order of uuid, hash, center, radius: serializedLength adds each size, toBytes writes the fields
 * in that order, and fromBytes reads them back the same way. Any new field must be added at the
 * same place in all three. The center goes through the helper's generic routines, which are given
 * the coordinate class.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class LimitCircleAreaParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    String uuid = "";
    String hash = "";
    //圆心
    WaylineLocationCoordinate3D center;
    //半径
    Double radius = 0.0;

    public LimitCircleAreaParam(){

    }

    /**
     * Null arguments leave the defaults in place: center stays null unless one is given, uuid and
     * hash stay empty strings, and radius stays 0.0.
     */
    public LimitCircleAreaParam(String uuid,
                                String hash,
                                WaylineLocationCoordinate3D center,
                                Double radius) {
        if(null != uuid){
            this.uuid = uuid;
        }
        if(null != hash){
            this.hash = hash;
        }
        if(null != center){
            this.center = center;
        }
        if(null != radius){
            this.radius = radius;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if(null != uuid) {
                jsonObject.put("uuid", uuid);
            }
            if(null != hash) {
                jsonObject.put("hash", hash);
            }
            // Skipped while center is null, so a default instance serializes only uuid, hash and
            // radius.
            if(null != center) {
                jsonObject.put("center", center.toJson());
            }
            if(null != radius) {
                jsonObject.put("radius", radius);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * All four keys are required, and center must be a JSON object; it is turned back into text
     * and parsed by the coordinate's own fromJson. A missing key or a wrong type throws, and the
     * method returns null rather than a partly filled instance.
     */
    public static LimitCircleAreaParam fromJson(String json) {
        LimitCircleAreaParam instance = new LimitCircleAreaParam();
        try {
            JSONObject jsonObject = new JSONObject(json);
            instance.uuid = jsonObject.getString("uuid");
            instance.hash = jsonObject.getString("hash");
            instance.center = WaylineLocationCoordinate3D.fromJson(jsonObject.getJSONObject("center").toString());
            instance.radius = jsonObject.getDouble("radius");
        } catch (Exception ex) {
            instance = null;
        }
        return instance;
    }

    @Override
    public int serializedLength() {
        int length = 0;

        length += ByteStreamHelper.stringGetLength(uuid);
        length += ByteStreamHelper.stringGetLength(hash);
        // The center is sized through the helper's generic routine with the coordinate class, the
        // same pairing that toBytes and fromBytes use for this field.
        length += ByteStreamHelper.getLength(center, WaylineLocationCoordinate3D.class);
        length += ByteStreamHelper.doubleGetLength(radius);

        return length;
    }

    @Override
    public int toBytes(byte[] buffer, int start) {
        int position = start;

        position = ByteStreamHelper.stringToBytes(buffer, uuid, position);
        position = ByteStreamHelper.stringToBytes(buffer, hash, position);
        position = ByteStreamHelper.toBytes(buffer, center, position, WaylineLocationCoordinate3D.class);
        position = ByteStreamHelper.doubleToBytes(buffer, radius, position);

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

        ByteResult uuidResult = ByteStreamHelper.stringFromBytes(buffer, position);
        uuid = (String) uuidResult.result;
        position = uuidResult.endIndex;

        ByteResult hashResult = ByteStreamHelper.stringFromBytes(buffer, position);
        hash = (String) hashResult.result;
        position = hashResult.endIndex;

        // The helper rebuilds the center from the class passed in, and the cast relies on it
        // returning that type.
        ByteResult centerResult = ByteStreamHelper.fromBytes(buffer, position, WaylineLocationCoordinate3D.class);
        center = (WaylineLocationCoordinate3D) centerResult.result;
        position = centerResult.endIndex;

        ByteResult radiusResult = ByteStreamHelper.doubleFromBytes(buffer, position);
        // Radius is read last, so its endIndex is the end of the whole record and is the value
        // this method returns.
        radius = (Double) radiusResult.result;
        position = radiusResult.endIndex;

        return position;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public WaylineLocationCoordinate3D getCenter() {
        return center;
    }

    public void setCenter(WaylineLocationCoordinate3D center) {
        this.center = center;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    @Override
    public String toString() {
        return null != toJson() ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LimitCircleAreaParam)) return false;
        LimitCircleAreaParam that = (LimitCircleAreaParam) o;
        // All four fields must match. Center is compared with the coordinate type's own equals and
        // radius with Double.equals, so radii of 0.0 and -0.0 count as different.
        return Objects.equals(uuid, that.uuid)
                && Objects.equals(hash, that.hash)
                && Objects.equals(center, that.center)
                && Objects.equals(radius, that.radius);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(uuid, hash,
                center, radius);
    }
}
