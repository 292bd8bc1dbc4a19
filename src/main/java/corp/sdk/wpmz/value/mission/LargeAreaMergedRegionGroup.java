/*
 * Keeps a group of region indexes as a list of Integer and converts it to and from JSON and a
 * binary layout. JSON reading and writing copy the numbers into and out of a "regionIndexList"
 * array. The binary path sizes the buffer with serializedLength, writes with toBytes and reads
 * with fromBytes, each passing the list to ByteStreamHelper's integer array routines.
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
 * 小区域合并管理
 */
public class LargeAreaMergedRegionGroup implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * The constructors keep this non-null, but the setter accepts null.
     */
    List<Integer> regionIndexList = new ArrayList<>();

    public LargeAreaMergedRegionGroup() {
    }

    /**
     * A null argument keeps the empty default. Otherwise the given list is stored by reference,
     * not copied.
     */
    public LargeAreaMergedRegionGroup(List<Integer> regionIndexList) {
        if (regionIndexList != null) {
            this.regionIndexList = regionIndexList;
        }

    }

    /**
     * Entries are read with getInt. Any failure, such as a missing key or an entry that cannot be
     * read as an int, returns null instead of a partial group.
     */
    public static LargeAreaMergedRegionGroup fromJson(String json) {
        LargeAreaMergedRegionGroup ret = new LargeAreaMergedRegionGroup();
        try {
            JSONObject obj = new JSONObject(json);
            {
                JSONArray arr = obj.getJSONArray("regionIndexList");
                for (int i = 0; i < arr.length(); i++) {
                    ret.regionIndexList.add(arr.getInt(i));
                }
            }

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
            // A null list omits the key, and fromJson on that output then returns null.
            if (this.regionIndexList != null) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < regionIndexList.size(); i++) {
                    arr.put(regionIndexList.get(i));
                }
                ret.put("regionIndexList", arr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int serializedLength() {
        int ret = 0;

        ret += ByteStreamHelper.integerArrayGetLength(regionIndexList);

        return ret;
    }

    @Override
    public int toBytes(byte[] bytes, int index) {
        int ret = 0;
        ret = ByteStreamHelper.integerArrayToBytes(bytes, regionIndexList, index);
        return ret;
    }

    @Override
    public byte[] toBytes() {
        // Allocates exactly serializedLength bytes, so that count must match what toBytes(byte[],
        // int) writes.
        byte[] tags = new byte[this.serializedLength()];
        toBytes(tags, 0);
        return tags;
    }

    @Override
    public int fromBytes(byte[] bytes, int index) {
        int ret = 0;
        {
            // Replaces the list with the decoded one and returns the end index where the next
            // field would start.
            ByteResult<List<Integer>> byteResult = ByteStreamHelper.integerArrayFromBytes(bytes, index);
            regionIndexList = byteResult.result;
            ret = byteResult.endIndex;
        }
        return ret;
    }

    public List<Integer> getRegionIndexList() {
        return regionIndexList;
    }

    public void setRegionIndexList(List<Integer> regionIndexList) {
        this.regionIndexList = regionIndexList;
    }

    @Override
    public String toString() {
        return this.toJson() != null ? this.toJson().toString() : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LargeAreaMergedRegionGroup)) {
            return false;
        }
        LargeAreaMergedRegionGroup other = (LargeAreaMergedRegionGroup) obj;
        // List equality depends on order, so [2, 5] and [5, 2] are different groups.
        return Objects.equals(this.regionIndexList, other.regionIndexList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.regionIndexList);
    }
}
