/*
 * Carries the outcome of parsing wayline templates: an error message object plus a list of
 * templates. It provides the same JSON and byte conversions as the other value types. fromJson
 * returns null on any parse failure and toJson omits null fields. serializedLength, toBytes and
 * fromBytes all handle error first and templates second, and the byte form depends on that order.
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

public class WaylineTemplatesParseInfo implements CorpValue, JNIProguardKeepTag, ByteStream {
    WPMLParseErrorMsg error;
    List<WaylineTemplate> templates = new ArrayList<>();

    /**
     * Both the "error" and "templates" keys are required. If either is missing, or anything is
     * thrown while reading a template element, the whole result is null. Templates are appended in
     * array order, each parsed from its element's string form.
     */
    public static WaylineTemplatesParseInfo fromJson(String json) {
        WaylineTemplatesParseInfo waylineTemplatesParseInfo = new WaylineTemplatesParseInfo();
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            waylineTemplatesParseInfo.error = WPMLParseErrorMsg.fromJson(jsonObject.getJSONObject("error").toString());

            JSONArray templates_array = jsonObject.getJSONArray("templates");
            for (int i = 0; i < templates_array.length(); i++) {
                waylineTemplatesParseInfo.templates.add(WaylineTemplate.fromJson(templates_array.getString(i)));
            }
            
        } catch (Exception e) {
            waylineTemplatesParseInfo = null;
        }

        return waylineTemplatesParseInfo;
    }

    @Override
    public JSONObject toJson() {
        JSONObject ret = null;

        try {
            ret = new JSONObject();

            if (error != null) {
                ret.put("error", error.toJson());
            }
            // A null list is left out and an empty list becomes an empty JSON array. A null error
            // is likewise omitted, which fromJson would then reject.
            if (templates != null) {
                JSONArray templates_array = new JSONArray();
                for (int i = 0; i < templates.size(); i++) {
                    templates_array.put(templates.get(i).toJson());
                }
                ret.put("templates", templates_array);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public WaylineTemplatesParseInfo() {}

    /**
     * A null error leaves the field null, and a null templates keeps the empty list from the
     * initializer. A non-null list is kept by reference, not copied.
     */
    public WaylineTemplatesParseInfo(WPMLParseErrorMsg error, List<WaylineTemplate> templates) {

        if (error != null) {
            this.error = error;
        }
        if (templates != null) {
            this.templates = templates;
        }

    }

    
    @Override
    public int serializedLength() {
        return ByteStreamHelper.getLength(error, WPMLParseErrorMsg.class) +
               ByteStreamHelper.arrayGetLength(templates);
    }

    @Override
    public int toBytes(byte[] buffer, int startWriteIndex) {
        int nextWriteIndex = startWriteIndex;
        nextWriteIndex = ByteStreamHelper.toBytes(buffer, error, nextWriteIndex, WPMLParseErrorMsg.class);
        nextWriteIndex = ByteStreamHelper.arrayToBytes(buffer, templates, nextWriteIndex);
        return nextWriteIndex;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    @Override
    public int fromBytes(byte[] buffer, int startReadIndex) {
        // Reads error and then templates, matching the write order. It replaces the templates list
        // with the decoded one and returns the index after the last byte read.
        int nextReadIndex = startReadIndex;
        ByteResult<WPMLParseErrorMsg> errorResult = ByteStreamHelper.fromBytes(buffer, nextReadIndex, WPMLParseErrorMsg.class);
        this.error = errorResult.result;
        nextReadIndex = errorResult.endIndex;

        ByteResult<List<WaylineTemplate>> templatesResult = ByteStreamHelper.arrayFromBytes(buffer, nextReadIndex, WaylineTemplate.class);
        this.templates = templatesResult.result;
        nextReadIndex = templatesResult.endIndex;

        return nextReadIndex;
    }

    public WPMLParseErrorMsg getError() {
        return error;
    }

    public void setError(WPMLParseErrorMsg error) {
        this.error = error;
    }

    public List<WaylineTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<WaylineTemplate> templates) {
        this.templates = templates;
    }

    
    @Override
    public  String toString() {
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        if (!(o instanceof WaylineTemplatesParseInfo))
            return false;

        WaylineTemplatesParseInfo that = (WaylineTemplatesParseInfo) o;

        return (!Objects.equals(error, that.error) ) ? false :
               (!Objects.equals(templates, that.templates) ) ? false : true;

    }

    @Override
    public int hashCode() {
        return Objects.hash(error, 
                            templates 
        );
    }


}
