/*
 * Holds one target-detection model setting and moves it between three forms: Java fields, a JSON
 * object and a flat byte array. fromJson and toJson map each field to a JSON key of the same name;
 * enums travel as their integer value() and come back through find. serializedLength, toBytes and
 * fromBytes walk the same fifteen fields in one fixed order through ByteStreamHelper, each step
 * starting where the last ended, so that order is the wire format. The two lists hold nested
 * parameter objects, which use the same JSON and byte methods in turn.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;
import corp.sdk.wpmz.value.mission.TargetDetectionIrColorPalette;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模型目标检测参数
 */
public class TargetDetectionModelParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    //模型序号
    Integer modelIndex = 0;
    //模型分数
    Integer modelScore = 0;
    //是否使用第三模型
    Boolean useThirdModel = false;
    //模型ID
    String modelUUID = "";
    //模型算法类型
    AlgorithmType algorithmType = AlgorithmType.UNKNOWN;
    //红外调色板
    TargetDetectionIrColorPalette irColorPalette = TargetDetectionIrColorPalette.UNKNOWN;
    //报警动作参数
    List<TargetDetectionAlarmActionParam> alarmActionParam = new ArrayList<>();
    //目标参数
    List<TargetDetectionTargetParam> targetParam = new ArrayList<>();
    //是否设置告警间隔
    Boolean isAlarmIntervalSet = false;
    //告警间隔
    Integer alarmInterval = 0;
    //是否使用焦距
    Boolean useFocalLength = false;
    //焦距
    Double focalLength = 0.0;
    //红外增益模式
    TargetDetectionIrGainMode irGainMode = TargetDetectionIrGainMode.UNKNOWN;
    //自定义标题
    String customTitle = "";
    //自定义文本
    String customText = "";

    /**
     * Keeps every field initializer: zeros, false, empty strings, UNKNOWN enums and two empty
     * mutable lists. fromJson relies on those lists existing, since it appends to them rather than
     * assigning new ones.
     */
    public TargetDetectionModelParam() {

    }

    /**
     * Each null argument leaves that field at its default, so passing null for modelUUID keeps ""
     * and null for focalLength keeps 0.0; non-null values replace the default.
     */
    public TargetDetectionModelParam(Integer modelIndex, Integer modelScore, Boolean useThirdModel, String modelUUID, AlgorithmType algorithmType, TargetDetectionIrColorPalette irColorPalette, List<TargetDetectionAlarmActionParam> alarmActionParam, List<TargetDetectionTargetParam> targetParam, Boolean isAlarmIntervalSet, Integer alarmInterval, Boolean useFocalLength, Double focalLength, TargetDetectionIrGainMode irGainMode, String customTitle, String customText) {
        if (modelIndex != null) {
            this.modelIndex = modelIndex;
        }
        if (modelScore != null) {
            this.modelScore = modelScore;
        }
        if (useThirdModel != null) {
            this.useThirdModel = useThirdModel;
        }
        if (modelUUID != null) {
            this.modelUUID = modelUUID;
        }
        if (algorithmType != null) {
            this.algorithmType = algorithmType;
        }
        if (irColorPalette != null) {
            this.irColorPalette = irColorPalette;
        }
        // The caller's list is stored itself, not copied, so later changes the caller makes to it
        // show up in this object and in its JSON and bytes.
        if (alarmActionParam != null) {
            this.alarmActionParam = alarmActionParam;
        }
        if (targetParam != null) {
            this.targetParam = targetParam;
        }
        if (isAlarmIntervalSet != null) {
            this.isAlarmIntervalSet = isAlarmIntervalSet;
        }
        if (alarmInterval != null) {
            this.alarmInterval = alarmInterval;
        }
        if (useFocalLength != null) {
            this.useFocalLength = useFocalLength;
        }
        if (focalLength != null) {
            this.focalLength = focalLength;
        }
        if (irGainMode != null) {
            this.irGainMode = irGainMode;
        }
        if (customTitle != null) {
            this.customTitle = customTitle;
        }
        if (customText != null) {
            this.customText = customText;
        }
    }

    /**
     * Builds a new object from a JSON string and returns it, or returns null when anything in the
     * parse fails; there is no partly filled result.
     */
    public static TargetDetectionModelParam fromJson(String json) {
        TargetDetectionModelParam value = new TargetDetectionModelParam();
        try {

            JSONObject jsonObject = new JSONObject(json);
            // getInt, getBoolean, getString and getDouble throw when a key is missing or holds the
            // wrong type, so all fifteen keys must be present for parsing to succeed.
            value.modelIndex = jsonObject.getInt("modelIndex");
            value.modelScore = jsonObject.getInt("modelScore");
            value.useThirdModel = jsonObject.getBoolean("useThirdModel");
            value.modelUUID = jsonObject.getString("modelUUID");

            // The JSON holds each enum as an integer; find turns that number back into the enum
            // constant, the reverse of value() in toJson.
            value.algorithmType = AlgorithmType.find(jsonObject.getInt("algorithmType"));
            value.irColorPalette = TargetDetectionIrColorPalette.find(jsonObject.getInt("irColorPalette"));

            JSONArray jsonArrayAlarmActionParam = jsonObject.getJSONArray("alarmActionParam");
            for (int j = 0; j < jsonArrayAlarmActionParam.length(); j++) {
                // Each array element is read with getString and that string is parsed by the
                // nested type's own fromJson, then appended to the default empty list.
                value.alarmActionParam.add(TargetDetectionAlarmActionParam.fromJson(jsonArrayAlarmActionParam.getString(j)));
            }

            JSONArray jsonArrayTargetParam = jsonObject.getJSONArray("targetParam");
            for (int j = 0; j < jsonArrayTargetParam.length(); j++) {
                value.targetParam.add(TargetDetectionTargetParam.fromJson(jsonArrayTargetParam.getString(j)));
            }

            value.isAlarmIntervalSet = jsonObject.getBoolean("isAlarmIntervalSet");
            value.alarmInterval = jsonObject.getInt("alarmInterval");
            value.useFocalLength = jsonObject.getBoolean("useFocalLength");
            value.focalLength = jsonObject.getDouble("focalLength");
            value.irGainMode = TargetDetectionIrGainMode.find(jsonObject.getInt("irGainMode"));

            value.customTitle = jsonObject.getString("customTitle");
            value.customText = jsonObject.getString("customText");

        } catch (Exception e) {
            // Any exception, including one from a nested fromJson, is caught here and the whole
            // result becomes null.
            value = null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        // Builds the JSON form field by field, in the same key names fromJson reads.
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject();
            // A null field is left out instead of written as null. Because fromJson requires every
            // key, an object with any null field does not survive a JSON round trip.
            if (modelIndex != null) {
                jsonObject.put("modelIndex", modelIndex);
            }
            if (modelScore != null) {
                jsonObject.put("modelScore", modelScore);
            }
            if (useThirdModel != null) {
                jsonObject.put("useThirdModel", useThirdModel);
            }
            if (modelUUID != null) {
                jsonObject.put("modelUUID", modelUUID);
            }
            if (algorithmType != null) {
                // The enum is written as its integer value(), so the JSON stays numeric and
                // matches the find call in fromJson.
                jsonObject.put("algorithmType", algorithmType.value());
            }
            if (irColorPalette != null) {
                jsonObject.put("irColorPalette", irColorPalette.value());
            }
            if (alarmActionParam != null) {
                JSONArray jsonArrayAlarmActionParam = new JSONArray();
                for (int j = 0; j < alarmActionParam.size(); j++) {
                    // Each nested element becomes its own JSON object, so the array holds objects
                    // rather than strings.
                    JSONObject jsonTemp = alarmActionParam.get(j).toJson();
                    jsonArrayAlarmActionParam.put(jsonTemp);
                }
                jsonObject.put("alarmActionParam", jsonArrayAlarmActionParam);
            }

            if (targetParam != null) {
                JSONArray jsonArrayTargetParam = new JSONArray();
                for (int j = 0; j < targetParam.size(); j++) {
                    JSONObject jsonTemp = targetParam.get(j).toJson();
                    jsonArrayTargetParam.put(jsonTemp);
                }
                jsonObject.put("targetParam", jsonArrayTargetParam);
            }

            if (isAlarmIntervalSet != null) {
                jsonObject.put("isAlarmIntervalSet", isAlarmIntervalSet);
            }
            if (alarmInterval != null) {
                jsonObject.put("alarmInterval", alarmInterval);
            }
            if (useFocalLength != null) {
                jsonObject.put("useFocalLength", useFocalLength);
            }
            if (focalLength != null) {
                // org.json rejects non-finite doubles, so a focalLength of NaN or infinity makes
                // put throw and ends the build at this step.
                jsonObject.put("focalLength", focalLength);
            }
            if (irGainMode != null) {
                jsonObject.put("irGainMode", irGainMode.value());
            }

            if (customTitle != null) {
                jsonObject.put("customTitle", customTitle);
            }
            if (customText != null) {
                jsonObject.put("customText", customText);
            }

        } catch (Exception e) {
            // On an exception the stack trace is printed and the object built so far is returned,
            // holding only the keys put before the failure.
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public int serializedLength() {
        // Adds the encoded size of each field in exactly the order toBytes writes them; the two
        // must change together or toBytes() gets a wrongly sized buffer. value() is called on
        // algorithmType, irColorPalette and irGainMode, so those three must not be null here.
        return ByteStreamHelper.integerGetLength(modelIndex) +
                ByteStreamHelper.integerGetLength(modelScore) +
                ByteStreamHelper.booleanGetLength(useThirdModel) +
                ByteStreamHelper.stringGetLength(modelUUID) +
                ByteStreamHelper.integerGetLength(algorithmType.value()) +
                ByteStreamHelper.integerGetLength(irColorPalette.value()) +
                ByteStreamHelper.arrayGetLength(alarmActionParam) +
                ByteStreamHelper.arrayGetLength(targetParam) +
                ByteStreamHelper.booleanGetLength(isAlarmIntervalSet) +
                ByteStreamHelper.integerGetLength(alarmInterval) +
                ByteStreamHelper.booleanGetLength(useFocalLength) +
                ByteStreamHelper.doubleGetLength(focalLength) +
                ByteStreamHelper.integerGetLength(irGainMode.value()) +
                ByteStreamHelper.stringGetLength(customTitle) +
                ByteStreamHelper.stringGetLength(customText);
    }

    @Override
    public int toBytes(byte[] output, int align) {
        // Each helper writes one field at the given offset and returns the offset after it, which
        // the next call uses; the final offset is returned so a caller can keep writing after this
        // object.
        align = ByteStreamHelper.integerToBytes(output, modelIndex, align);
        align = ByteStreamHelper.integerToBytes(output, modelScore, align);
        align = ByteStreamHelper.booleanToBytes(output, useThirdModel, align);
        align = ByteStreamHelper.stringToBytes(output, modelUUID, align);
        align = ByteStreamHelper.integerToBytes(output, algorithmType.value(), align);
        align = ByteStreamHelper.integerToBytes(output, irColorPalette.value(), align);
        align = ByteStreamHelper.arrayToBytes(output, alarmActionParam, align);
        align = ByteStreamHelper.arrayToBytes(output, targetParam, align);
        align = ByteStreamHelper.booleanToBytes(output, isAlarmIntervalSet, align);
        align = ByteStreamHelper.integerToBytes(output, alarmInterval, align);
        align = ByteStreamHelper.booleanToBytes(output, useFocalLength, align);
        align = ByteStreamHelper.doubleToBytes(output, focalLength, align);
        align = ByteStreamHelper.integerToBytes(output, irGainMode.value(), align);
        align = ByteStreamHelper.stringToBytes(output, customTitle, align);
        align = ByteStreamHelper.stringToBytes(output, customText, align);
        return align;
    }

    @Override
    public byte[] toBytes() {
        // The buffer is sized from serializedLength and filled from offset 0, so its length
        // depends on both methods listing the same fields with the same sizes.
        byte[] output = new byte[serializedLength()];
        toBytes(output, 0);
        return output;
    }

    @Override
    public int fromBytes(byte[] data, int startIndex) {
        // Reads fields in the same order toBytes wrote them, each ByteResult giving both the value
        // and the endIndex where the next read starts; a change of order on either side shifts
        // every later field.
        ByteResult result = ByteStreamHelper.integerFromBytes(data, startIndex);
        modelIndex = (Integer) result.result;
        result = ByteStreamHelper.integerFromBytes(data, result.endIndex);
        modelScore = (Integer) result.result;
        result = ByteStreamHelper.booleanFromBytes(data, result.endIndex);
        useThirdModel = (Boolean) result.result;
        result = ByteStreamHelper.stringFromBytes(data, result.endIndex);
        modelUUID = (String) result.result;
        result = ByteStreamHelper.integerFromBytes(data, result.endIndex);
        // The integer read from the bytes is mapped back to an enum constant by find, as in
        // fromJson.
        algorithmType = AlgorithmType.find((Integer) result.result);
        result = ByteStreamHelper.integerFromBytes(data, result.endIndex);
        irColorPalette = TargetDetectionIrColorPalette.find((Integer) result.result);
        // The list decoded from the bytes replaces the current list outright rather than being
        // appended to it, unlike fromJson.
        result = ByteStreamHelper.arrayFromBytes(data, result.endIndex, TargetDetectionAlarmActionParam.class);
        alarmActionParam = ((List<TargetDetectionAlarmActionParam>) result.result);
        result = ByteStreamHelper.arrayFromBytes(data, result.endIndex, TargetDetectionTargetParam.class);
        targetParam = ((List<TargetDetectionTargetParam>) result.result);
        result = ByteStreamHelper.booleanFromBytes(data, result.endIndex);
        isAlarmIntervalSet = (Boolean) result.result;
        result = ByteStreamHelper.integerFromBytes(data, result.endIndex);
        alarmInterval = (Integer) result.result;
        result = ByteStreamHelper.booleanFromBytes(data, result.endIndex);
        useFocalLength = (Boolean) result.result;
        result = ByteStreamHelper.doubleFromBytes(data, result.endIndex);
        focalLength = (Double) result.result;
        result = ByteStreamHelper.integerFromBytes(data, result.endIndex);
        irGainMode = TargetDetectionIrGainMode.find((Integer) result.result);
        result = ByteStreamHelper.stringFromBytes(data, result.endIndex);
        customTitle = (String) result.result;
        result = ByteStreamHelper.stringFromBytes(data, result.endIndex);
        customText = (String) result.result;

        // Returns the index just past the last string read, so a caller decoding a larger
        // structure can continue from there.
        return result.endIndex;
    }


    public Integer getModelIndex() {
        return modelIndex;
    }

    /**
     * Unlike the constructor, the setters accept null and store it; toJson then omits that key,
     * and the byte methods receive the null.
     */
    public void setModelIndex(Integer modelIndex) {
        this.modelIndex = modelIndex;
    }

    public Integer getModelScore() {
        return modelScore;
    }

    public void setModelScore(Integer modelScore) {
        this.modelScore = modelScore;
    }

    public Boolean getUseThirdModel() {
        return useThirdModel;
    }

    public void setUseThirdModel(Boolean useThirdModel) {
        this.useThirdModel = useThirdModel;
    }

    public String getModelUUID() {
        return modelUUID;
    }

    public void setModelUUID(String modelUUID) {
        this.modelUUID = modelUUID;
    }

    public AlgorithmType getAlgorithmType() {
        return algorithmType;
    }

    public void setAlgorithmType(AlgorithmType algorithmType) {
        this.algorithmType = algorithmType;
    }

    public TargetDetectionIrColorPalette getIrColorPalette() {
        return irColorPalette;
    }

    public void setIrColorPalette(TargetDetectionIrColorPalette irColorPalette) {
        this.irColorPalette = irColorPalette;
    }

    public List<TargetDetectionAlarmActionParam> getAlarmActionParam() {
        return alarmActionParam;
    }

    /**
     * The given list is kept by reference, as in the constructor, so the caller and this object
     * share it.
     */
    public void setAlarmActionParam(List<TargetDetectionAlarmActionParam> alarmActionParam) {
        this.alarmActionParam = alarmActionParam;
    }

    public List<TargetDetectionTargetParam> getTargetParam() {
        return targetParam;
    }

    public void setTargetParam(List<TargetDetectionTargetParam> targetParam) {
        this.targetParam = targetParam;
    }

    public Boolean getIsAlarmIntervalSet() {
        return isAlarmIntervalSet;
    }

    public void setIsAlarmIntervalSet(Boolean isAlarmIntervalSet) {
        this.isAlarmIntervalSet = isAlarmIntervalSet;
    }

    public Integer getAlarmInterval() {
        return alarmInterval;
    }

    public void setAlarmInterval(Integer alarmInterval) {
        this.alarmInterval = alarmInterval;
    }

    public Boolean getUseFocalLength() {
        return useFocalLength;
    }

    public void setUseFocalLength(Boolean useFocalLength) {
        this.useFocalLength = useFocalLength;
    }

    public Double getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(Double focalLength) {
        this.focalLength = focalLength;
    }

    public TargetDetectionIrGainMode getIrGainMode() {
        return irGainMode;
    }

    public void setIrGainMode(TargetDetectionIrGainMode irGainMode) {
        this.irGainMode = irGainMode;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public String getCustomText() {
        return customText;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    @Override
    public String toString() {
        // Gives the JSON text of the object, or an empty string when toJson returns null.
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass with equal fields also counts as equal.
        if (!(o instanceof TargetDetectionModelParam)) return false;
        TargetDetectionModelParam that = (TargetDetectionModelParam) o;
        return Objects.equals(modelIndex, that.modelIndex) && Objects.equals(modelScore, that.modelScore) && Objects.equals(useThirdModel, that.useThirdModel) && Objects.equals(modelUUID, that.modelUUID) && Objects.equals(algorithmType, that.algorithmType) && Objects.equals(irColorPalette, that.irColorPalette) && Objects.equals(alarmActionParam, that.alarmActionParam) && Objects.equals(targetParam, that.targetParam) && Objects.equals(isAlarmIntervalSet, that.isAlarmIntervalSet) && Objects.equals(alarmInterval, that.alarmInterval) && Objects.equals(useFocalLength, that.useFocalLength) && Objects.equals(focalLength, that.focalLength) && Objects.equals(irGainMode, that.irGainMode) && Objects.equals(customTitle, that.customTitle) && Objects.equals(customText, that.customText);
    }

    @Override
    public int hashCode() {
        // Hashes the same fifteen fields that equals compares, including the list contents, so
        // equal objects give equal hash codes.
        return Objects.hash(modelIndex, modelScore, useThirdModel, modelUUID, algorithmType, irColorPalette, alarmActionParam, targetParam, isAlarmIntervalSet, alarmInterval, useFocalLength, focalLength, irGainMode, customTitle, customText);
    }
}
