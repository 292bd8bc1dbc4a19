/*
 * Holds the manual cut lines for splitting a large area as a list of LargeAreaSplitLine values,
 * and converts that list to and from JSON and a binary layout. JSON work delegates each line to
 * LargeAreaSplitLine's own fromJson and toJson. The binary path sizes a buffer with
 * serializedLength, fills it with toBytes and reads it back with fromBytes, and all three hand the
 * list to ByteStreamHelper's array routines.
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

public class LargeAreaManualSplitParam implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * The constructors keep this non-null, but the setter accepts null.
     */
    List<LargeAreaSplitLine> splitLines = new ArrayList<>();

    public LargeAreaManualSplitParam() {
    }

    /**
     * A null argument keeps the empty default list. Otherwise the caller's list itself is stored,
     * so later changes to it show here.
     */
    public LargeAreaManualSplitParam(List<LargeAreaSplitLine> splitLines) {
        if (splitLines != null) {
            this.splitLines = splitLines;
        }

    }

    /**
     * Any failure, including a missing "splitLines" key, returns null rather than a partly filled
     * object. A line whose own fromJson fails is added as a null element.
     */
    public static LargeAreaManualSplitParam fromJson(String json) {
        LargeAreaManualSplitParam ret = new LargeAreaManualSplitParam();
        try {
            JSONObject obj = new JSONObject(json);
            {
                JSONArray arr = obj.getJSONArray("splitLines");
                for (int i = 0; i < arr.length(); i++) {
                    LargeAreaSplitLine element = LargeAreaSplitLine.fromJson(arr.getString(i));
                    ret.splitLines.add(element);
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
            // A null list leaves the key out. fromJson on that output then returns null, because
            // the key is required there.
            if (this.splitLines != null) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < splitLines.size(); i++) {
                    arr.put(splitLines.get(i).toJson());
                }
                ret.put("splitLines", arr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int serializedLength() {
        int ret = 0;

        ret += ByteStreamHelper.arrayGetLength(splitLines);

        return ret;
    }

    @Override
    public int toBytes(byte[] bytes, int index) {
        int ret = 0;
        ret = ByteStreamHelper.arrayToBytes(bytes, splitLines, index);
        return ret;
    }

    @Override
    public byte[] toBytes() {
        // The buffer is exactly serializedLength bytes, so that count must match what
        // toBytes(byte[], int) writes from index 0.
        byte[] tags = new byte[this.serializedLength()];
        toBytes(tags, 0);
        return tags;
    }

    @Override
    public int fromBytes(byte[] bytes, int index) {
        int ret = 0;
        {
            // Replaces the current list with the decoded one and returns its end index, so a
            // caller can read the next field from there.
            ByteResult<List<LargeAreaSplitLine>> byteResult = ByteStreamHelper.arrayFromBytes(bytes, index, LargeAreaSplitLine.class);
            splitLines = byteResult.result;
            ret = byteResult.endIndex;
        }
        return ret;
    }

    public List<LargeAreaSplitLine> getSplitLines() {
        return splitLines;
    }

    public void setSplitLines(List<LargeAreaSplitLine> splitLines) {
        this.splitLines = splitLines;
    }

    @Override
    public String toString() {
        return this.toJson() != null ? this.toJson().toString() : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LargeAreaManualSplitParam)) {
            return false;
        }
        LargeAreaManualSplitParam other = (LargeAreaManualSplitParam) obj;
        return Objects.equals(this.splitLines, other.splitLines);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.splitLines);
    }
}
