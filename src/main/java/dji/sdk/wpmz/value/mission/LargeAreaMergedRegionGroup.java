/*
 * Holds an ordered list of integer region indexes and converts it to JSON and to a packed byte
 * form. Unlike the other list holders here, the elements are plain integers, so JSON stores the
 * numbers directly and the byte methods use the helper's integer-array routines with no element
 * class. serializedLength, toBytes and fromBytes each handle this one list, and toBytes() relies
 * on serializedLength for the exact buffer size.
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

public class LargeAreaMergedRegionGroup implements DJIValue, JNIProguardKeepTag, ByteStream {

    List<Integer> regionIndexList = new ArrayList<>();

    public LargeAreaMergedRegionGroup(){

    }

    /**
     * Stores the caller's list itself; null keeps the empty default.
     */
    public LargeAreaMergedRegionGroup(List<Integer> regionIndexList) {
        if(null != regionIndexList){
            this.regionIndexList = regionIndexList;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if(null != regionIndexList) {
                JSONArray jsonArray = new JSONArray();
                // The list [2, 5, 7] becomes {"regionIndexList":[2,5,7]}.
                for (int i=0; i<regionIndexList.size(); i++) {
                    jsonArray.put(regionIndexList.get(i));
                }
                jsonObject.put("regionIndexList", jsonArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Parses that same shape back, reading each element with getInt and appending it in order. A
     * missing key, a non-numeric element or bad JSON text throws inside the try, and the whole
     * result becomes null.
     */
    public static LargeAreaMergedRegionGroup fromJson(String json) {
        LargeAreaMergedRegionGroup instance = new LargeAreaMergedRegionGroup();
        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.getJSONArray("regionIndexList");
            for (int i=0; i<jsonArray.length(); i++) {
                instance.regionIndexList.add(jsonArray.getInt(i));
            }
        } catch (Exception ex) {
            instance = null;
        }
        return instance;
    }

    @Override
    public int serializedLength() {
        int length = 0;

        length += ByteStreamHelper.integerArrayGetLength(regionIndexList);

        return length;
    }

    @Override
    public int toBytes(byte[] buffer, int start) {
        int position = start;

        position = ByteStreamHelper.integerArrayToBytes(buffer, regionIndexList, position);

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

        ByteResult regionIndexListResult = ByteStreamHelper.integerArrayFromBytes(buffer, position);
        // The helper hands back its result as Object, so this cast assumes it built a list of
        // integers; endIndex marks where the next field would start.
        regionIndexList = (List<Integer>) regionIndexListResult.result;
        position = regionIndexListResult.endIndex;

        return position;
    }

    public List<Integer> getRegionIndexList() {
        return regionIndexList;
    }

    public void setRegionIndexList(List<Integer> regionIndexList) {
        this.regionIndexList = regionIndexList;
    }

    @Override
    public String toString() {
        return null != toJson() ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof  LargeAreaMergedRegionGroup)) return false;
        LargeAreaMergedRegionGroup that = (LargeAreaMergedRegionGroup) o;
        // Two groups are equal only when their indexes match in the same order, so [2,5] and [5,2]
        // differ.
        return Objects.equals(regionIndexList, that.regionIndexList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(regionIndexList);
    }
}
