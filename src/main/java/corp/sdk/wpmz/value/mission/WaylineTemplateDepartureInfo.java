/*
 * Holds a wayline template's departure data, a list of 2D departure-point coordinates and a
 * height, and converts it to and from JSON and a flat byte layout. The byte layout has one fixed
 * order, the coordinate list and then the height, shared by serializedLength, both toBytes forms
 * and fromBytes, so all of them must change together. toBytes() sizes its buffer with
 * serializedLength before writing. fromBytes returns the end offset so that an enclosing value can
 * read its next field from there.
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
 * 航线模板出发信息
 */
public class WaylineTemplateDepartureInfo implements CorpValue,
        JNIProguardKeepTag,
        ByteStream {

    /**
     * 出发点坐标
     */
    List<WaylineDeparturePointCoordinate2D> localCoordinates;

    /**
     * 高度
     */
    Double height;

    public WaylineTemplateDepartureInfo() {
        localCoordinates = new ArrayList<>();
        height = 0.0;
    }

    /**
     * Fields start as an empty list and 0.0 and are replaced only by non-null arguments; a given
     * list is stored as passed, not copied, so later changes by the caller show here.
     */
    public WaylineTemplateDepartureInfo(List<WaylineDeparturePointCoordinate2D> localCoordinates,
                                        Double height) {
        this.localCoordinates = new ArrayList<>();
        this.height = 0.0;
        if (localCoordinates != null) {
            this.localCoordinates = localCoordinates;
        }
        if (height != null) {
            this.height = height;
        }
    }

    /**
     * Both keys are required: a missing key, a wrong type or a failed item parse throws inside the
     * try, and the method then returns null rather than a partly filled object. Each array item is
     * read as a string and passed to the coordinate's own fromJson.
     */
    public static WaylineTemplateDepartureInfo fromJson(String json) {
        try {
            WaylineTemplateDepartureInfo waylineTemplateDepartureInfo = new WaylineTemplateDepartureInfo();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray localCoordinatesJsonArray = jsonObject.getJSONArray("localCoordinates");
            for (int i = 0; i < localCoordinatesJsonArray.length(); i++) {
                String itemJson = localCoordinatesJsonArray.getString(i);
                waylineTemplateDepartureInfo.localCoordinates.add(WaylineDeparturePointCoordinate2D.fromJson(itemJson));
            }
            waylineTemplateDepartureInfo.height = jsonObject.getDouble("height");

            return waylineTemplateDepartureInfo;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (localCoordinates != null) {
                JSONArray localCoordinatesJsonArray = new JSONArray();
                for (int i = 0; i < localCoordinates.size(); i++) {
                    localCoordinatesJsonArray.put(localCoordinates.get(i).toJson());
                }
                jsonObject.put("localCoordinates", localCoordinatesJsonArray);
            }
            if (height != null) {
                jsonObject.put("height", height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int serializedLength() {
        // Must sum the same fields, in the same order, that toBytes(byte[], int) writes, because
        // toBytes() allocates exactly this many bytes.
        int offset = 0;
        offset += ByteStreamHelper.arrayGetLength(localCoordinates);
        offset += ByteStreamHelper.doubleGetLength(height);
        return offset;
    }

    @Override
    public int toBytes(byte[] bytes, int offset) {
        offset = ByteStreamHelper.arrayToBytes(bytes, localCoordinates, offset);
        offset = ByteStreamHelper.doubleToBytes(bytes, height, offset);
        return offset;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int fromBytes(byte[] bytes, int offset) {
        ByteResult byteResultlocalCoordinates = ByteStreamHelper.arrayFromBytes(bytes, offset, WaylineDeparturePointCoordinate2D.class);
        offset = byteResultlocalCoordinates.endIndex;
        this.localCoordinates = (List<WaylineDeparturePointCoordinate2D>) byteResultlocalCoordinates.result;

        ByteResult byteResultheight = ByteStreamHelper.doubleFromBytes(bytes, offset);
        offset = byteResultheight.endIndex;
        this.height = (Double) byteResultheight.result;

        return offset;
    }

    /**
     * 获取 出发点坐标
     */
    public List<WaylineDeparturePointCoordinate2D> getLocalCoordinates() {
        return this.localCoordinates;
    }

    /**
     * 设置 出发点坐标
     */
    public void setLocalCoordinates(List<WaylineDeparturePointCoordinate2D> localCoordinates) {
        this.localCoordinates = localCoordinates;
    }

    /**
     * 获取 高度
     */
    public Double getHeight() {
        return this.height;
    }

    /**
     * 设置 高度
     */
    public void setHeight(Double height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Returns an empty string only when toJson gives null; otherwise toJson is built twice.
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof WaylineTemplateDepartureInfo)) {
            return false;
        }

        WaylineTemplateDepartureInfo that = (WaylineTemplateDepartureInfo) o;
        return Objects.equals(localCoordinates, that.localCoordinates)
                && Objects.equals(height, that.height);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localCoordinates, height);
    }
}
