/*
 * Wraps an ordered list of split lines and converts it to JSON and to a packed byte form. JSON
 * output nests each line's own toJson under "splitLines", and parsing hands each array element to
 * the line's fromJson. The byte form is a single list field, written and read through the shared
 * helper with the element class passed in so each line can be rebuilt. serializedLength must match
 * what toBytes writes, since toBytes() allocates exactly that many bytes.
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

public class LargeAreaManualSplitParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    List<LargeAreaSplitLine> splitLines = new ArrayList<>();

    public LargeAreaManualSplitParam(){

    }

    /**
     * The given list is stored by reference, so later changes made by the caller show up here; a
     * null argument keeps the empty list.
     */
    public LargeAreaManualSplitParam(List<LargeAreaSplitLine> splitLines) {
        if(null != splitLines){
            this.splitLines = splitLines;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if(null != splitLines) {
                JSONArray jsonArray = new JSONArray();
                // Lines keep their list order in the array, and order also counts for equality,
                // since List.equals compares element by element.
                for (int i=0; i<splitLines.size(); i++) {
                    jsonArray.put(splitLines.get(i).toJson());
                }
                jsonObject.put("splitLines", jsonArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The "splitLines" key must be present, and an empty array gives an instance with no lines. An
     * element that LargeAreaSplitLine.fromJson cannot parse is added as null and does not end the
     * loop, because that method returns null instead of throwing.
     */
    public static LargeAreaManualSplitParam fromJson(String json) {
        LargeAreaManualSplitParam instance = new LargeAreaManualSplitParam();
        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.getJSONArray("splitLines");
            for (int i=0; i<jsonArray.length(); i++) {
                instance.splitLines.add(LargeAreaSplitLine.fromJson(jsonArray.getString(i)));
            }
        } catch (Exception ex) {
            instance = null;
        }
        return instance;
    }

    @Override
    public int serializedLength() {
        int length = 0;

        length += ByteStreamHelper.arrayGetLength(splitLines);

        return length;
    }

    @Override
    public int toBytes(byte[] buffer, int start) {
        int position = start;

        position = ByteStreamHelper.arrayToBytes(buffer, splitLines, position);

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

        ByteResult splitLinesResult = ByteStreamHelper.arrayFromBytes(buffer, position, LargeAreaSplitLine.class);
        // The current list is replaced by the one the helper builds, not appended to.
        splitLines = (List<LargeAreaSplitLine>) splitLinesResult.result;
        position = splitLinesResult.endIndex;

        return position;
    }

    public List<LargeAreaSplitLine> getSplitLines() {
        return splitLines;
    }

    public void setSplitLines(List<LargeAreaSplitLine> splitLines) {
        this.splitLines = splitLines;
    }

    @Override
    public String toString() {
      return null != toJson() ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof  LargeAreaManualSplitParam)) return false;
        LargeAreaManualSplitParam that = (LargeAreaManualSplitParam) o;
        return Objects.equals(splitLines, that.splitLines);
    }

    @Override
    public int hashCode() {
        return Objects.hash(splitLines);
    }
}
