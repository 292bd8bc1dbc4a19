/*
 * Holds the settings of one target-detection wayline template: direction, margin, camera-angle
 * settings, overlap, a list of 3D coordinates, two heights, two enable flags, an action, and
 * circle and polygon limit areas. It converts them to and from JSON and a flat byte layout.
 * fromJson builds a new instance or returns null on any error, while toJson writes only the fields
 * that are not null. serializedLength, toBytes and fromBytes walk the thirteen fields in one fixed
 * order, and the byte form can only be read back if all three keep that order. equals and hashCode
 * both use the same thirteen fields.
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

public class WaylineTemplateTargetDetectionInfo implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * Scalar fields start at zero or false and the three lists start empty, so a
     * default-constructed instance already has a value for each of them. The three object fields
     * (cameraAngleParam, overlap, actionInfo) have no initializer and stay null until set, so
     * toJson leaves them out.
     */
    Integer direction = 0;
    Double margin = 0.0;
    /**
     * The code keeps this flag independently of cameraAngleParam. No method here checks one
     * against the other, and both are written and read as separate fields.
     */
    Boolean isCameraAngleParamSet = false;
    WaylineMappingCameraAngleParam cameraAngleParam;
    WaylineOverlap overlap;
    List<WaylineLocationCoordinate3D> coordinates = new ArrayList<>();
    Double ellipsoidHeight = 0.0;
    Double height = 0.0;
    Boolean targetDetectionActionEnable = false;
    Boolean recordEnable = false;
    WaylineActionInfo actionInfo;
    List<LimitCircleAreaParam> circleLimitAreas = new ArrayList<>();
    List<LimitPolygonAreaParam> polygonLimitAreas = new ArrayList<>();
    
    /**
     * Parses a JSON text into a new instance. Every key is read with a required getter, so a
     * missing key, a value of the wrong type, or anything thrown while reading makes the catch
     * return null instead of a partly filled object. Callers must check for null. Whatever a
     * nested fromJson returns, including null, is stored as it is.
     */
    public static WaylineTemplateTargetDetectionInfo fromJson(String json) {
        WaylineTemplateTargetDetectionInfo waylineTemplateTargetDetectionInfo = new WaylineTemplateTargetDetectionInfo();
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            waylineTemplateTargetDetectionInfo.direction = jsonObject.getInt("direction");
            waylineTemplateTargetDetectionInfo.margin = jsonObject.getDouble("margin");
            waylineTemplateTargetDetectionInfo.isCameraAngleParamSet = jsonObject.getBoolean("isCameraAngleParamSet");
            waylineTemplateTargetDetectionInfo.cameraAngleParam = WaylineMappingCameraAngleParam.fromJson(jsonObject.getJSONObject("cameraAngleParam").toString());
            waylineTemplateTargetDetectionInfo.overlap = WaylineOverlap.fromJson(jsonObject.getJSONObject("overlap").toString());

            // Each element is taken with getString and parsed as its own JSON text. It is appended
            // to the list made by the field initializer, so source order is kept and an empty JSON
            // array leaves an empty list.
            JSONArray coordinates_array = jsonObject.getJSONArray("coordinates");
            for (int i = 0; i < coordinates_array.length(); i++) {
                waylineTemplateTargetDetectionInfo.coordinates.add(WaylineLocationCoordinate3D.fromJson(coordinates_array.getString(i)));
            }

            waylineTemplateTargetDetectionInfo.ellipsoidHeight = jsonObject.getDouble("ellipsoidHeight");
            waylineTemplateTargetDetectionInfo.height = jsonObject.getDouble("height");
            waylineTemplateTargetDetectionInfo.targetDetectionActionEnable = jsonObject.getBoolean("targetDetectionActionEnable");
            waylineTemplateTargetDetectionInfo.recordEnable = jsonObject.getBoolean("recordEnable");
            waylineTemplateTargetDetectionInfo.actionInfo = WaylineActionInfo.fromJson(jsonObject.getJSONObject("actionInfo").toString());

            JSONArray circleLimitAreas_array = jsonObject.getJSONArray("circleLimitAreas");
            for (int i = 0; i < circleLimitAreas_array.length(); i++) {
                waylineTemplateTargetDetectionInfo.circleLimitAreas.add(LimitCircleAreaParam.fromJson(circleLimitAreas_array.getString(i)));
            }

            JSONArray polygonLimitAreas_array = jsonObject.getJSONArray("polygonLimitAreas");
            for (int i = 0; i < polygonLimitAreas_array.length(); i++) {
                waylineTemplateTargetDetectionInfo.polygonLimitAreas.add(LimitPolygonAreaParam.fromJson(polygonLimitAreas_array.getString(i)));
            }
            
        } catch (Exception e) {
            // Replacing the instance with null here means a half-parsed object never reaches the
            // caller. For example, input that lacks only "polygonLimitAreas" still yields null,
            // even though the twelve earlier fields were read successfully.
            waylineTemplateTargetDetectionInfo = null;
        }

        return waylineTemplateTargetDetectionInfo;
    }

    @Override
    public JSONObject toJson() {
        JSONObject ret = null;

        try {
            ret = new JSONObject();

            if (direction != null) {
                ret.put("direction", direction);
            }
            if (margin != null) {
                ret.put("margin", margin);
            }
            if (isCameraAngleParamSet != null) {
                ret.put("isCameraAngleParamSet", isCameraAngleParamSet);
            }
            if (cameraAngleParam != null) {
                ret.put("cameraAngleParam", cameraAngleParam.toJson());
            }
            if (overlap != null) {
                ret.put("overlap", overlap.toJson());
            }
            if (coordinates != null) {
                JSONArray coordinates_array = new JSONArray();
                for (int i = 0; i < coordinates.size(); i++) {
                    coordinates_array.put(coordinates.get(i).toJson());
                }
                ret.put("coordinates", coordinates_array);
            }
            if (ellipsoidHeight != null) {
                ret.put("ellipsoidHeight", ellipsoidHeight);
            }
            if (height != null) {
                ret.put("height", height);
            }
            if (targetDetectionActionEnable != null) {
                ret.put("targetDetectionActionEnable", targetDetectionActionEnable);
            }
            if (recordEnable != null) {
                ret.put("recordEnable", recordEnable);
            }
            if (actionInfo != null) {
                ret.put("actionInfo", actionInfo.toJson());
            }
            if (circleLimitAreas != null) {
                JSONArray circleLimitAreas_array = new JSONArray();
                for (int i = 0; i < circleLimitAreas.size(); i++) {
                    circleLimitAreas_array.put(circleLimitAreas.get(i).toJson());
                }
                ret.put("circleLimitAreas", circleLimitAreas_array);
            }
            if (polygonLimitAreas != null) {
                JSONArray polygonLimitAreas_array = new JSONArray();
                for (int i = 0; i < polygonLimitAreas.size(); i++) {
                    polygonLimitAreas_array.put(polygonLimitAreas.get(i).toJson());
                }
                ret.put("polygonLimitAreas", polygonLimitAreas_array);
            }
            
        } catch (Exception e) {
            // An exception from put is printed and the object built so far is returned, so the
            // result can lack the key that failed and every key after it. For example, org.json
            // rejects a NaN double, so a NaN margin leaves only "direction" in the output.
            e.printStackTrace();
        }

        return ret;
    }

    public WaylineTemplateTargetDetectionInfo() {}

    /**
     * A null argument keeps the field's initializer value instead of overwriting it. For example,
     * null for margin leaves 0.0 and null for coordinates leaves an empty list, while null for
     * cameraAngleParam, overlap or actionInfo leaves those fields null. A non-null list is stored
     * by reference, so later changes the caller makes to it show up in this object.
     */
    public WaylineTemplateTargetDetectionInfo(Integer direction, 
                                              Double margin, 
                                              Boolean isCameraAngleParamSet, 
                                              WaylineMappingCameraAngleParam cameraAngleParam, 
                                              WaylineOverlap overlap, 
                                              List<WaylineLocationCoordinate3D> coordinates, 
                                              Double ellipsoidHeight, 
                                              Double height, 
                                              Boolean targetDetectionActionEnable, 
                                              Boolean recordEnable, 
                                              WaylineActionInfo actionInfo, 
                                              List<LimitCircleAreaParam> circleLimitAreas, 
                                              List<LimitPolygonAreaParam> polygonLimitAreas) {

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

    
    @Override
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(direction) +
               ByteStreamHelper.doubleGetLength(margin) +
               ByteStreamHelper.booleanGetLength(isCameraAngleParamSet) +
               ByteStreamHelper.getLength(cameraAngleParam, WaylineMappingCameraAngleParam.class) +
               ByteStreamHelper.getLength(overlap, WaylineOverlap.class) +
               ByteStreamHelper.arrayGetLength(coordinates) +
               ByteStreamHelper.doubleGetLength(ellipsoidHeight) +
               ByteStreamHelper.doubleGetLength(height) +
               ByteStreamHelper.booleanGetLength(targetDetectionActionEnable) +
               ByteStreamHelper.booleanGetLength(recordEnable) +
               ByteStreamHelper.getLength(actionInfo, WaylineActionInfo.class) +
               ByteStreamHelper.arrayGetLength(circleLimitAreas) +
               ByteStreamHelper.arrayGetLength(polygonLimitAreas);
    }

    @Override
    public int toBytes(byte[] buffer, int startWriteIndex) {
        // Each helper writes at the given index and returns the index where the next field starts.
        // The final value is therefore the position just past this object's bytes, which a caller
        // can use to chain further writes into the same buffer.
        int nextWriteIndex = startWriteIndex;
        nextWriteIndex = ByteStreamHelper.integerToBytes(buffer, direction, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.doubleToBytes(buffer, margin, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.booleanToBytes(buffer, isCameraAngleParamSet, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.toBytes(buffer, cameraAngleParam, nextWriteIndex, WaylineMappingCameraAngleParam.class);
        nextWriteIndex = ByteStreamHelper.toBytes(buffer, overlap, nextWriteIndex, WaylineOverlap.class);
        nextWriteIndex = ByteStreamHelper.arrayToBytes(buffer, coordinates, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.doubleToBytes(buffer, ellipsoidHeight, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.doubleToBytes(buffer, height, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.booleanToBytes(buffer, targetDetectionActionEnable, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.booleanToBytes(buffer, recordEnable, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.toBytes(buffer, actionInfo, nextWriteIndex, WaylineActionInfo.class);
        nextWriteIndex = ByteStreamHelper.arrayToBytes(buffer, circleLimitAreas, nextWriteIndex);
        nextWriteIndex = ByteStreamHelper.arrayToBytes(buffer, polygonLimitAreas, nextWriteIndex);
        return nextWriteIndex;
    }

    @Override
    public byte[] toBytes() {
        // Allocates exactly serializedLength() bytes and fills them from index 0. The end index
        // returned by the two-argument call is not needed because the array is sized to fit.
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    @Override
    public int fromBytes(byte[] buffer, int startReadIndex) {
        // Reads the fields back in the order toBytes writes them, each step starting at the
        // previous result's endIndex. It overwrites every field of this instance. Returns the
        // index after the last byte read, so a caller decoding several values from one buffer can
        // continue from there.
        int nextReadIndex = startReadIndex;
        ByteResult<Integer> directionResult = ByteStreamHelper.integerFromBytes(buffer, nextReadIndex);
        this.direction = directionResult.result;
        nextReadIndex = directionResult.endIndex;

        ByteResult<Double> marginResult = ByteStreamHelper.doubleFromBytes(buffer, nextReadIndex);
        this.margin = marginResult.result;
        nextReadIndex = marginResult.endIndex;

        ByteResult<Boolean> isCameraAngleParamSetResult = ByteStreamHelper.booleanFromBytes(buffer, nextReadIndex);
        this.isCameraAngleParamSet = isCameraAngleParamSetResult.result;
        nextReadIndex = isCameraAngleParamSetResult.endIndex;

        ByteResult<WaylineMappingCameraAngleParam> cameraAngleParamResult = ByteStreamHelper.fromBytes(buffer, nextReadIndex, WaylineMappingCameraAngleParam.class);
        this.cameraAngleParam = cameraAngleParamResult.result;
        nextReadIndex = cameraAngleParamResult.endIndex;

        ByteResult<WaylineOverlap> overlapResult = ByteStreamHelper.fromBytes(buffer, nextReadIndex, WaylineOverlap.class);
        this.overlap = overlapResult.result;
        nextReadIndex = overlapResult.endIndex;

        // The element class is passed so the helper knows which type to build for each entry. The
        // decoded list replaces the existing one rather than being added to it, so any reference a
        // caller got from getCoordinates no longer reflects this object.
        ByteResult<List<WaylineLocationCoordinate3D>> coordinatesResult = ByteStreamHelper.arrayFromBytes(buffer, nextReadIndex, WaylineLocationCoordinate3D.class);
        this.coordinates = coordinatesResult.result;
        nextReadIndex = coordinatesResult.endIndex;

        ByteResult<Double> ellipsoidHeightResult = ByteStreamHelper.doubleFromBytes(buffer, nextReadIndex);
        this.ellipsoidHeight = ellipsoidHeightResult.result;
        nextReadIndex = ellipsoidHeightResult.endIndex;
        
        ByteResult<Double> heightResult = ByteStreamHelper.doubleFromBytes(buffer, nextReadIndex);
        this.height = heightResult.result;
        nextReadIndex = heightResult.endIndex;

        ByteResult<Boolean> targetDetectionActionEnableResult = ByteStreamHelper.booleanFromBytes(buffer, nextReadIndex);
        this.targetDetectionActionEnable = targetDetectionActionEnableResult.result;
        nextReadIndex = targetDetectionActionEnableResult.endIndex;

        ByteResult<Boolean> recordEnableResult = ByteStreamHelper.booleanFromBytes(buffer, nextReadIndex);
        this.recordEnable = recordEnableResult.result;
        nextReadIndex = recordEnableResult.endIndex;

        ByteResult<WaylineActionInfo> actionInfoResult = ByteStreamHelper.fromBytes(buffer, nextReadIndex, WaylineActionInfo.class);
        this.actionInfo = actionInfoResult.result;
        nextReadIndex = actionInfoResult.endIndex;

        ByteResult<List<LimitCircleAreaParam>> circleLimitAreasResult = ByteStreamHelper.arrayFromBytes(buffer, nextReadIndex, LimitCircleAreaParam.class);
        this.circleLimitAreas = circleLimitAreasResult.result;
        nextReadIndex = circleLimitAreasResult.endIndex;

        ByteResult<List<LimitPolygonAreaParam>> polygonLimitAreasResult = ByteStreamHelper.arrayFromBytes(buffer, nextReadIndex, LimitPolygonAreaParam.class);
        this.polygonLimitAreas = polygonLimitAreasResult.result;
        nextReadIndex = polygonLimitAreasResult.endIndex;

        return nextReadIndex;
    }

    public Integer getDirection() {
        return direction;
    }

    /**
     * Unlike the constructor, the setters store null as given. A field set to null is then left
     * out by toJson, and the resulting JSON cannot be read back by fromJson.
     */
    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Double getMargin() {
        return margin;
    }

    public void setMargin(Double margin) {
        this.margin = margin;
    }

    public Boolean getIsCameraAngleParamSet() {
        return isCameraAngleParamSet;
    }

    public void setIsCameraAngleParamSet(Boolean isCameraAngleParamSet) {
        this.isCameraAngleParamSet = isCameraAngleParamSet;
    }

    public WaylineMappingCameraAngleParam getCameraAngleParam() {
        return cameraAngleParam;
    }

    public void setCameraAngleParam(WaylineMappingCameraAngleParam cameraAngleParam) {
        this.cameraAngleParam = cameraAngleParam;
    }

    public WaylineOverlap getOverlap() {
        return overlap;
    }

    public void setOverlap(WaylineOverlap overlap) {
        this.overlap = overlap;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the returned list changes this
     * object directly. The other list getters behave the same way.
     */
    public List<WaylineLocationCoordinate3D> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<WaylineLocationCoordinate3D> coordinates) {
        this.coordinates = coordinates;
    }

    public Double getEllipsoidHeight() {
        return ellipsoidHeight;
    }

    public void setEllipsoidHeight(Double ellipsoidHeight) {
        this.ellipsoidHeight = ellipsoidHeight;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Boolean getTargetDetectionActionEnable() {
        return targetDetectionActionEnable;
    }

    public void setTargetDetectionActionEnable(Boolean targetDetectionActionEnable) {
        this.targetDetectionActionEnable = targetDetectionActionEnable;
    }

    public Boolean getRecordEnable() {
        return recordEnable;
    }

    public void setRecordEnable(Boolean recordEnable) {
        this.recordEnable = recordEnable;
    }

    public WaylineActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(WaylineActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public List<LimitCircleAreaParam> getCircleLimitAreas() {
        return circleLimitAreas;
    }

    public void setCircleLimitAreas(List<LimitCircleAreaParam> circleLimitAreas) {
        this.circleLimitAreas = circleLimitAreas;
    }

    public List<LimitPolygonAreaParam> getPolygonLimitAreas() {
        return polygonLimitAreas;
    }

    public void setPolygonLimitAreas(List<LimitPolygonAreaParam> polygonLimitAreas) {
        this.polygonLimitAreas = polygonLimitAreas;
    }

    
    /**
     * Uses the JSON form as the text and builds it twice, once for the null check and once for the
     * string. It falls back to an empty string only when toJson returns null.
     */
    @Override
    public  String toString() {
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        if (!(o instanceof WaylineTemplateTargetDetectionInfo))
            return false;

        WaylineTemplateTargetDetectionInfo that = (WaylineTemplateTargetDetectionInfo) o;

        return (!Objects.equals(direction, that.direction) ) ? false :
               (!Objects.equals(margin, that.margin) ) ? false :
               (!Objects.equals(isCameraAngleParamSet, that.isCameraAngleParamSet) ) ? false :
               (!Objects.equals(cameraAngleParam, that.cameraAngleParam) ) ? false :
               (!Objects.equals(overlap, that.overlap) ) ? false :
               (!Objects.equals(coordinates, that.coordinates) ) ? false :
               (!Objects.equals(ellipsoidHeight, that.ellipsoidHeight) ) ? false :
               (!Objects.equals(height, that.height) ) ? false :
               (!Objects.equals(targetDetectionActionEnable, that.targetDetectionActionEnable) ) ? false :
               (!Objects.equals(recordEnable, that.recordEnable) ) ? false :
               (!Objects.equals(actionInfo, that.actionInfo) ) ? false :
               (!Objects.equals(circleLimitAreas, that.circleLimitAreas) ) ? false :
               (!Objects.equals(polygonLimitAreas, that.polygonLimitAreas) ) ? false : true;

    }

    @Override
    public int hashCode() {
        return Objects.hash(direction, 
                            margin, 
                            isCameraAngleParamSet, 
                            cameraAngleParam, 
                            overlap, 
                            coordinates, 
                            ellipsoidHeight, 
                            height, 
                            targetDetectionActionEnable, 
                            recordEnable, 
                            actionInfo, 
                            circleLimitAreas, 
                            polygonLimitAreas 
        );
    }


}
