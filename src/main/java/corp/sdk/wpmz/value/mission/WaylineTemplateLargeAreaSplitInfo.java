/*
 * Holds the settings for splitting a large wayline template area into sub-regions: boundary
 * points, a split mode, automatic and manual split parameters, the sub-regions, their merge
 * groups, a height difference and the linked template ids. The object converts to and from JSON
 * through fromJson and toJson, and to and from a byte buffer through serializedLength, toBytes and
 * fromBytes. The byte form writes the eight fields in one fixed order. fromBytes reads them back
 * in that same order, moving an index forward after each field. Any reordering or new field must
 * therefore change all three byte methods together.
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
 * 航线模板大区域分区
 */
public class WaylineTemplateLargeAreaSplitInfo implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * 关键点坐标
     */
    List<WaylineLocationCoordinate3D> coordinates = new ArrayList<>();
    /**
     * 大区域分区模式
     */
    LargeAreaSplitMode splitMode = LargeAreaSplitMode.UNKNOWN;
    /**
     * 自动分区设置
     */
    LargeAreaAutoSplitParam autoSplitParam;
    /**
     * 手动分区设置
     */
    LargeAreaManualSplitParam manualSplitParam;
    /**
     * 分区子区域列表
     */
    List<LargeAreaSubRegion> splitRegionList = new ArrayList<>();
    /**
     * 子区域合并分组
     */
    List<LargeAreaMergedRegionGroup> mergedRegionGroups = new ArrayList<>();
    /**
     * 分区高度差
     */
    Double subRegionHeightDiff = 0.0;
    /**
     * 子区域关联的航线模板id
     */
    List<Integer> subRegionTemplateIdList = new ArrayList<>();

    /**
     * Leaves every field at its declared default: empty lists, mode UNKNOWN, height difference
     * 0.0, and both split parameters null.
     */
    public WaylineTemplateLargeAreaSplitInfo() {

    }

    /**
     * A null argument keeps that field's default, so a null list stays an empty list and a null
     * mode stays UNKNOWN. Non-null lists are stored as given, not copied, so later changes to the
     * caller's list show up in this object.
     */
    public WaylineTemplateLargeAreaSplitInfo(List<WaylineLocationCoordinate3D> coordinates, LargeAreaSplitMode splitMode, LargeAreaAutoSplitParam autoSplitParam,LargeAreaManualSplitParam manualSplitParam,List<LargeAreaSubRegion> splitRegionList, List<LargeAreaMergedRegionGroup> mergedRegionGroups, Double subRegionHeightDiff, List<Integer> subRegionTemplateIdList) {
        if (coordinates != null) {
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
     * Every key is required, because the getJSONArray, getInt, getJSONObject and getDouble calls
     * throw when a key is absent or has the wrong type. A single missing key makes the method
     * return null rather than a partly filled object.
     */
    public static WaylineTemplateLargeAreaSplitInfo fromJson(String json) {
        WaylineTemplateLargeAreaSplitInfo e = new WaylineTemplateLargeAreaSplitInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray coordinateArray = jsonObject.getJSONArray("coordinates");
            for (int i = 0; i < coordinateArray.length(); i++) {
                // Each array element is read as a string and handed to the element type's own
                // fromJson parser.
                e.coordinates.add(WaylineLocationCoordinate3D.fromJson(coordinateArray.getString(i)));
            }
            // The mode is stored in JSON as its integer value and is turned back into the enum
            // here.
            e.splitMode = LargeAreaSplitMode.find(jsonObject.getInt("splitMode"));
            e.autoSplitParam = LargeAreaAutoSplitParam.fromJson(jsonObject.getJSONObject("autoSplitParam").toString());
            e.manualSplitParam = LargeAreaManualSplitParam.fromJson(jsonObject.getJSONObject("manualSplitParam").toString());
            JSONArray splitRegionListArray = jsonObject.getJSONArray("splitRegionList");
            for (int i = 0; i < splitRegionListArray.length(); i++) {
                e.splitRegionList.add(LargeAreaSubRegion.fromJson(splitRegionListArray.getString(i)));
            }
            JSONArray mergedRegionGroupsArray = jsonObject.getJSONArray("mergedRegionGroups");
            for (int i = 0; i < mergedRegionGroupsArray.length(); i++) {
                e.mergedRegionGroups.add(LargeAreaMergedRegionGroup.fromJson(mergedRegionGroupsArray.getString(i)));
            }
            e.subRegionHeightDiff = jsonObject.getDouble("subRegionHeightDiff");
            JSONArray idListArray = jsonObject.getJSONArray("subRegionTemplateIdList");
            for (int i = 0; i < idListArray.length(); i++) {
                e.subRegionTemplateIdList.add(idListArray.getInt(i));
            }
        } catch (Exception exception) {
            // Any parse failure discards the partly built object, so callers must check for null.
            e = null;
        }
        return e;
    }

    /**
     * Null fields are left out of the output rather than written as JSON null. Because fromJson
     * needs every key, output with an omitted field cannot be read back by fromJson. If an
     * exception occurs, the stack trace is printed and whatever was added so far is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            if (coordinates != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < coordinates.size(); i++) {
                    array.put(coordinates.get(i).toJson());
                }
                json.put("coordinates", array);
            }
            if (splitMode != null) {
                // Writes the numeric value rather than the enum name, matching the getInt read in
                // fromJson.
                json.put("splitMode", splitMode.value());
            }
            if (autoSplitParam != null) {
                json.put("autoSplitParam", autoSplitParam.toJson());
            }
            if (manualSplitParam != null) {
                json.put("manualSplitParam", manualSplitParam.toJson());
            }
            if (splitRegionList != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < splitRegionList.size(); i++) {
                    array.put(splitRegionList.get(i).toJson());
                }
                json.put("splitRegionList", array);
            }
            if (mergedRegionGroups != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < mergedRegionGroups.size(); i++) {
                    array.put(mergedRegionGroups.get(i).toJson());
                }
                json.put("mergedRegionGroups", array);
            }
            if (subRegionHeightDiff != null) {
                json.put("subRegionHeightDiff", subRegionHeightDiff);
            }
            if (subRegionTemplateIdList != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < subRegionTemplateIdList.size(); i++) {
                    array.put(subRegionTemplateIdList.get(i));
                }
                json.put("subRegionTemplateIdList", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sums the encoded size of each field, in the same order that toBytes writes them, so the two
     * methods must change together. splitMode must be non-null here, since value() is called on it
     * directly.
     */
    @Override
    public int serializedLength() {
        return ByteStreamHelper.arrayGetLength(coordinates)
                + ByteStreamHelper.integerGetLength(splitMode.value())
                + ByteStreamHelper.getLength(autoSplitParam, LargeAreaAutoSplitParam.class)
                + ByteStreamHelper.getLength(manualSplitParam, LargeAreaManualSplitParam.class)
                + ByteStreamHelper.arrayGetLength(splitRegionList)
                + ByteStreamHelper.arrayGetLength(mergedRegionGroups)
                + ByteStreamHelper.doubleGetLength(subRegionHeightDiff)
                + ByteStreamHelper.integerArrayGetLength(subRegionTemplateIdList);
    }

    /**
     * Writes each field at the running index; each helper returns the index just past what it
     * wrote. The buffer needs at least serializedLength() bytes from startIndex. The return value
     * is the index after the last byte, so a caller can write more data after this object.
     */
    @Override
    public int toBytes(byte[] buffer, int startIndex) {
        int index = startIndex;
        index = ByteStreamHelper.arrayToBytes(buffer, coordinates, index);
        index = ByteStreamHelper.integerToBytes(buffer, splitMode.value(), index);
        index = ByteStreamHelper.toBytes(buffer, autoSplitParam, index, LargeAreaAutoSplitParam.class);
        index = ByteStreamHelper.toBytes(buffer, manualSplitParam, index, LargeAreaManualSplitParam.class);
        index = ByteStreamHelper.arrayToBytes(buffer, splitRegionList, index);
        index = ByteStreamHelper.arrayToBytes(buffer, mergedRegionGroups, index);
        index = ByteStreamHelper.doubleToBytes(buffer, subRegionHeightDiff, index);
        index = ByteStreamHelper.integerArrayToBytes(buffer, subRegionTemplateIdList, index);
        return index;
    }

    /**
     * Allocates exactly serializedLength() bytes and fills them from index 0. The returned end
     * index is not needed because the buffer is sized to fit.
     */
    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    /**
     * Reads the fields in the order toBytes writes them. Each ByteResult carries the decoded value
     * and the index just past it, and that index feeds the next read. Every field, including each
     * list, is replaced. The returned end index lets a caller go on reading data that follows.
     */
    @Override
    public int fromBytes(byte[] data, int startIndex) {
        int index = startIndex;
        ByteResult byteResult = ByteStreamHelper.arrayFromBytes(data, index, WaylineLocationCoordinate3D.class);
        // The helper returns an untyped result, so the cast relies on arrayFromBytes having
        // decoded WaylineLocationCoordinate3D elements.
        coordinates = (List<WaylineLocationCoordinate3D>) byteResult.result;
        index = byteResult.endIndex;
        byteResult = ByteStreamHelper.integerFromBytes(data, index);
        // Turns the stored integer back into the enum, mirroring how toBytes writes
        // splitMode.value().
        splitMode = LargeAreaSplitMode.find((Integer) byteResult.result);
        index = byteResult.endIndex;
        byteResult = ByteStreamHelper.fromBytes(data, index, LargeAreaAutoSplitParam.class);
        autoSplitParam = (LargeAreaAutoSplitParam) byteResult.result;
        index = byteResult.endIndex;
        byteResult = ByteStreamHelper.fromBytes(data, index, LargeAreaManualSplitParam.class);
        manualSplitParam = (LargeAreaManualSplitParam) byteResult.result;
        index = byteResult.endIndex;
        byteResult = ByteStreamHelper.arrayFromBytes(data, index, LargeAreaSubRegion.class);
        splitRegionList = (List<LargeAreaSubRegion>) byteResult.result;
        index = byteResult.endIndex;
        byteResult = ByteStreamHelper.arrayFromBytes(data, index, LargeAreaMergedRegionGroup.class);
        mergedRegionGroups = (List<LargeAreaMergedRegionGroup>) byteResult.result;
        index = byteResult.endIndex;
        byteResult = ByteStreamHelper.doubleFromBytes(data, index);
        subRegionHeightDiff = (Double) byteResult.result;
        index = byteResult.endIndex;
        byteResult = ByteStreamHelper.integerArrayFromBytes(data, index);
        subRegionTemplateIdList = (List<Integer>) byteResult.result;
        index = byteResult.endIndex;
        return index;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object, its equality
     * and its hash.
     */
    public List<WaylineLocationCoordinate3D> getCoordinates() {
        return coordinates;
    }

    /**
     * Unlike the constructor, the setters store null as given. toJson then leaves that key out of
     * its output.
     */
    public void setCoordinates(List<WaylineLocationCoordinate3D> coordinates) {
        this.coordinates = coordinates;
    }

    public LargeAreaSplitMode getSplitMode() {
        return splitMode;
    }

    /**
     * A null mode is left out by toJson, but it makes serializedLength and toBytes throw, because
     * both call value() on it.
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
     * Builds the JSON twice, once for the null check and once for the text. It falls back to an
     * empty string only if toJson returns null.
     */
    @Override
    public String toString() {
        return toJson() != null ? toJson().toString() : "";
    }

    /**
     * Uses instanceof, so an instance of a subclass can compare equal. Lists compare element by
     * element in order, so the same items in a different order are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaylineTemplateLargeAreaSplitInfo)) return false;
        WaylineTemplateLargeAreaSplitInfo info = (WaylineTemplateLargeAreaSplitInfo) o;
        return  Objects.equals(coordinates, info.coordinates) &&
                Objects.equals(splitMode, info.splitMode) &&
                Objects.equals(autoSplitParam, info.autoSplitParam) &&
                Objects.equals(manualSplitParam, info.manualSplitParam) &&
                Objects.equals(splitRegionList, info.splitRegionList) &&
                Objects.equals(mergedRegionGroups, info.mergedRegionGroups) &&
                Objects.equals(subRegionHeightDiff, info.subRegionHeightDiff) &&
                Objects.equals(subRegionTemplateIdList, info.subRegionTemplateIdList);
    }

    /**
     * Hashes the same eight fields that equals compares, so equal objects get equal hashes.
     * Changing a list after the object is placed in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(coordinates, splitMode, autoSplitParam, manualSplitParam, splitRegionList, mergedRegionGroups, subRegionHeightDiff, subRegionTemplateIdList);
    }
}
