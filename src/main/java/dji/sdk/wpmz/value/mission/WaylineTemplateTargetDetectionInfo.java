/*
 * Holds the settings of a wayline target-detection template and converts them to and from JSON and
 * a packed byte form. The settings are a direction, a margin, camera-angle and overlap settings,
 * target coordinates, two heights, action and recording switches, action info, and circular and
 * polygonal limit areas. fromJson and toJson map one JSON key per field and nest each member
 * type's own JSON. serializedLength, toBytes and fromBytes walk the same thirteen fields in one
 * fixed order through ByteStreamHelper, each step starting where the last ended, so that order
 * alone defines the byte layout. equals and hashCode cover all thirteen fields.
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

/**
 * Instances are mutable and unsynchronised: the scalar fields start at zero or false, the three
 * lists start empty, and the three nested objects start null until set.
 */
public class WaylineTemplateTargetDetectionInfo implements DJIValue, JNIProguardKeepTag, ByteStream {
    /**
     *方向
     */
    Integer direction = 0;
    /**
     *围栏扩展距离
     */
    Double margin = 0.0;
    /**
     *相机是否俯仰控制
     */
    Boolean isCameraAngleParamSet = false;
    /**
     *相机角度控制信息
     */
     WaylineMappingCameraAngleParam cameraAngleParam;
    /**
     *智能识别重叠率
     */
     WaylineOverlap overlap;
    /**
     *靶标点信息列表
     */
     List<WaylineLocationCoordinate3D> coordinates = new ArrayList<>();
    /**
     *靶标点椭球高
     */
    Double ellipsoidHeight = 0.0;
    /**
     *靶标点高度
     */
    Double height = 0.0;
    /**
     *目标识别联动，默认关闭
     */
    Boolean targetDetectionActionEnable = false;
    /**
     * 是否录制，默认关闭
     */
    Boolean recordEnable = false;
    /**
     *action联动信息
     */
     WaylineActionInfo actionInfo;
    /**
     * 圆形限定区域参数
     */
    List<LimitCircleAreaParam> circleLimitAreas = new ArrayList<>();
    /**
     *多边形限定区域参数
     */
    List<LimitPolygonAreaParam> polygonLimitAreas = new ArrayList<>();

    /**
     * Leaves every field at its declared default, which is also the starting state that fromJson
     * fills in.
     */
    public WaylineTemplateTargetDetectionInfo() {
    }

    /**
     *
     * @param direction   方向
     * @param margin   围栏扩展距离
     * @param isCameraAngleParamSet   相机是否俯仰控制
     * @param cameraAngleParam   相机角度控制信息
     * @param overlap   智能识别重叠率
     * @param coordinates   靶标点信息列表
     * @param ellipsoidHeight   靶标点椭球高
     * @param height   靶标点高度
     * @param targetDetectionActionEnable   目标识别联动，默认关闭
     * @param recordEnable   是否录制目标识别，默认关闭
     * @param actionInfo   action联动信息
     * @param circleLimitAreas 圆形限定区域参数
     * @param polygonLimitAreas 多边形限定区域参数
     */
    public WaylineTemplateTargetDetectionInfo(Integer direction, Double margin, Boolean isCameraAngleParamSet, WaylineMappingCameraAngleParam cameraAngleParam, WaylineOverlap overlap, List<WaylineLocationCoordinate3D> coordinates, Double ellipsoidHeight, Double height, Boolean targetDetectionActionEnable, Boolean recordEnable, WaylineActionInfo actionInfo,List<LimitCircleAreaParam> circleLimitAreas,List<LimitPolygonAreaParam> polygonLimitAreas) {
        // Each argument is taken only when non-null, so passing null keeps the declared default;
        // for example a null margin leaves 0.0 and a null coordinates list leaves the empty list.
        if (direction != null) {
            this.direction = direction;
        }
        if (margin != null) {
            this.margin = margin;
        }
        if (isCameraAngleParamSet != null) {
            this.isCameraAngleParamSet = isCameraAngleParamSet;
        }
        if (cameraAngleParam != null) {
            this.cameraAngleParam = cameraAngleParam;
        }
        if (overlap != null) {
            this.overlap = overlap;
        }
        // A non-null list is stored as given, not copied, so later changes the caller makes to it
        // show up in this object.
        if (coordinates != null) {
            this.coordinates = coordinates;
        }
        if (ellipsoidHeight != null) {
            this.ellipsoidHeight = ellipsoidHeight;
        }
        if (height != null) {
            this.height = height;
        }
        if (targetDetectionActionEnable != null) {
            this.targetDetectionActionEnable = targetDetectionActionEnable;
        }
        if (recordEnable != null) {
            this.recordEnable = recordEnable;
        }
        if (actionInfo != null) {
            this.actionInfo = actionInfo;
        }
        if (circleLimitAreas != null) {
            this.circleLimitAreas = circleLimitAreas;
        }
        if (polygonLimitAreas != null) {
            this.polygonLimitAreas = polygonLimitAreas;
        }
    }

    /**
     * Parses a JSON string into a new instance, or returns null when the string is not valid JSON
     * or lacks any of the thirteen keys, since every getter used here throws on a missing key and
     * the catch turns that into null.
     */
    public static WaylineTemplateTargetDetectionInfo fromJson(String jsonStr) {
        WaylineTemplateTargetDetectionInfo temp = new WaylineTemplateTargetDetectionInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getInt accepts a number or a numeric string, and a fractional value such as 12.7 is
            // cut to 12.
            temp.direction = jsonObject.getInt("direction");
            // getDouble also accepts an integer or a numeric string, so "margin":5 parses as 5.0.
            temp.margin = jsonObject.getDouble("margin");
            // getBoolean accepts a boolean or the strings "true" and "false" in any letter case;
            // anything else throws and the whole parse yields null.
            temp.isCameraAngleParamSet = jsonObject.getBoolean("isCameraAngleParamSet");
            // Nested objects are passed on as text to the member type's own fromJson, and whatever
            // that call returns is stored as is.
            temp.cameraAngleParam = WaylineMappingCameraAngleParam.fromJson(jsonObject.getJSONObject("cameraAngleParam").toString());
            temp.overlap = WaylineOverlap.fromJson(jsonObject.getJSONObject("overlap").toString());
            // Elements are appended to the list created with temp, so the result keeps the JSON
            // array order, and an empty array leaves an empty list.
            JSONArray coordinatesJSONArray = jsonObject.getJSONArray("coordinates");
            for (int i = 0; i < coordinatesJSONArray.length(); i++) {
                WaylineLocationCoordinate3D waylineLocationCoordinate3D = WaylineLocationCoordinate3D.fromJson(coordinatesJSONArray.getString(i));
                temp.coordinates.add(waylineLocationCoordinate3D);
            }

            temp.ellipsoidHeight = jsonObject.getDouble("ellipsoidHeight");
            temp.height = jsonObject.getDouble("height");
            temp.targetDetectionActionEnable = jsonObject.getBoolean("targetDetectionActionEnable");
            temp.recordEnable = jsonObject.getBoolean("recordEnable");
            temp.actionInfo = WaylineActionInfo.fromJson(jsonObject.getJSONObject("actionInfo").toString());
            // The two limit-area arrays are required like the coordinates array: an absent key
            // throws, while an empty array gives an empty list.
            JSONArray circleLimitAreasJSONArray = jsonObject.getJSONArray("circleLimitAreas");
            for (int i = 0; i < circleLimitAreasJSONArray.length(); i++) {
                LimitCircleAreaParam limitCircleAreaParam = LimitCircleAreaParam.fromJson(circleLimitAreasJSONArray.getString(i));
                temp.circleLimitAreas.add(limitCircleAreaParam);
            }

            JSONArray polygonLimitAreasJSONArray = jsonObject.getJSONArray("polygonLimitAreas");
            for (int i = 0; i < polygonLimitAreasJSONArray.length(); i++) {
                LimitPolygonAreaParam limitPolygonAreaParam = LimitPolygonAreaParam.fromJson(polygonLimitAreasJSONArray.getString(i));
                temp.polygonLimitAreas.add(limitPolygonAreaParam);
            }

        } catch (Exception e) {
            // Any failure discards the partly filled object rather than returning it, so callers
            // get either a full parse or null.
            temp = null;
        }
        return temp;
    }

    @Override
    public JSONObject toJson() {
        // Builds a JSONObject with one key per non-null field; null fields are left out, not
        // written as JSON null.
        JSONObject result = null;
        try {
            // Created before any put so that the catch below returns whatever was put before a
            // failure rather than null.
            result = new JSONObject();
            if (this.direction != null) {
                result.put("direction", this.direction);
            }
            if (this.margin != null) {
                result.put("margin", this.margin);
            }
            if (this.isCameraAngleParamSet != null) {
                result.put("isCameraAngleParamSet", this.isCameraAngleParamSet);
            }
            if (this.cameraAngleParam != null) {
                result.put("cameraAngleParam", this.cameraAngleParam.toJson());
            }
            if (this.overlap != null) {
                result.put("overlap", this.overlap.toJson());
            }
            // Lists become JSON arrays of each element's own toJson output, in list order; an
            // empty list still writes an empty array, while a null list writes no key.
            if (this.coordinates != null) {
                JSONArray coordinatesJSONArray = new JSONArray();
                for (int i = 0; i < this.coordinates.size(); i++) {
                    coordinatesJSONArray.put(this.coordinates.get(i).toJson());
                }
                result.put("coordinates",coordinatesJSONArray);
            }
            if (this.ellipsoidHeight != null) {
                result.put("ellipsoidHeight", this.ellipsoidHeight);
            }
            if (this.height != null) {
                result.put("height", this.height);
            }
            if (this.targetDetectionActionEnable != null) {
                result.put("targetDetectionActionEnable", this.targetDetectionActionEnable);
            }
            if (this.recordEnable != null) {
                result.put("recordEnable", this.recordEnable);
            }
            if (this.actionInfo != null) {
                result.put("actionInfo", this.actionInfo.toJson());
            }

            if (this.circleLimitAreas != null) {
                JSONArray circleLimitAreasJSONArray = new JSONArray();
                for (int i = 0; i < this.circleLimitAreas.size(); i++) {
                    circleLimitAreasJSONArray.put(this.circleLimitAreas.get(i).toJson());
                }
                result.put("circleLimitAreas",circleLimitAreasJSONArray);
            }

            if (this.polygonLimitAreas != null) {
                JSONArray polygonLimitAreasJSONArray = new JSONArray();
                for (int i = 0; i < this.polygonLimitAreas.size(); i++) {
                    polygonLimitAreasJSONArray.put(this.polygonLimitAreas.get(i).toJson());
                }
                result.put("polygonLimitAreas",polygonLimitAreasJSONArray);
            }
        } catch (Exception e) {
            // An exception from put is printed and the object built so far is returned, holding
            // only the keys written before the failure.
            e.printStackTrace();
        }
        // Because fromJson needs all thirteen keys, only output from an object whose fields are
        // all non-null can be read back by fromJson.
        return result;
    }

    @Override
    public int serializedLength() {
        // Sums the encoded size of each field in the same order toBytes writes them; toBytes()
        // sizes its buffer from this total, so a field added to toBytes and fromBytes must be
        // added here too or the buffer will be too short.
        return ByteStreamHelper.integerGetLength(this.direction)
                + ByteStreamHelper.doubleGetLength(this.margin)
                + ByteStreamHelper.booleanGetLength(this.isCameraAngleParamSet)
                + ByteStreamHelper.getLength(this.cameraAngleParam,WaylineMappingCameraAngleParam.class)
                + ByteStreamHelper.getLength(this.overlap,WaylineOverlap.class)
                + ByteStreamHelper.arrayGetLength(this.coordinates)
                + ByteStreamHelper.doubleGetLength(this.ellipsoidHeight)
                + ByteStreamHelper.doubleGetLength(this.height)
                + ByteStreamHelper.booleanGetLength(this.targetDetectionActionEnable)
                + ByteStreamHelper.booleanGetLength(this.recordEnable)
                + ByteStreamHelper.getLength(this.actionInfo,WaylineActionInfo.class)
                + ByteStreamHelper.arrayGetLength(this.circleLimitAreas)
                + ByteStreamHelper.arrayGetLength(this.polygonLimitAreas);
    }

    @Override
    public int toBytes(byte[] buffer, int offset) {
        // Writes the fields in the fixed order fromBytes reads them, each helper returning the
        // offset just past what it wrote; reordering any step here without the same change in
        // fromBytes and serializedLength misaligns every later field.
        int nextOffset = ByteStreamHelper.integerToBytes(buffer, this.direction, offset);
        nextOffset = ByteStreamHelper.doubleToBytes(buffer, this.margin, nextOffset);
        nextOffset = ByteStreamHelper.booleanToBytes(buffer, this.isCameraAngleParamSet, nextOffset);
        nextOffset = ByteStreamHelper.toBytes(buffer, this.cameraAngleParam, nextOffset,WaylineMappingCameraAngleParam.class);
        nextOffset = ByteStreamHelper.toBytes(buffer, this.overlap, nextOffset,WaylineOverlap.class);
        nextOffset = ByteStreamHelper.arrayToBytes(buffer,this.coordinates,nextOffset);
        nextOffset = ByteStreamHelper.doubleToBytes(buffer, this.ellipsoidHeight, nextOffset);
        nextOffset = ByteStreamHelper.doubleToBytes(buffer, this.height, nextOffset);
        nextOffset = ByteStreamHelper.booleanToBytes(buffer, this.targetDetectionActionEnable, nextOffset);
        nextOffset = ByteStreamHelper.booleanToBytes(buffer, this.recordEnable, nextOffset);
        nextOffset = ByteStreamHelper.toBytes(buffer, this.actionInfo, nextOffset,WaylineActionInfo.class);
        nextOffset = ByteStreamHelper.arrayToBytes(buffer,this.circleLimitAreas,nextOffset);
        nextOffset = ByteStreamHelper.arrayToBytes(buffer,this.polygonLimitAreas,nextOffset);
        // Returns the offset after the last field, so a caller embedding this value can write the
        // next one there; for a buffer started at 0 this equals serializedLength() when the two
        // agree.
        return nextOffset;
    }

    @Override
    public byte[] toBytes() {
        // Allocates exactly serializedLength() bytes and fills them from offset 0; the end offset
        // from toBytes(buffer, 0) is not needed because the buffer size already fixes it.
        byte[] buffer = new byte[this.serializedLength()];
        toBytes(buffer, 0);
        return buffer;
    }

    @Override
    public int fromBytes(byte[] buffer, int offset) {

        // Reads the fields back in the order toBytes wrote them, overwriting this object's fields;
        // each ByteResult carries the decoded value in result and the offset after it in endIndex.
        ByteResult integerByteResult = ByteStreamHelper.integerFromBytes(buffer, offset);
        this.direction = (Integer) integerByteResult.result;

        // Each read starts at the endIndex of the previous one; reading from a fixed offset
        // instead would decode bytes that belong to an earlier field.
        ByteResult doubleByteResult = ByteStreamHelper.doubleFromBytes(buffer, integerByteResult.endIndex);
        this.margin = (Double) doubleByteResult.result;

        ByteResult booleanByteResult = ByteStreamHelper.booleanFromBytes(buffer, doubleByteResult.endIndex);
        this.isCameraAngleParamSet = (Boolean) booleanByteResult.result;

        // Nested objects are decoded by ByteStreamHelper.fromBytes given the target class, and the
        // result is cast back to that class.
        ByteResult cameraAngleParamByteResult = ByteStreamHelper.fromBytes(buffer, booleanByteResult.endIndex, WaylineMappingCameraAngleParam.class);
        this.cameraAngleParam = (WaylineMappingCameraAngleParam) cameraAngleParamByteResult.result;

        ByteResult waylineOverlapByteResult = ByteStreamHelper.fromBytes(buffer, cameraAngleParamByteResult.endIndex, WaylineOverlap.class);
        this.overlap = (WaylineOverlap) waylineOverlapByteResult.result;

        // The three lists are decoded by arrayFromBytes given the element class, and the returned
        // list replaces the current one rather than being appended to it.
        ByteResult waylineLocationCoordinate3DByteResult = ByteStreamHelper.arrayFromBytes(buffer,waylineOverlapByteResult.endIndex,WaylineLocationCoordinate3D.class);
        this.coordinates = (List<WaylineLocationCoordinate3D>) waylineLocationCoordinate3DByteResult.result;

        ByteResult ellipsoidHeightByteResult = ByteStreamHelper.doubleFromBytes(buffer, waylineLocationCoordinate3DByteResult.endIndex);
        this.ellipsoidHeight = (Double) ellipsoidHeightByteResult.result;

        ByteResult heightByteResult = ByteStreamHelper.doubleFromBytes(buffer, ellipsoidHeightByteResult.endIndex);
        this.height = (Double) heightByteResult.result;

        ByteResult targetDetectionActionEnableByteResult = ByteStreamHelper.booleanFromBytes(buffer, heightByteResult.endIndex);
        this.targetDetectionActionEnable = (Boolean) targetDetectionActionEnableByteResult.result;

        ByteResult recordEnableByteResult = ByteStreamHelper.booleanFromBytes(buffer, targetDetectionActionEnableByteResult.endIndex);
        this.recordEnable = (Boolean) recordEnableByteResult.result;

        ByteResult actionInfoByteResult = ByteStreamHelper.fromBytes(buffer, recordEnableByteResult.endIndex, WaylineActionInfo.class);
        this.actionInfo = (WaylineActionInfo) actionInfoByteResult.result;

        ByteResult circleLimitAreasByteResult = ByteStreamHelper.arrayFromBytes(buffer,actionInfoByteResult.endIndex,LimitCircleAreaParam.class);
        this.circleLimitAreas = (List<LimitCircleAreaParam>) circleLimitAreasByteResult.result;

        ByteResult polygonLimitAreasByteResult = ByteStreamHelper.arrayFromBytes(buffer,circleLimitAreasByteResult.endIndex,LimitPolygonAreaParam.class);
        this.polygonLimitAreas = (List<LimitPolygonAreaParam>) polygonLimitAreasByteResult.result;

        // Returns the offset just past the polygon areas so a caller decoding an enclosing value
        // can continue from there.
        return polygonLimitAreasByteResult.endIndex;
    }

    /**
     * Getter for property 'direction'.
     *
     * @return Value for property 'direction'.
     */
    public Integer getDirection() {
        return direction;
    }

    /**
     * Setter for property 'direction'.
     *
     * @param direction Value to set for property 'direction'.
     */
    public void setDirection(Integer direction) {
        // Any setter accepts null; toJson then omits that key, and fromJson in turn rejects JSON
        // without it.
        this.direction = direction;
    }

    /**
     * Getter for property 'margin'.
     *
     * @return Value for property 'margin'.
     */
    public Double getMargin() {
        return margin;
    }

    /**
     * Setter for property 'margin'.
     *
     * @param margin Value to set for property 'margin'.
     */
    public void setMargin(Double margin) {
        this.margin = margin;
    }

    /**
     * Getter for property 'isCameraAngleParamSet'.
     *
     * @return Value for property 'isCameraAngleParamSet'.
     */
    public Boolean getIsCameraAngleParamSet() {
        return isCameraAngleParamSet;
    }

    /**
     * Setter for property 'isCameraAngleParamSet'.
     *
     * @param isCameraAngleParamSet Value to set for property 'isCameraAngleParamSet'.
     */
    public void setIsCameraAngleParamSet(Boolean isCameraAngleParamSet) {
        this.isCameraAngleParamSet = isCameraAngleParamSet;
    }

    /**
     * Getter for property 'cameraAngleParam'.
     *
     * @return Value for property 'cameraAngleParam'.
     */
    public WaylineMappingCameraAngleParam getCameraAngleParam() {
        // Returns the held object itself, so changes made through it are seen by this object.
        return cameraAngleParam;
    }

    /**
     * Setter for property 'cameraAngleParam'.
     *
     * @param cameraAngleParam Value to set for property 'cameraAngleParam'.
     */
    public void setCameraAngleParam(WaylineMappingCameraAngleParam cameraAngleParam) {
        this.cameraAngleParam = cameraAngleParam;
    }

    /**
     * Getter for property 'overlap'.
     *
     * @return Value for property 'overlap'.
     */
    public WaylineOverlap getOverlap() {
        return overlap;
    }

    /**
     * Setter for property 'overlap'.
     *
     * @param overlap Value to set for property 'overlap'.
     */
    public void setOverlap(WaylineOverlap overlap) {
        this.overlap = overlap;
    }

    /**
     * Getter for property 'coordinates'.
     *
     * @return Value for property 'coordinates'.
     */
    public List<WaylineLocationCoordinate3D> getCoordinates() {
        // Returns the live list, so adding to it changes this object, its JSON and its byte form
        // directly.
        return coordinates;
    }

    /**
     * Setter for property 'coordinates'.
     *
     * @param coordinates Value to set for property 'coordinates'.
     */
    public void setCoordinates(List<WaylineLocationCoordinate3D> coordinates) {
        // Stores the list itself; a null here drops the coordinates key from toJson.
        this.coordinates = coordinates;
    }

    /**
     * Getter for property 'ellipsoidHeight'.
     *
     * @return Value for property 'ellipsoidHeight'.
     */
    public Double getEllipsoidHeight() {
        return ellipsoidHeight;
    }

    /**
     * Setter for property 'ellipsoidHeight'.
     *
     * @param ellipsoidHeight Value to set for property 'ellipsoidHeight'.
     */
    public void setEllipsoidHeight(Double ellipsoidHeight) {
        this.ellipsoidHeight = ellipsoidHeight;
    }

    /**
     * Getter for property 'height'.
     *
     * @return Value for property 'height'.
     */
    public Double getHeight() {
        return height;
    }

    /**
     * Setter for property 'height'.
     *
     * @param height Value to set for property 'height'.
     */
    public void setHeight(Double height) {
        this.height = height;
    }

    /**
     * Getter for property 'targetDetectionActionEnable'.
     *
     * @return Value for property 'targetDetectionActionEnable'.
     */
    public Boolean getTargetDetectionActionEnable() {
        return targetDetectionActionEnable;
    }

    /**
     * Setter for property 'targetDetectionActionEnable'.
     *
     * @param targetDetectionActionEnable Value to set for property 'targetDetectionActionEnable'.
     */
    public void setTargetDetectionActionEnable(Boolean targetDetectionActionEnable) {
        this.targetDetectionActionEnable = targetDetectionActionEnable;
    }

    /**
     * Getter for property 'recordEnable'.
     *
     * @return Value for property 'recordEnable'.
     */
    public Boolean getRecordEnable() {
        return recordEnable;
    }

    /**
     * Setter for property 'recordEnable'.
     *
     * @param recordEnable Value to set for property 'recordEnable'.
     */
    public void setRecordEnable(Boolean recordEnable) {
        this.recordEnable = recordEnable;
    }

    /**
     * Getter for property 'actionInfo'.
     *
     * @return Value for property 'actionInfo'.
     */
    public WaylineActionInfo getActionInfo() {
        return actionInfo;
    }

    /**
     * Setter for property 'actionInfo'.
     *
     * @param actionInfo Value to set for property 'actionInfo'.
     */
    public void setActionInfo(WaylineActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    /**
     * Getter for property 'circleLimitAreas'.
     *
     * @return Value for property 'circleLimitAreas'.
     */
    public List<LimitCircleAreaParam> getCircleLimitAreas() {
        // The same live-list rule as for the coordinates applies to the circle areas.
        return circleLimitAreas;
    }

    /**
     * Setter for property 'circleLimitAreas'.
     *
     * @param circleLimitAreas Value to set for property 'circleLimitAreas'.
     */
    public void setCircleLimitAreas(List<LimitCircleAreaParam> circleLimitAreas) {
        // Replaces the list outright; the previous list is no longer referenced by this object.
        this.circleLimitAreas = circleLimitAreas;
    }

    /**
     * Getter for property 'polygonLimitAreas'.
     *
     * @return Value for property 'polygonLimitAreas'.
     */
    public List<LimitPolygonAreaParam> getPolygonLimitAreas() {
        // Returns the live polygon list, so edits to it change this object directly.
        return polygonLimitAreas;
    }

    /**
     * Setter for property 'polygonLimitAreas'.
     *
     * @param polygonLimitAreas Value to set for property 'polygonLimitAreas'.
     */
    public void setPolygonLimitAreas(List<LimitPolygonAreaParam> polygonLimitAreas) {
        this.polygonLimitAreas = polygonLimitAreas;
    }

    @Override
    public String toString() {
        // Calls toJson twice, once to check and once to render; an empty string stands for a null
        // result.
        return (this.toJson() != null ? this.toJson().toString() : "");
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also admits subclasses, and a null argument fails it, which returns false.
        if (!(o instanceof WaylineTemplateTargetDetectionInfo)) {
            return false;
        }
        WaylineTemplateTargetDetectionInfo that = (WaylineTemplateTargetDetectionInfo) o;
        // Compares all thirteen fields with Objects.equals, so two nulls match, lists must hold
        // equal elements in the same order, and Double fields follow Double.equals, where NaN
        // equals NaN but 0.0 and -0.0 differ.
        return Objects.equals(direction, that.direction) &&
                Objects.equals(margin, that.margin) &&
                Objects.equals(isCameraAngleParamSet, that.isCameraAngleParamSet) &&
                Objects.equals(cameraAngleParam, that.cameraAngleParam) &&
                Objects.equals(overlap, that.overlap) &&
                Objects.equals(coordinates, that.coordinates) &&
                Objects.equals(ellipsoidHeight, that.ellipsoidHeight) &&
                Objects.equals(height, that.height) &&
                Objects.equals(targetDetectionActionEnable, that.targetDetectionActionEnable) &&
                Objects.equals(recordEnable, that.recordEnable) &&
                Objects.equals(actionInfo, that.actionInfo) &&
                Objects.equals(circleLimitAreas, that.circleLimitAreas) &&
                Objects.equals(polygonLimitAreas, that.polygonLimitAreas);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, keeping equal objects on equal
        // hashes; since the fields are mutable, changing one changes the hash of an object already
        // held in a hash set or map.
        return Objects.hash(direction, margin, isCameraAngleParamSet, cameraAngleParam, overlap, coordinates, ellipsoidHeight, height, targetDetectionActionEnable, recordEnable, actionInfo, circleLimitAreas, polygonLimitAreas);
    }
}
