/*
 * Wraps one WPMLParseError so it can be carried as JSON of the form {"value": code} or as a byte
 * stream that holds only that code as a single integer. Both directions rebuild the constant from
 * its code through WPMLParseError.find, and toBytes() sizes its buffer from serializedLength
 * before writing.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.util.Objects;

import org.json.JSONObject;

public class WPMLParseErrorMsg  implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * Defaults to UNKNOWN, and the one-argument constructor keeps this default when it is given
     * null.
     */
    WPMLParseError value = WPMLParseError.UNKNOWN;

    public WPMLParseErrorMsg()
    {

    }

    public WPMLParseErrorMsg(WPMLParseError value)
    {
        if (value != null) {
            this.value = value;
        }
    }

    @Override
    public JSONObject toJson()  {
        JSONObject json = null;

        try {
            json = new JSONObject();
                  if (value != null) {
                json.put("value", value.value());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON or when "value" is missing
     * or not an integer, because getInt throws in those cases.
     */
    public static WPMLParseErrorMsg fromJson(String jsonText) {
        WPMLParseErrorMsg result = null;

        try {
            JSONObject json = new JSONObject(jsonText);

            result = new WPMLParseErrorMsg();
                result.value = WPMLParseError.find(json.getInt("value"));
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    @Override
    public int serializedLength() {
        // arraySize is always zero, so the length is just the helper's length for one integer.
        int arraySize = 0;
        return ByteStreamHelper.integerGetLength(this.value.value())
                + arraySize;
    }

    @Override
    public int toBytes(byte[] stream, int startIndex) {
        int arraySize = 0;
        return ByteStreamHelper.integerToBytes(stream, this.value.value(), startIndex)
                                + arraySize;
    }

    @Override
    public byte[] toBytes() {
        // The buffer is exactly serializedLength bytes and writing starts at 0, so the encoded
        // code fills it completely.
        byte[] result = new byte[serializedLength()];
        toBytes(result, 0);
        return result;
    }

    @Override
    public int fromBytes(byte[] stream, int startIndex) {
        int offset = 0;
        ByteResult<Integer> val = null;
                val = ByteStreamHelper.integerFromBytes(stream, startIndex + offset);
                this.value = WPMLParseError.find(val.result);
        // offset starts at zero, so the return value is exactly the helper's endIndex.
        offset += val.endIndex;
        return offset;
    }

    public WPMLParseError getValue() {
        return value;
    }
    public void setValue(WPMLParseError value) {
        this.value = value;
    }



    @Override
    public String toString() {
        // Calls toJson twice, building the JSON object both times.
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WPMLParseErrorMsg)) return false;
        WPMLParseErrorMsg that = (WPMLParseErrorMsg) o;
        // Equality depends only on the wrapped constant, which keeps it consistent with hashCode
        // below.
        return Objects.equals(value, that.value) ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
