/*
 * Holds how a large survey area for a wayline template is divided: the area outline, the split
 * mode, the auto and manual split settings, the resulting sub-regions and merged groups, the
 * height step between regions and the template id used by each sub-region. It converts between
 * three forms: these fields, an org.json object, and a flat byte array. The byte methods
 * serializedLength, toBytes and fromBytes walk the same eight fields in the same order, each
 * passing on the index where the previous field ended, so any change to one of them must be made
 * to all three.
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
 * Fields are package-private, so code in the same package can read or replace them without the
 * accessors.
 */
public class WaylineTemplateLargeAreaSplitInfo
        implements DJIValue, JNIProguardKeepTag, ByteStream {
    //大区域拍摄区域坐标
    List<WaylineLocationCoordinate3D> coordinates = new ArrayList<>();
    //大区域分割模式
    LargeAreaSplitMode splitMode = LargeAreaSplitMode.UNKNOWN;
    //自动分割参数
    LargeAreaAutoSplitParam autoSplitParam;
    //手动分割参数
    LargeAreaManualSplitParam manualSplitParam;
    //分割后区域信息
    List<LargeAreaSubRegion> splitRegionList = new ArrayList<>();
    //分割后合并区域信息组
    List<LargeAreaMergedRegionGroup> mergedRegionGroups = new ArrayList<>();
    //区域间隔高差
    Double subRegionHeightDiff = 0.0;
    //各个分割子区域用到的航线模板编号
    List<Integer> subRegionTemplateIdList = new ArrayList<>();



    /**
     * Leaves every field at its declared default: empty lists, UNKNOWN mode, a height step of 0.0
     * and both split parameter objects null. fromJson relies on the empty lists and appends parsed
     * elements to them.
     */
    public WaylineTemplateLargeAreaSplitInfo() {
        super();
    }

    /**
     * A null argument keeps that field's default rather than storing null. For example, passing
     * null for splitRegionList leaves an empty list, and passing null for autoSplitParam leaves it
     * null anyway.
     */
    public WaylineTemplateLargeAreaSplitInfo(List<WaylineLocationCoordinate3D> coordinates, LargeAreaSplitMode splitMode, LargeAreaAutoSplitParam autoSplitParam,
                                  LargeAreaManualSplitParam manualSplitParam, List<LargeAreaSubRegion> splitRegionList,
                                  List<LargeAreaMergedRegionGroup> mergedRegionGroups, Double subRegionHeightDiff, List<Integer> subRegionTemplateIdList) {
        super();
        if (coordinates != null) {
            // The caller's list is stored by reference, so later changes through either reference
            // are seen by both.
            this.coordinates = coordinates;
        }
        if (splitMode != null) {
            this.splitMode = splitMode;
        }
        if (autoSplitParam != null) {
            this.autoSplitParam = autoSplitParam;
        }
        if (manualSplitParam != null) {
            this.manualSplitParam = manualSplitParam;
        }
        if (splitRegionList != null) {
            this.splitRegionList = splitRegionList;
        }
        if (mergedRegionGroups != null) {
            this.mergedRegionGroups = mergedRegionGroups;
        }
        if (subRegionHeightDiff != null) {
            this.subRegionHeightDiff = subRegionHeightDiff;
        }
        if (subRegionTemplateIdList != null) {
            this.subRegionTemplateIdList = subRegionTemplateIdList;
        }
        
    }


    /**
     * Parses a JSON text with all eight keys present and returns null if any step throws, so a
     * missing key or a malformed element yields no object at all rather than a half-filled one.
     */
    public static WaylineTemplateLargeAreaSplitInfo fromJson(String json) {
        WaylineTemplateLargeAreaSplitInfo splitInfo = new WaylineTemplateLargeAreaSplitInfo();

        try {
            JSONObject jsonObj = new JSONObject(json);

            // getJSONArray throws when the key is absent or not an array, which sends control to
            // the catch block.
            JSONArray coordinatesObj = jsonObj.getJSONArray("coordinates");
            for (int i = 0; i < coordinatesObj.length(); ++i) {
                // Each element is read as a string and handed to the element type's own fromJson
                // parser.
                String objStr = coordinatesObj.getString(i);
                splitInfo.coordinates.add(WaylineLocationCoordinate3D.fromJson(objStr));
            }

            // The mode is stored as an integer in JSON and mapped back through
            // LargeAreaSplitMode.find.
            int splitModeObj = jsonObj.getInt("splitMode");
            splitInfo.splitMode = LargeAreaSplitMode.find(splitModeObj);

            // The nested object is turned back into text because the nested fromJson methods take
            // a string.
            splitInfo.autoSplitParam = LargeAreaAutoSplitParam.fromJson(jsonObj.getJSONObject("autoSplitParam").toString());

            splitInfo.manualSplitParam = LargeAreaManualSplitParam.fromJson(jsonObj.getJSONObject("manualSplitParam").toString());

            JSONArray splitRegionListObj = jsonObj.getJSONArray("splitRegionList");
            for (int i = 0; i < splitRegionListObj.length(); ++i) {
                String objStr = splitRegionListObj.getString(i);
                splitInfo.splitRegionList.add(LargeAreaSubRegion.fromJson(objStr));
            }

            JSONArray mergedRegionGroupsObj = jsonObj.getJSONArray("mergedRegionGroups");
            for (int i = 0; i < mergedRegionGroupsObj.length(); ++i) {
                String objStr = mergedRegionGroupsObj.getString(i);
                splitInfo.mergedRegionGroups.add(LargeAreaMergedRegionGroup.fromJson(objStr));
            }

            double subRegionHeightDiffObj = jsonObj.getDouble("subRegionHeightDiff");
            splitInfo.subRegionHeightDiff = subRegionHeightDiffObj;

            JSONArray subRegionTemplateIdListObj = jsonObj.getJSONArray("subRegionTemplateIdList");
            for (int i = 0; i < subRegionTemplateIdListObj.length(); ++i) {
                // Despite its name, objStr holds an int here; getInt throws for an element it
                // cannot read as a number.
                int objStr = subRegionTemplateIdListObj.getInt(i);
                splitInfo.subRegionTemplateIdList.add(objStr);
            }

        } catch (Exception exception) {
            // Any exception, including one from a nested parser, discards the partly built object.
            return null;
        }
        return splitInfo;

    }

    /**
     * Builds a JSON object with the same keys fromJson reads, leaving out any field that is null,
     * so output from an object with a null field cannot be read back by fromJson.
     */
    @Override
    public JSONObject toJson() {
        JSONObject splitInfoJson = null;
        try {
            splitInfoJson = new JSONObject();

            // Lists are written as JSON arrays in list order, each element converted by its own
            // toJson.
            if (coordinates != null) {
                JSONArray coordinatesJson = new JSONArray();
                for (int i = 0; i < coordinates.size(); ++i) {
                    coordinatesJson.put(coordinates.get(i).toJson());
                }
                splitInfoJson.put("coordinates", coordinatesJson);
            }

            if (splitMode != null) {
                // The enum is written as its integer value, matching what fromJson passes to find.
                splitInfoJson.put("splitMode", splitMode.value());
            }

            if (autoSplitParam != null) {
                splitInfoJson.put("autoSplitParam", autoSplitParam.toJson());
            }

            if (manualSplitParam != null) {
                splitInfoJson.put("manualSplitParam", manualSplitParam.toJson());
            }

            if (splitRegionList != null) {
                JSONArray splitRegionListJson = new JSONArray();
                for (int i = 0; i < splitRegionList.size(); ++i) {
                    splitRegionListJson.put(splitRegionList.get(i).toJson());
                }
                splitInfoJson.put("splitRegionList", splitRegionListJson);
            }

            if (mergedRegionGroups != null) {
                JSONArray mergedRegionGroupsJson = new JSONArray();
                for (int i = 0; i < mergedRegionGroups.size(); ++i) {
                    mergedRegionGroupsJson.put(mergedRegionGroups.get(i).toJson());
                }
                splitInfoJson.put("mergedRegionGroups", mergedRegionGroupsJson);
            }

            if (subRegionHeightDiff != null) {
                splitInfoJson.put("subRegionHeightDiff", subRegionHeightDiff);
            }

            if (subRegionTemplateIdList != null) {
                JSONArray subRegionTemplateIdListJson = new JSONArray();
                for (int i = 0; i < subRegionTemplateIdList.size(); ++i) {
                    subRegionTemplateIdListJson.put(subRegionTemplateIdList.get(i));
                }
                splitInfoJson.put("subRegionTemplateIdList", subRegionTemplateIdListJson);
            }

        } catch (Exception exception) {
            // The exception is printed, and whatever keys were added before it are still returned.
            exception.printStackTrace();
        }

        return splitInfoJson;

    }

    /**
     * The byte length is the sum of each field's encoded length, in the same order toBytes writes
     * them; toBytes() sizes its array from this total.
     */
    @Override
    public int serializedLength() {
        int $result = 0;
        $result += ByteStreamHelper.arrayGetLength(coordinates);
        // splitMode must be non-null here, since value() is called on it directly; the same holds
        // in toBytes.
        $result += ByteStreamHelper.integerGetLength(splitMode.value());
        $result += ByteStreamHelper.getLength(autoSplitParam, LargeAreaAutoSplitParam.class);
        $result += ByteStreamHelper.getLength(manualSplitParam, LargeAreaManualSplitParam.class);
        $result += ByteStreamHelper.arrayGetLength(splitRegionList);
        $result += ByteStreamHelper.arrayGetLength(mergedRegionGroups);
        $result += ByteStreamHelper.doubleGetLength(subRegionHeightDiff);
        $result += ByteStreamHelper.integerArrayGetLength(subRegionTemplateIdList);
        return $result;
    }

    /**
     * Writes the fields one after another starting at offset and returns the index just past the
     * last byte. For example, called with offset 10, if the coordinates take 24 bytes, the split
     * mode is written from index 34, and each later field starts where the one before ended.
     */
    @Override
    public int toBytes(byte[] data, int offset) {
        int $result;
        $result = ByteStreamHelper.arrayToBytes(data, coordinates, offset);
        $result = ByteStreamHelper.integerToBytes(data, splitMode.value(), $result);
        $result = ByteStreamHelper.toBytes(data, autoSplitParam, $result, LargeAreaAutoSplitParam.class);
        $result = ByteStreamHelper.toBytes(data, manualSplitParam, $result, LargeAreaManualSplitParam.class);
        $result = ByteStreamHelper.arrayToBytes(data, splitRegionList, $result);
        $result = ByteStreamHelper.arrayToBytes(data, mergedRegionGroups, $result);
        $result = ByteStreamHelper.doubleToBytes(data, subRegionHeightDiff, $result);
        $result = ByteStreamHelper.integerArrayToBytes(data, subRegionTemplateIdList, $result);
        return $result;
    }

    @Override
    public byte[] toBytes() {
        // The array is exactly serializedLength bytes, so it fits only if that method and toBytes
        // count the same fields the same way.
        byte[] $result = new byte[this.serializedLength()];
        this.toBytes($result, 0);
        return $result;
    }

    /**
     * Reads the fields in the order toBytes wrote them, starting at _start, and replaces every
     * field, lists included, with the decoded values.
     */
    @Override
    public int fromBytes(byte[] _data, int _start) {
        int $result;
        ByteResult<List<WaylineLocationCoordinate3D>> coordinatesValue = ByteStreamHelper.arrayFromBytes(_data, _start, WaylineLocationCoordinate3D.class);
        coordinates = coordinatesValue.result;
        $result = coordinatesValue.endIndex;
        ByteResult<Integer> splitModeValue = ByteStreamHelper.integerFromBytes(_data, $result);
        // The decoded integer is mapped to an enum constant through the same find lookup that
        // fromJson uses.
        splitMode = LargeAreaSplitMode.find(splitModeValue.result);
        $result = splitModeValue.endIndex;
        ByteResult<LargeAreaAutoSplitParam> autoSplitParamValue = ByteStreamHelper.fromBytes(_data, $result, LargeAreaAutoSplitParam.class);
        autoSplitParam = autoSplitParamValue.result;
        $result = autoSplitParamValue.endIndex;
        ByteResult<LargeAreaManualSplitParam> manualSplitParamValue = ByteStreamHelper.fromBytes(_data, $result, LargeAreaManualSplitParam.class);
        manualSplitParam = manualSplitParamValue.result;
        $result = manualSplitParamValue.endIndex;
        ByteResult<List<LargeAreaSubRegion>> splitRegionListValue = ByteStreamHelper.arrayFromBytes(_data, $result, LargeAreaSubRegion.class);
        splitRegionList = splitRegionListValue.result;
        $result = splitRegionListValue.endIndex;
        ByteResult<List<LargeAreaMergedRegionGroup>> mergedRegionGroupsValue = ByteStreamHelper.arrayFromBytes(_data, $result, LargeAreaMergedRegionGroup.class);
        mergedRegionGroups = mergedRegionGroupsValue.result;
        $result = mergedRegionGroupsValue.endIndex;
        ByteResult<Double> subRegionHeightDiffValue = ByteStreamHelper.doubleFromBytes(_data, $result);
        subRegionHeightDiff = subRegionHeightDiffValue.result;
        $result = subRegionHeightDiffValue.endIndex;
        ByteResult<List<Integer>> subRegionTemplateIdListValue = ByteStreamHelper.integerArrayFromBytes(_data, $result);
        subRegionTemplateIdList = subRegionTemplateIdListValue.result;
        $result = subRegionTemplateIdListValue.endIndex;
        // Returns the index after the last byte read, so a caller can go on decoding whatever
        // follows in the same array.
        return $result;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public List<WaylineLocationCoordinate3D> getCoordinates() {
        return coordinates;
    }

    /**
     * Setters store the value as given, null included, with none of the constructor's null checks.
     */
    public void setCoordinates(List<WaylineLocationCoordinate3D> coordinates) {
        this.coordinates = coordinates;
    }

    public LargeAreaSplitMode getSplitMode() {
        return splitMode;
    }

    /**
     * A null mode set here makes serializedLength and toBytes fail when they call value() on it.
     */
    public void setSplitMode(LargeAreaSplitMode splitMode) {
        this.splitMode = splitMode;
    }

    public LargeAreaAutoSplitParam getAutoSplitParam() {
        return autoSplitParam;
    }

    public void setAutoSplitParam(LargeAreaAutoSplitParam autoSplitParam) {
        this.autoSplitParam = autoSplitParam;
    }

    public LargeAreaManualSplitParam getManualSplitParam() {
        return manualSplitParam;
    }

    public void setManualSplitParam(LargeAreaManualSplitParam manualSplitParam) {
        this.manualSplitParam = manualSplitParam;
    }

    public List<LargeAreaSubRegion> getSplitRegionList() {
        return splitRegionList;
    }

    public void setSplitRegionList(List<LargeAreaSubRegion> splitRegionList) {
        this.splitRegionList = splitRegionList;
    }

    public List<LargeAreaMergedRegionGroup> getMergedRegionGroups() {
        return mergedRegionGroups;
    }

    public void setMergedRegionGroups(List<LargeAreaMergedRegionGroup> mergedRegionGroups) {
        this.mergedRegionGroups = mergedRegionGroups;
    }

    public Double getSubRegionHeightDiff() {
        return subRegionHeightDiff;
    }

    public void setSubRegionHeightDiff(Double subRegionHeightDiff) {
        this.subRegionHeightDiff = subRegionHeightDiff;
    }

    public List<Integer> getSubRegionTemplateIdList() {
        return subRegionTemplateIdList;
    }

    public void setSubRegionTemplateIdList(List<Integer> subRegionTemplateIdList) {
        this.subRegionTemplateIdList = subRegionTemplateIdList;
    }

        /**
         * toJson is called twice, building two separate JSON objects; the empty string is returned
         * only when toJson gives null.
         */
        @Override
    public String toString() {

        if (toJson() != null) {
            return toJson().toString();

        }

        return "";
    }


    /**
     * Compares all eight fields with Objects.equals, so two null fields count as equal. Lists must
     * match element by element in the same order, and the Double field follows Double.equals,
     * where NaN equals NaN but 0.0 does not equal -0.0.
     */
    @Override
    public boolean equals(Object _value) {
        if (this == _value) {
            return true;
        }
        if (!(_value instanceof WaylineTemplateLargeAreaSplitInfo)) {
            return false;
        }
        WaylineTemplateLargeAreaSplitInfo _rightValue = ((WaylineTemplateLargeAreaSplitInfo) _value);
        if (!Objects.equals(coordinates, _rightValue.coordinates)) {
            return false;
        }
        if (!Objects.equals(splitMode, _rightValue.splitMode)) {
            return false;
        }
        if (!Objects.equals(autoSplitParam, _rightValue.autoSplitParam)) {
            return false;
        }
        if (!Objects.equals(manualSplitParam, _rightValue.manualSplitParam)) {
            return false;
        }
        if (!Objects.equals(splitRegionList, _rightValue.splitRegionList)) {
            return false;
        }
        if (!Objects.equals(mergedRegionGroups, _rightValue.mergedRegionGroups)) {
            return false;
        }
        if (!Objects.equals(subRegionHeightDiff, _rightValue.subRegionHeightDiff)) {
            return false;
        }
        if (!Objects.equals(subRegionTemplateIdList, _rightValue.subRegionTemplateIdList)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal objects give equal hash
        // codes.
        return Objects.hash(coordinates, splitMode, autoSplitParam, manualSplitParam, splitRegionList, mergedRegionGroups, subRegionHeightDiff, subRegionTemplateIdList);
    }


}
