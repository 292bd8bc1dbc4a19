/*
 * Holds one target detection model's settings and converts them to and from two forms: a JSON
 * object and a flat byte layout written through ByteStreamHelper. Both forms carry the same
 * fifteen fields in the same order. The three enum fields are stored as their integer value()
 * codes and turned back into constants with find. The two nested lists are converted element by
 * element, through their own types' toJson and fromJson or through the helper's array routines.
 * serializedLength, toBytes and fromBytes must stay in step field by field, because the byte form
 * has no keys and each read starts where the previous one ended.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;
import dji.sdk.wpmz.value.mission.TargetDetectionIrGainMode;
import dji.sdk.wpmz.value.mission.AlgorithmType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances are mutable and unsynchronized. Getters hand out the stored lists themselves, so
 * changes made through them alter this object, both of its serialized forms, and its equals and
 * hashCode results.
 */
public class TargetDetectionModelParam implements CorpValue, JNIProguardKeepTag, ByteStream {
    /**
     * Every field starts at a non-null default (zero, false, an empty string, UNKNOWN or an empty
     * list), so a freshly built instance can be measured and written in both forms without any
     * field being null.
     */
    Integer modelIndex = 0;
    Integer modelScore = 0;
    Boolean useThirdModel = false;
    String modelUUID = "";
    AlgorithmType algorithmType = AlgorithmType.UNKNOWN;
    TargetDetectionIrColorPalette irColorPalette = TargetDetectionIrColorPalette.UNKNOWN;
    /**
     * The list fields start as empty ArrayLists. fromJson appends into these lists, while the
     * constructor, the setters and fromBytes replace them with another list object.
     */
    List<TargetDetectionAlarmActionParam> alarmActionParam = new ArrayList<>();
    List<TargetDetectionTargetParam> targetParam = new ArrayList<>();
    Boolean isAlarmIntervalSet = false;
    Integer alarmInterval = 0;
    Boolean useFocalLength = false;
    Double focalLength = 0.0;
    TargetDetectionIrGainMode irGainMode = TargetDetectionIrGainMode.UNKNOWN;
    String customTitle = "";
    String customText = "";

    /**
     * Leaves every field at its default; fromJson starts from this state before filling in parsed
     * values.
     */
    public TargetDetectionModelParam() {
    }

    /**
     * Each null argument keeps that field's default instead of storing null; for example, passing
     * null for irGainMode leaves it UNKNOWN. Non-null lists are kept by reference, not copied, so
     * later changes to the caller's list show up in this object.
     */
    public TargetDetectionModelParam(Integer modelIndex, Integer modelScore, Boolean useThirdModel, String modelUUID,
                                     AlgorithmType algorithmType,
                                     TargetDetectionIrColorPalette irColorPalette,
                                     List<TargetDetectionAlarmActionParam> alarmActionParam,
                                     List<TargetDetectionTargetParam> targetParam,
                                     Boolean isAlarmIntervalSet, Integer alarmInterval,
                                     Boolean useFocalLength, Double focalLength,
                                     TargetDetectionIrGainMode irGainMode,
                                     String customTitle, String customText) {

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
     * Parses a JSON string that must hold every key toJson writes. A missing key, a wrong value
     * type, or a failure inside a nested fromJson throws. The catch turns any of these into a null
     * return and discards the partly filled object; no field falls back to its default.
     */
    public static TargetDetectionModelParam fromJson(String json) {

        TargetDetectionModelParam targetDetectionModelParam = new TargetDetectionModelParam();
        try {
            JSONObject jsonObject = new JSONObject(json);

            targetDetectionModelParam.modelIndex = jsonObject.getInt("modelIndex");
            targetDetectionModelParam.modelScore = jsonObject.getInt("modelScore");
            targetDetectionModelParam.useThirdModel = jsonObject.getBoolean("useThirdModel");
            targetDetectionModelParam.modelUUID = jsonObject.getString("modelUUID");
            // Enum fields are read as integer codes and mapped back with find, which reverses the
            // value() calls made in toJson.
            targetDetectionModelParam.algorithmType = AlgorithmType.find(jsonObject.getInt("algorithmType"));
            targetDetectionModelParam.irColorPalette = TargetDetectionIrColorPalette.find(jsonObject.getInt("irColorPalette"));

            // Each array element is read as a string and handed to the element type's own
            // fromJson. The results are appended, in array order, to the empty list that the fresh
            // object already holds.
            JSONArray alarmActionParamArray = jsonObject.getJSONArray("alarmActionParam");
            for (int index = 0; index < alarmActionParamArray.length(); ++index) {
                targetDetectionModelParam.alarmActionParam.add(TargetDetectionAlarmActionParam.fromJson(alarmActionParamArray.getString(index)));
            }

            JSONArray targetParamArray = jsonObject.getJSONArray("targetParam");
            for (int index = 0; index < targetParamArray.length(); ++index) {
                targetDetectionModelParam.targetParam.add(TargetDetectionTargetParam.fromJson(targetParamArray.getString(index)));
            }

            targetDetectionModelParam.isAlarmIntervalSet = jsonObject.getBoolean("isAlarmIntervalSet");
            targetDetectionModelParam.alarmInterval = jsonObject.getInt("alarmInterval");
            targetDetectionModelParam.useFocalLength = jsonObject.getBoolean("useFocalLength");
            targetDetectionModelParam.focalLength = jsonObject.getDouble("focalLength");
            targetDetectionModelParam.irGainMode = TargetDetectionIrGainMode.find(jsonObject.getInt("irGainMode"));
            targetDetectionModelParam.customTitle = jsonObject.getString("customTitle");
            targetDetectionModelParam.customText = jsonObject.getString("customText");

            // Reached only after every key has been read without an exception.
            return targetDetectionModelParam;
        } catch (Exception e) {
        }
        // Reached only when parsing threw, so callers must check for null rather than expect a
        // default-filled object.
        return null;
    }

    /**
     * Builds a JSON object with one key per non-null field; a null field is left out rather than
     * written as JSON null. If a put throws, the stack trace is printed and the object is returned
     * holding only the keys added before the failure.
     */
    @Override
    public JSONObject toJson() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            String name = "";

            if (modelIndex != null) {
                name = "modelIndex";
                result.put(name, modelIndex);
            }

            if (modelScore != null) {
                name = "modelScore";
                result.put(name, modelScore);
            }

            if (useThirdModel != null) {
                name = "useThirdModel";
                result.put(name, useThirdModel);
            }

            if (modelUUID != null) {
                name = "modelUUID";
                result.put(name, modelUUID);
            }

            if (algorithmType != null) {
                name = "algorithmType";
                result.put(name, algorithmType.value());
            }

            if (irColorPalette != null) {
                name = "irColorPalette";
                result.put(name, irColorPalette.value());
            }

            // Each list element is converted with its own toJson, so the array holds nested
            // objects in list order; an empty list gives an empty array rather than a missing key.
            if (alarmActionParam != null) {
                name = "alarmActionParam";
                JSONArray alarmActionParamArray = new JSONArray();
                for (int index = 0; index < alarmActionParam.size(); ++index) {
                    alarmActionParamArray.put(alarmActionParam.get(index).toJson());
                }
                result.put(name, alarmActionParamArray);
            }

            if (targetParam != null) {
                name = "targetParam";
                JSONArray targetParamArray = new JSONArray();
                for (int index = 0; index < targetParam.size(); ++index) {
                    targetParamArray.put(targetParam.get(index).toJson());
                }
                result.put(name, targetParamArray);
            }

            if (isAlarmIntervalSet != null) {
                name = "isAlarmIntervalSet";
                result.put(name, isAlarmIntervalSet);
            }

            if (alarmInterval != null) {
                name = "alarmInterval";
                result.put(name, alarmInterval);
            }

            if (useFocalLength != null) {
                name = "useFocalLength";
                result.put(name, useFocalLength);
            }

            if (focalLength != null) {
                name = "focalLength";
                result.put(name, focalLength);
            }

            if (irGainMode != null) {
                name = "irGainMode";
                result.put(name, irGainMode.value());
            }

            if (customTitle != null) {
                name = "customTitle";
                result.put(name, customTitle);
            }

            if (customText != null) {
                name = "customText";
                result.put(name, customText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Sums the encoded size of every field, in the same order and with the same helper kinds that
     * toBytes uses, so toBytes() can allocate an exact buffer. The enum fields are measured
     * through their integer codes, so algorithmType, irColorPalette and irGainMode must be
     * non-null here or value() throws NullPointerException.
     */
    @Override
    public int serializedLength() {
        return 0 + ByteStreamHelper.integerGetLength(modelIndex)
                + ByteStreamHelper.integerGetLength(modelScore)
                + ByteStreamHelper.booleanGetLength(useThirdModel)
                + ByteStreamHelper.stringGetLength(modelUUID)
                + ByteStreamHelper.integerGetLength(algorithmType.value())
                + ByteStreamHelper.integerGetLength(irColorPalette.value())
                + ByteStreamHelper.arrayGetLength(alarmActionParam)
                + ByteStreamHelper.arrayGetLength(targetParam)
                + ByteStreamHelper.booleanGetLength(isAlarmIntervalSet)
                + ByteStreamHelper.integerGetLength(alarmInterval)
                + ByteStreamHelper.booleanGetLength(useFocalLength)
                + ByteStreamHelper.doubleGetLength(focalLength)
                + ByteStreamHelper.integerGetLength(irGainMode.value())
                + ByteStreamHelper.stringGetLength(customTitle)
                + ByteStreamHelper.stringGetLength(customText)
                ;
    }

    /**
     * Writes the fields back to back, starting at offset. Each helper returns the index just past
     * what it wrote, and that index becomes the start of the next field. The method returns the
     * index after the last field. The caller must supply a buffer with at least serializedLength()
     * bytes free from offset. Reordering any line here requires the same change in fromBytes and
     * serializedLength.
     */
    @Override
    public int toBytes(byte[] buffer, int offset) {
        int result = offset;

        result = ByteStreamHelper.integerToBytes(buffer, modelIndex, result);
        result = ByteStreamHelper.integerToBytes(buffer, modelScore, result);
        result = ByteStreamHelper.booleanToBytes(buffer, useThirdModel, result);
        result = ByteStreamHelper.stringToBytes(buffer, modelUUID, result);
        // Enum fields go out as their integer value() codes, matching the
        // integerFromBytes-then-find reads in fromBytes.
        result = ByteStreamHelper.integerToBytes(buffer, algorithmType.value(), result);
        result = ByteStreamHelper.integerToBytes(buffer, irColorPalette.value(), result);
        result = ByteStreamHelper.arrayToBytes(buffer, alarmActionParam, result);
        result = ByteStreamHelper.arrayToBytes(buffer, targetParam, result);
        result = ByteStreamHelper.booleanToBytes(buffer, isAlarmIntervalSet, result);
        result = ByteStreamHelper.integerToBytes(buffer, alarmInterval, result);
        result = ByteStreamHelper.booleanToBytes(buffer, useFocalLength, result);
        result = ByteStreamHelper.doubleToBytes(buffer, focalLength, result);
        result = ByteStreamHelper.integerToBytes(buffer, irGainMode.value(), result);
        result = ByteStreamHelper.stringToBytes(buffer, customTitle, result);
        result = ByteStreamHelper.stringToBytes(buffer, customText, result);

        return result;

    }

    /**
     * Allocates exactly serializedLength() bytes and writes from index 0, so the returned array
     * holds only this object's encoding; the end index returned by toBytes is not checked against
     * the array length.
     */
    @Override
    public byte[] toBytes() {
        byte[] result = new byte[this.serializedLength()];

        this.toBytes(result, 0);

        return result;
    }

    /**
     * Reads the fields in the exact order toBytes writes them, passing each helper's endIndex on
     * as the start of the next read, and overwrites every field of this instance. Returns the
     * index just after the last field, so a caller can decode several values packed one after
     * another in the same buffer.
     */
    @Override
    public int fromBytes(byte[] buffer, int offset) {

        int result = offset;
        ByteResult<Integer> integerIntegerByteResult = ByteStreamHelper.integerFromBytes(buffer, result);
        modelIndex = integerIntegerByteResult.result;
        result = integerIntegerByteResult.endIndex;
        ByteResult<Integer> modelScoreByteResult = ByteStreamHelper.integerFromBytes(buffer, result);
        modelScore = modelScoreByteResult.result;
        result = modelScoreByteResult.endIndex;
        ByteResult<Boolean> booleanByteResult = ByteStreamHelper.booleanFromBytes(buffer, result);
        useThirdModel = booleanByteResult.result;
        result = booleanByteResult.endIndex;
        ByteResult<String> modelUUIDByteResult = ByteStreamHelper.stringFromBytes(buffer, result);
        modelUUID = modelUUIDByteResult.result;
        result = modelUUIDByteResult.endIndex;
        ByteResult<Integer> algorithmTypeByteResult = ByteStreamHelper.integerFromBytes(buffer, result);
        // The decoded integer is mapped through find; how a code with no matching constant is
        // handled depends on that enum's find.
        algorithmType = AlgorithmType.find(algorithmTypeByteResult.result);
        result = algorithmTypeByteResult.endIndex;
        ByteResult<Integer> irColorPaletteByteResult = ByteStreamHelper.integerFromBytes(buffer, result);
        irColorPalette = TargetDetectionIrColorPalette.find(irColorPaletteByteResult.result);
        result = irColorPaletteByteResult.endIndex;
        // The helper is given the element class so it can build the list items. The decoded list
        // replaces the existing one rather than being appended to it.
        ByteResult<List<TargetDetectionAlarmActionParam>> alarmActionParamByteResult = ByteStreamHelper.arrayFromBytes(buffer, result, TargetDetectionAlarmActionParam.class);
        alarmActionParam = alarmActionParamByteResult.result;
        result = alarmActionParamByteResult.endIndex;
        ByteResult<List<TargetDetectionTargetParam>> targetParamByteResult = ByteStreamHelper.arrayFromBytes(buffer, result, TargetDetectionTargetParam.class);
        targetParam = targetParamByteResult.result;
        result = targetParamByteResult.endIndex;
        ByteResult<Boolean> isAlarmIntervalSetByteResult = ByteStreamHelper.booleanFromBytes(buffer, result);
        isAlarmIntervalSet = isAlarmIntervalSetByteResult.result;
        result = isAlarmIntervalSetByteResult.endIndex;
        ByteResult<Integer> alarmIntervalByteResult = ByteStreamHelper.integerFromBytes(buffer, result);
        alarmInterval = alarmIntervalByteResult.result;
        result = alarmIntervalByteResult.endIndex;
        ByteResult<Boolean> useFocalLengthByteResult = ByteStreamHelper.booleanFromBytes(buffer, result);
        useFocalLength = useFocalLengthByteResult.result;
        result = useFocalLengthByteResult.endIndex;
        ByteResult<Double> focalLengthByteResult = ByteStreamHelper.doubleFromBytes(buffer, result);
        focalLength = focalLengthByteResult.result;
        result = focalLengthByteResult.endIndex;
        ByteResult<Integer> irGainModeByteResult = ByteStreamHelper.integerFromBytes(buffer, result);
        irGainMode = TargetDetectionIrGainMode.find(irGainModeByteResult.result);
        result = irGainModeByteResult.endIndex;
        ByteResult<String> customTitleByteResult = ByteStreamHelper.stringFromBytes(buffer, result);
        customTitle = customTitleByteResult.result;
        result = customTitleByteResult.endIndex;
        ByteResult<String> customTextByteResult = ByteStreamHelper.stringFromBytes(buffer, result);
        customText = customTextByteResult.result;
        result = customTextByteResult.endIndex;


        return result;
    }

    public Integer getModelIndex() {
        return modelIndex;
    }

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

    /**
     * Unlike the constructor, this setter stores null as given. A null enum here is skipped by
     * toJson, but it makes serializedLength and toBytes throw NullPointerException when they call
     * value() on it.
     */
    public void setAlgorithmType(AlgorithmType algorithmType) {
        this.algorithmType = algorithmType;
    }

    public TargetDetectionIrColorPalette getIrColorPalette() {
        return irColorPalette;
    }

    public void setIrColorPalette(TargetDetectionIrColorPalette irColorPalette) {
        this.irColorPalette = irColorPalette;
    }

    /**
     * Returns the stored list itself, not a copy. Edits made through it change this object, its
     * JSON and byte forms, and its hash code.
     */
    public List<TargetDetectionAlarmActionParam> getAlarmActionParam() {
        return alarmActionParam;
    }

    /**
     * Stores the list by reference and, unlike the constructor, accepts null; a null list is then
     * left out by toJson.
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

    /**
     * Returns the JSON text from toJson, or an empty string if toJson returns null.
     */
    @Override
    public String toString() {

        // toJson is called twice here, so the JSON object is built twice for each call.
        return toJson() != null ? toJson().toString() : "";
    }

    /**
     * Compares all fifteen fields with Objects.equals, so two nulls count as equal and the lists
     * compare element by element using their elements' equals. Because the type test uses
     * instanceof, an instance of a subclass can compare equal to a plain instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TargetDetectionModelParam)) return false;
        TargetDetectionModelParam that = (TargetDetectionModelParam) o;
        return Objects.equals(modelIndex, that.modelIndex)
                && Objects.equals(modelScore, that.modelScore)
                && Objects.equals(useThirdModel, that.useThirdModel)
                && Objects.equals(modelUUID, that.modelUUID)
                && Objects.equals(algorithmType, that.algorithmType)
                && Objects.equals(irColorPalette, that.irColorPalette)
                && Objects.equals(alarmActionParam, that.alarmActionParam)
                && Objects.equals(targetParam, that.targetParam)
                && Objects.equals(isAlarmIntervalSet, that.isAlarmIntervalSet)
                && Objects.equals(alarmInterval, that.alarmInterval)
                && Objects.equals(useFocalLength, that.useFocalLength)
                && Objects.equals(focalLength, that.focalLength)
                && Objects.equals(irGainMode, that.irGainMode)
                && Objects.equals(customTitle, that.customTitle)
                && Objects.equals(customText, that.customText);
    }

    /**
     * Hashes the same fifteen fields that equals compares, so equal objects get equal hash codes.
     * Because the lists are mutable and shared, changing them after the object is placed in a hash
     * set or map changes this value.
     */
    @Override
    public int hashCode() {
        return Objects.hash(modelIndex, modelScore, useThirdModel, modelUUID, algorithmType, irColorPalette, alarmActionParam, targetParam, isAlarmIntervalSet, alarmInterval, useFocalLength, focalLength, irGainMode, customTitle, customText);
    }
}
