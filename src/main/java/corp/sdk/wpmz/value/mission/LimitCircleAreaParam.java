/*
 * Describes one circular area by an id string, a hash string, a center coordinate and a radius,
 * and converts it to and from JSON and a binary layout. The binary form writes the four fields
 * back to back in the order uuid, hash, center, radius. serializedLength adds up their sizes,
 * toBytes passes each returned index on as the start of the next field, and fromBytes reads them
 * in that same order. A change to one of these three methods must be made in the others too.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

/**
 * 每个圆形区域
 */
public class LimitCircleAreaParam implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * 唯一ID
     */
    String uuid = "";
    /**
     * Empty by default. The constructor leaves it that way when given null.
     */
    String hash = "";
    /**
     * 圆心位置坐标
     */
    WaylineLocationCoordinate3D center;
    /**
     * 半径
     */
    Double radius = 0.0;

    public LimitCircleAreaParam() {
    }

    /**
     * Each null argument keeps its field's default: empty strings, a null center and a radius of
     * 0.0.
     */
    public LimitCircleAreaParam(String uuid, String hash, WaylineLocationCoordinate3D center, Double radius) {
        if (uuid != null) {
            this.uuid = uuid;
        }

        if (hash != null) {
            this.hash = hash;
        }

        if (center != null) {
            this.center = center;
        }

        if (radius != null) {
            this.radius = radius;
        }

    }

    /**
     * All four keys are required. A missing one, a radius that cannot be read as a number, or a
     * center that is not a JSON object makes the result null. The center is handed to
     * WaylineLocationCoordinate3D.fromJson as the nested object's text.
     */
    public static LimitCircleAreaParam fromJson(String json) {
        LimitCircleAreaParam ret = new LimitCircleAreaParam();
        try {
            JSONObject obj = new JSONObject(json);
            ret.uuid = (obj.getString("uuid"));
            ret.hash = (obj.getString("hash"));
            ret.center = WaylineLocationCoordinate3D.fromJson(obj.getJSONObject("center").toString());
            ret.radius = (obj.getDouble("radius"));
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
            // Null fields are left out, so fromJson can read the result back only when all four
            // are set.
            if (this.uuid != null) {
                ret.put("uuid", this.uuid);
            }
            if (this.hash != null) {
                ret.put("hash", this.hash);
            }
            if (this.center != null) {
                ret.put("center", this.center.toJson());
            }
            if (this.radius != null) {
                ret.put("radius", this.radius);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int serializedLength() {
        int ret = 0;

        // toBytes() allocates exactly this many bytes, so this sum must stay in step with toBytes.
        ret += ByteStreamHelper.stringGetLength(uuid);
        ret += ByteStreamHelper.stringGetLength(hash);
        ret += ByteStreamHelper.getLength(center, WaylineLocationCoordinate3D.class);
        ret += ByteStreamHelper.doubleGetLength(radius);

        return ret;
    }

    @Override
    public int toBytes(byte[] bytes, int index) {
        int ret = 0;
        // Each helper returns the index just past what it wrote, and that becomes the start of the
        // next field. The final value is where a following object may begin.
        ret = ByteStreamHelper.stringToBytes(bytes, uuid, index);
        ret = ByteStreamHelper.stringToBytes(bytes, hash, ret);
        ret = ByteStreamHelper.toBytes(bytes, center, ret, WaylineLocationCoordinate3D.class);
        ret = ByteStreamHelper.doubleToBytes(bytes, radius, ret);
        return ret;
    }

    @Override
    public byte[] toBytes() {
        byte[] tags = new byte[this.serializedLength()];
        toBytes(tags, 0);
        return tags;
    }

    @Override
    public int fromBytes(byte[] bytes, int index) {
        int ret = 0;
        {
            // Starts at the given index, and each later block starts where the previous one ended.
            ByteResult<String> byteResult = ByteStreamHelper.stringFromBytes(bytes, index);
            uuid = byteResult.result;
            ret = byteResult.endIndex;
        }
        {
            ByteResult<String> byteResult = ByteStreamHelper.stringFromBytes(bytes, ret);
            hash = byteResult.result;
            ret = byteResult.endIndex;
        }
        {
            ByteResult<WaylineLocationCoordinate3D> byteResult = ByteStreamHelper.fromBytes(bytes, ret, WaylineLocationCoordinate3D.class);
            center = byteResult.result;
            ret = byteResult.endIndex;
        }
        {
            ByteResult<Double> byteResult = ByteStreamHelper.doubleFromBytes(bytes, ret);
            radius = byteResult.result;
            ret = byteResult.endIndex;
        }
        return ret;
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
        // Gives an empty string when toJson returns null.
        return this.toJson() != null ? this.toJson().toString() : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LimitCircleAreaParam)) {
            return false;
        }
        LimitCircleAreaParam other = (LimitCircleAreaParam) obj;
        // Objects.equals treats two nulls as equal. Radius is compared with Double.equals, so 0.0
        // and -0.0 count as different and NaN equals NaN.
        return Objects.equals(this.uuid, other.uuid)
                && Objects.equals(this.hash, other.hash)
                && Objects.equals(this.center, other.center)
                && Objects.equals(this.radius, other.radius);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike.
        return Objects.hash(this.uuid, this.hash, this.center, this.radius);
    }
}
