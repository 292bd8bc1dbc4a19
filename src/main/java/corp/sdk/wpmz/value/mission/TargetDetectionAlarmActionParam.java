/*
 * Holds the settings for what happens when a target detection alarm fires (alarm duration and
 * repeat count, loudspeaker playback, searchlight brightness and mode, and optional
 * text-to-speech) and converts them to and from JSON and a byte layout. Enum-typed settings are
 * kept as enum constants and travel as the integers from value(), mapped back by each enum's find.
 * The byte methods share one fixed field order: serializedLength sizes the buffer, toBytes writes
 * the fields in that order, and fromBytes reads them back in the same order, each step starting
 * where the previous one ended. JSON output skips null fields while fromJson demands every key, so
 * JSON from this class reads back only when all sixteen fields are set. equals and hashCode cover
 * the same sixteen fields.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;
import dji.sdk.wpmz.value.mission.TargetDetectionAlarmActionType;
import dji.sdk.wpmz.value.mission.WaylineActionMegaphoneBitrate;
import dji.sdk.wpmz.value.mission.WaylineActionMegaphoneOperateType;
import dji.sdk.wpmz.value.mission.WaylineActionSearchlightOperateType;

import java.util.Objects;

import org.json.JSONObject;

/**
 Parameters of the actions performed during a target detection alarm.
 */
public class TargetDetectionAlarmActionParam implements CorpValue,JNIProguardKeepTag,ByteStream {
    /**
     The type of actions during the target detection alarm.
     */
    TargetDetectionAlarmActionType actionType = TargetDetectionAlarmActionType.UNKNOWN;
    /**
     Target detection alarm time.
     */
    Integer maxDuration = 0;
    /**
     Number of times the loudspeaker plays the alarm audio.
     */
    Integer alarmTimes = 0;
    /**
     Speaker volume.
     */
    Integer speakerSoundVolume = 0;
    /**
     Whether to continuously play the audio.
     */
    Integer speakerIsLoop = 0;
    /**
     Loudspeaker playing action type.
     */
    WaylineActionMegaphoneOperateType speakerActionType = WaylineActionMegaphoneOperateType.UNKNOWN;
    /**
     Payload position index of the loudspeaker.
     */
    Integer speakerPayloadPositionIndex = 0;
    /**
     Path of the audio file to play.
     */
    String speakerFilePath = "";
    /**
     Default to empty.
     */
    String speakerFileMd5 = "";
    /**
     Default to empty.
     */
    String speakerFileName = "";
    /**
     Default to empty.
     */
    String speakerFileOriginalName = "";
    /**
     Megaphone audio bitrate.
     */
    WaylineActionMegaphoneBitrate speakerBitrate = WaylineActionMegaphoneBitrate.UNKNOWN;
    /**
     Spotlight brightness.
     */
    Integer searchlightBrightness = 0;
    /**
     Searchlight operation type.
     */
    WaylineActionSearchlightOperateType searchlightOperaType = WaylineActionSearchlightOperateType.UNKNOWN;
    /**
     Whether to play the audio through text to speech (TTS).
     */
    Boolean useTTS = false;
    /**
     Text to speech (TTS) parameter.
     */
    MegaphoneTTSParam ttsParam;

    /**
     * Leaves every field at its declared default; ttsParam has no default and stays null, which
     * toJson then leaves out.
     */
    public TargetDetectionAlarmActionParam(){

    }

    /**
     * Null arguments keep the default values.
     *
     * @param actionType              The type of actions during the target detection alarm.
     * @param maxDuration             Target detection alarm time.
     * @param alarmTimes              Number of times the loudspeaker plays the alarm audio.
     * @param speakerSoundVolume      Speaker volume.
     * @param speakerIsLoop           Whether to continuously play the audio.
     * @param speakerActionType       Loudspeaker playing action type.
     * @param speakerPayloadPositionIndex Payload position index of the loudspeaker.
     * @param speakerFilePath         Path of the audio file to play.
     * @param speakerFileMd5          Default to empty.
     * @param speakerFileName         Default to empty.
     * @param speakerFileOriginalName Default to empty.
     * @param speakerBitrate          Megaphone audio bitrate.
     * @param searchlightBrightness   Spotlight brightness.
     * @param searchlightOperaType    Searchlight operation type.
     * @param useTTS                  Whether to play the audio through text to speech (TTS).
     * @param ttsParam                Text to speech (TTS) parameter.
     */
    public TargetDetectionAlarmActionParam(TargetDetectionAlarmActionType actionType, Integer maxDuration, Integer alarmTimes, Integer speakerSoundVolume, Integer speakerIsLoop, WaylineActionMegaphoneOperateType speakerActionType, Integer speakerPayloadPositionIndex, String speakerFilePath, String speakerFileMd5, String speakerFileName, String speakerFileOriginalName, WaylineActionMegaphoneBitrate speakerBitrate, Integer searchlightBrightness, WaylineActionSearchlightOperateType searchlightOperaType, Boolean useTTS, MegaphoneTTSParam ttsParam) {
        // Each argument is tested on its own, so passing null for maxDuration while giving
        // alarmTimes 3 yields maxDuration 0 and alarmTimes 3.
        if (actionType != null) {
            this.actionType = actionType;
        }
        if (maxDuration != null) {
            this.maxDuration = maxDuration;
        }
        if (alarmTimes != null) {
            this.alarmTimes = alarmTimes;
        }
        if (speakerSoundVolume != null) {
            this.speakerSoundVolume = speakerSoundVolume;
        }
        if (speakerIsLoop != null) {
            this.speakerIsLoop = speakerIsLoop;
        }
        if (speakerActionType != null) {
            this.speakerActionType = speakerActionType;
        }
        if (speakerPayloadPositionIndex != null) {
            this.speakerPayloadPositionIndex = speakerPayloadPositionIndex;
        }
        if (speakerFilePath != null) {
            this.speakerFilePath = speakerFilePath;
        }
        if (speakerFileMd5 != null) {
            this.speakerFileMd5 = speakerFileMd5;
        }
        if (speakerFileName != null) {
            this.speakerFileName = speakerFileName;
        }
        if (speakerFileOriginalName != null) {
            this.speakerFileOriginalName = speakerFileOriginalName;
        }
        if (speakerBitrate != null) {
            this.speakerBitrate = speakerBitrate;
        }
        if (searchlightBrightness != null) {
            this.searchlightBrightness = searchlightBrightness;
        }
        if (searchlightOperaType != null) {
            this.searchlightOperaType = searchlightOperaType;
        }
        if (useTTS != null) {
            this.useTTS = useTTS;
        }
        // ttsParam has no declared default, so a null argument leaves it null rather than
        // producing an empty TTS parameter object.
        if (ttsParam != null) {
            this.ttsParam = ttsParam;
        }
    }

    /**
     * Parses a JSON string into a new instance, returning null instead of throwing when the text
     * is not valid JSON or any of the sixteen keys is missing or of the wrong type.
     */
    public static TargetDetectionAlarmActionParam fromJson(String json) {
        TargetDetectionAlarmActionParam value = new TargetDetectionAlarmActionParam();
        try {
            JSONObject object = new JSONObject(json);
            // Enum fields arrive as their integer codes and are mapped back through find; what
            // find gives for a code it does not know is decided by each enum.
            value.actionType = TargetDetectionAlarmActionType.find(object.getInt("actionType"));
            value.maxDuration = object.getInt("maxDuration");
            value.alarmTimes = object.getInt("alarmTimes");
            value.speakerSoundVolume = object.getInt("speakerSoundVolume");
            value.speakerIsLoop = object.getInt("speakerIsLoop");
            value.speakerActionType = WaylineActionMegaphoneOperateType.find(object.getInt("speakerActionType"));
            value.speakerPayloadPositionIndex = object.getInt("speakerPayloadPositionIndex");
            value.speakerFilePath = object.getString("speakerFilePath");
            value.speakerFileMd5 = object.getString("speakerFileMd5");
            value.speakerFileName = object.getString("speakerFileName");
            value.speakerFileOriginalName = object.getString("speakerFileOriginalName");
            value.speakerBitrate = WaylineActionMegaphoneBitrate.find(object.getInt("speakerBitrate"));
            value.searchlightBrightness = object.getInt("searchlightBrightness");
            value.searchlightOperaType = WaylineActionSearchlightOperateType.find(object.getInt("searchlightOperaType"));
            value.useTTS = object.getBoolean("useTTS");
            // The nested object is turned back into text and handed to MegaphoneTTSParam.fromJson,
            // so the TTS part follows that class's own parsing rules; a missing ttsParam key
            // throws here and fails the whole parse, even though toJson omits that key when
            // ttsParam is null.
            value.ttsParam = MegaphoneTTSParam.fromJson(object.getJSONObject("ttsParam").toString());
        } catch (Exception e) {
            // Drops the partly filled instance so no mix of parsed values and defaults is
            // returned; callers must check the result for null.
            value = null;
        }
        return value;
    }

    /**
     * Builds a JSON object under the same keys fromJson reads, writing enums as their integer
     * value() codes and nesting ttsParam as its own JSON object.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // Null fields are left out rather than written as JSON null; since setters accept
            // null, the output can lack keys, and fromJson would then return null for it.
            if (actionType != null) {
                object.put("actionType", actionType.value());
            }
            if (maxDuration != null) {
                object.put("maxDuration", maxDuration);
            }
            if (alarmTimes != null) {
                object.put("alarmTimes", alarmTimes);
            }
            if (speakerSoundVolume != null) {
                object.put("speakerSoundVolume", speakerSoundVolume);
            }
            if (speakerIsLoop != null) {
                object.put("speakerIsLoop", speakerIsLoop);
            }
            if (speakerActionType != null) {
                object.put("speakerActionType", speakerActionType.value());
            }
            if (speakerPayloadPositionIndex != null) {
                object.put("speakerPayloadPositionIndex", speakerPayloadPositionIndex);
            }
            if (speakerFilePath != null) {
                object.put("speakerFilePath", speakerFilePath);
            }
            if (speakerFileMd5 != null) {
                object.put("speakerFileMd5", speakerFileMd5);
            }
            if (speakerFileName != null) {
                object.put("speakerFileName", speakerFileName);
            }
            if (speakerFileOriginalName != null) {
                object.put("speakerFileOriginalName", speakerFileOriginalName);
            }
            if (speakerBitrate != null) {
                object.put("speakerBitrate", speakerBitrate.value());
            }
            if (searchlightBrightness != null) {
                object.put("searchlightBrightness", searchlightBrightness);
            }
            if (searchlightOperaType != null) {
                object.put("searchlightOperaType", searchlightOperaType.value());
            }
            if (useTTS != null) {
                object.put("useTTS", useTTS);
            }
            if (ttsParam != null) {
                object.put("ttsParam", ttsParam.toJson());
            }
        } catch (Exception e) {
            // The error is printed and the object built so far is still returned, so a failure
            // partway through yields JSON without the later keys.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Sums the byte size of each field with the same helpers and the same field list as toBytes,
     * so toBytes() can allocate an exact buffer; a field added to one must be added to the other
     * and to fromBytes in the same place. value() is called on all four enum fields, so they must
     * be non-null here.
     */
    @Override
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(actionType.value())
                + ByteStreamHelper.integerGetLength(maxDuration)
                + ByteStreamHelper.integerGetLength(alarmTimes)
                + ByteStreamHelper.integerGetLength(speakerSoundVolume)
                + ByteStreamHelper.integerGetLength(speakerIsLoop)
                + ByteStreamHelper.integerGetLength(speakerActionType.value())
                + ByteStreamHelper.integerGetLength(speakerPayloadPositionIndex)
                + ByteStreamHelper.stringGetLength(speakerFilePath)
                + ByteStreamHelper.stringGetLength(speakerFileMd5)
                + ByteStreamHelper.stringGetLength(speakerFileName)
                + ByteStreamHelper.stringGetLength(speakerFileOriginalName)
                + ByteStreamHelper.integerGetLength(speakerBitrate.value())
                + ByteStreamHelper.integerGetLength(searchlightBrightness)
                + ByteStreamHelper.integerGetLength(searchlightOperaType.value())
                + ByteStreamHelper.booleanGetLength(useTTS)
                + ByteStreamHelper.getLength(ttsParam, MegaphoneTTSParam.class);
    }

    /**
     * Writes the fields starting at offset in the fixed order and returns the index just past the
     * last byte written, so a caller can append more data there. Each helper returns its own end
     * index, which becomes the start of the next field: if called at offset 8 and actionType takes
     * k bytes, maxDuration starts at 8 + k. The buffer should be sized with serializedLength()
     * from offset onward, as toBytes() does.
     */
    @Override
    public int toBytes(byte[] bytes, int offset) {
        int result;
        result = ByteStreamHelper.integerToBytes(bytes, actionType.value(), offset);
        result = ByteStreamHelper.integerToBytes(bytes, maxDuration, result);
        result = ByteStreamHelper.integerToBytes(bytes, alarmTimes, result);
        result = ByteStreamHelper.integerToBytes(bytes, speakerSoundVolume, result);
        result = ByteStreamHelper.integerToBytes(bytes, speakerIsLoop, result);
        result = ByteStreamHelper.integerToBytes(bytes, speakerActionType.value(), result);
        result = ByteStreamHelper.integerToBytes(bytes, speakerPayloadPositionIndex, result);
        // The four strings go in path, checksum, name, original-name order; fromBytes reads them
        // in that order, and since all four share one type, swapping two here would swap their
        // values on the read side without any error.
        result = ByteStreamHelper.stringToBytes(bytes, speakerFilePath, result);
        result = ByteStreamHelper.stringToBytes(bytes, speakerFileMd5, result);
        result = ByteStreamHelper.stringToBytes(bytes, speakerFileName, result);
        result = ByteStreamHelper.stringToBytes(bytes, speakerFileOriginalName, result);
        result = ByteStreamHelper.integerToBytes(bytes, speakerBitrate.value(), result);
        result = ByteStreamHelper.integerToBytes(bytes, searchlightBrightness, result);
        result = ByteStreamHelper.integerToBytes(bytes, searchlightOperaType.value(), result);
        result = ByteStreamHelper.booleanToBytes(bytes, useTTS, result);
        // The TTS part is written through the generic helper with its class, the same class
        // serializedLength and fromBytes pass, which keeps the three methods in step.
        result = ByteStreamHelper.toBytes(bytes, ttsParam, result, MegaphoneTTSParam.class);

        return result;
    }

    /**
     * Sizes a fresh array from serializedLength and fills it from index 0; the returned end index
     * is not needed because the array length equals the computed size.
     */
    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    /**
     * Reads the fields back from offset in the order toBytes wrote them, overwriting this
     * instance's values, and returns the index just past the TTS part so an enclosing reader can
     * continue from there. Each read starts at the previous read's endIndex; the first result,
     * named plain result, carries actionType.
     */
    @Override
    public int fromBytes(byte[] bytes, int offset) {
        ByteResult<Integer> result = ByteStreamHelper.integerFromBytes(bytes, offset);
        // Integer codes become enum constants through find, the reverse of the value() calls used
        // when writing.
        actionType = TargetDetectionAlarmActionType.find(result.result);
        ByteResult<Integer> result_maxDuration = ByteStreamHelper.integerFromBytes(bytes, result.endIndex);
        maxDuration = result_maxDuration.result;
        ByteResult<Integer> result_alarmTimes = ByteStreamHelper.integerFromBytes(bytes, result_maxDuration.endIndex);
        alarmTimes = result_alarmTimes.result;
        ByteResult<Integer> result_speakerSoundVolume = ByteStreamHelper.integerFromBytes(bytes, result_alarmTimes.endIndex);
        speakerSoundVolume = result_speakerSoundVolume.result;
        ByteResult<Integer> result_speakerIsLoop = ByteStreamHelper.integerFromBytes(bytes, result_speakerSoundVolume.endIndex);
        speakerIsLoop = result_speakerIsLoop.result;
        ByteResult<Integer> result_speakerActionType = ByteStreamHelper.integerFromBytes(bytes, result_speakerIsLoop.endIndex);
        speakerActionType = WaylineActionMegaphoneOperateType.find(result_speakerActionType.result);
        ByteResult<Integer> result_speakerPayloadPositionIndex = ByteStreamHelper.integerFromBytes(bytes, result_speakerActionType.endIndex);
        speakerPayloadPositionIndex = result_speakerPayloadPositionIndex.result;
        // The strings begin right after the payload position index, matching their place in
        // toBytes.
        ByteResult<String> result_speakerFilePath = ByteStreamHelper.stringFromBytes(bytes, result_speakerPayloadPositionIndex.endIndex);
        speakerFilePath = result_speakerFilePath.result;
        ByteResult<String> result_speakerFileMd5 = ByteStreamHelper.stringFromBytes(bytes, result_speakerFilePath.endIndex);
        speakerFileMd5 = result_speakerFileMd5.result;
        ByteResult<String> result_speakerFileName = ByteStreamHelper.stringFromBytes(bytes, result_speakerFileMd5.endIndex);
        speakerFileName = result_speakerFileName.result;
        ByteResult<String> result_speakerFileOriginalName = ByteStreamHelper.stringFromBytes(bytes, result_speakerFileName.endIndex);
        speakerFileOriginalName = result_speakerFileOriginalName.result;
        ByteResult<Integer> result_speakerBitrate = ByteStreamHelper.integerFromBytes(bytes, result_speakerFileOriginalName.endIndex);
        speakerBitrate = WaylineActionMegaphoneBitrate.find(result_speakerBitrate.result);
        ByteResult<Integer> result_searchlightBrightness = ByteStreamHelper.integerFromBytes(bytes, result_speakerBitrate.endIndex);
        searchlightBrightness = result_searchlightBrightness.result;
        ByteResult<Integer> result_searchlightOperaType = ByteStreamHelper.integerFromBytes(bytes, result_searchlightBrightness.endIndex);
        searchlightOperaType = WaylineActionSearchlightOperateType.find(result_searchlightOperaType.result);
        ByteResult<Boolean> result_useTTS = ByteStreamHelper.booleanFromBytes(bytes, result_searchlightOperaType.endIndex);
        useTTS = result_useTTS.result;
        // The nested TTS object is decoded by the generic helper with the MegaphoneTTSParam class,
        // mirroring how toBytes wrote it.
        ByteResult<MegaphoneTTSParam> result_tts_param = ByteStreamHelper.fromBytes(bytes, result_useTTS.endIndex, MegaphoneTTSParam.class);
        ttsParam = result_tts_param.result;

        return result_tts_param.endIndex;
    }

    public TargetDetectionAlarmActionType getActionType() {
        return actionType;
    }

    /**
     * Unlike the constructor, setters store null as given; a null enum makes serializedLength and
     * toBytes fail on value(), while toJson just omits the key.
     */
    public void setActionType(TargetDetectionAlarmActionType actionType) {
        this.actionType = actionType;
    }

    public Integer getMaxDuration() {
        return maxDuration;
    }

    /**
     * A null Integer is also stored as given and left out of toJson output; how the byte methods
     * treat it is decided by ByteStreamHelper.
     */
    public void setMaxDuration(Integer maxDuration) {
        this.maxDuration = maxDuration;
    }

    public Integer getAlarmTimes() {
        return alarmTimes;
    }

    public void setAlarmTimes(Integer alarmTimes) {
        this.alarmTimes = alarmTimes;
    }

    public Integer getSpeakerSoundVolume() {
        return speakerSoundVolume;
    }

    public void setSpeakerSoundVolume(Integer speakerSoundVolume) {
        this.speakerSoundVolume = speakerSoundVolume;
    }

    public Integer getSpeakerIsLoop() {
        return speakerIsLoop;
    }

    public void setSpeakerIsLoop(Integer speakerIsLoop) {
        this.speakerIsLoop = speakerIsLoop;
    }

    public WaylineActionMegaphoneOperateType getSpeakerActionType() {
        return speakerActionType;
    }

    public void setSpeakerActionType(WaylineActionMegaphoneOperateType speakerActionType) {
        this.speakerActionType = speakerActionType;
    }

    public Integer getSpeakerPayloadPositionIndex() {
        return speakerPayloadPositionIndex;
    }

    public void setSpeakerPayloadPositionIndex(Integer speakerPayloadPositionIndex) {
        this.speakerPayloadPositionIndex = speakerPayloadPositionIndex;
    }

    public String getSpeakerFilePath() {
        return speakerFilePath;
    }

    /**
     * Strings are stored without checks and pass as they are to both the JSON and the byte
     * helpers.
     */
    public void setSpeakerFilePath(String speakerFilePath) {
        this.speakerFilePath = speakerFilePath;
    }

    public String getSpeakerFileMd5() {
        return speakerFileMd5;
    }

    public void setSpeakerFileMd5(String speakerFileMd5) {
        this.speakerFileMd5 = speakerFileMd5;
    }

    public String getSpeakerFileName() {
        return speakerFileName;
    }

    public void setSpeakerFileName(String speakerFileName) {
        this.speakerFileName = speakerFileName;
    }

    public String getSpeakerFileOriginalName() {
        return speakerFileOriginalName;
    }

    public void setSpeakerFileOriginalName(String speakerFileOriginalName) {
        this.speakerFileOriginalName = speakerFileOriginalName;
    }

    public WaylineActionMegaphoneBitrate getSpeakerBitrate() {
        return speakerBitrate;
    }

    public void setSpeakerBitrate(WaylineActionMegaphoneBitrate speakerBitrate) {
        this.speakerBitrate = speakerBitrate;
    }

    public Integer getSearchlightBrightness() {
        return searchlightBrightness;
    }

    public void setSearchlightBrightness(Integer searchlightBrightness) {
        this.searchlightBrightness = searchlightBrightness;
    }

    public WaylineActionSearchlightOperateType getSearchlightOperaType() {
        return searchlightOperaType;
    }

    public void setSearchlightOperaType(WaylineActionSearchlightOperateType searchlightOperaType) {
        this.searchlightOperaType = searchlightOperaType;
    }

    public Boolean getUseTTS() {
        return useTTS;
    }

    /**
     * useTTS and ttsParam are stored independently; nothing in this class requires ttsParam to be
     * set when useTTS is true.
     */
    public void setUseTTS(Boolean useTTS) {
        this.useTTS = useTTS;
    }

    public MegaphoneTTSParam getTtsParam() {
        return ttsParam;
    }

    /**
     * The reference is kept as passed, so later changes to that object show up in this one's JSON,
     * bytes, equality and hash.
     */
    public void setTtsParam(MegaphoneTTSParam ttsParam) {
        this.ttsParam = ttsParam;
    }

    /**
     * Calls toJson twice, once for the null test and again for the text, and falls back to an
     * empty string if toJson gives null.
     */
    @Override
    public String toString() {
        return toJson() != null ? toJson().toString() : "";
    }

    /**
     * Two instances are equal when all sixteen fields match under Objects.equals, which treats two
     * nulls as equal; the instanceof test lets an instance of a subclass compare equal to a plain
     * one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TargetDetectionAlarmActionParam)) return false;
        TargetDetectionAlarmActionParam that = (TargetDetectionAlarmActionParam) o;
        // The negated chain of negated comparisons is true only when no field differs: if just
        // speakerFileName differs, that term is true, so the OR is true and the outer negation
        // returns false.
        return !(!Objects.equals(actionType, that.actionType)
                || !Objects.equals(maxDuration, that.maxDuration)
                || !Objects.equals(alarmTimes, that.alarmTimes)
                || !Objects.equals(speakerSoundVolume, that.speakerSoundVolume)
                || !Objects.equals(speakerIsLoop, that.speakerIsLoop)
                || !Objects.equals(speakerActionType, that.speakerActionType)
                || !Objects.equals(speakerPayloadPositionIndex, that.speakerPayloadPositionIndex)
                || !Objects.equals(speakerFilePath, that.speakerFilePath)
                || !Objects.equals(speakerFileMd5, that.speakerFileMd5)
                || !Objects.equals(speakerFileName, that.speakerFileName)
                || !Objects.equals(speakerFileOriginalName, that.speakerFileOriginalName)
                || !Objects.equals(speakerBitrate, that.speakerBitrate)
                || !Objects.equals(searchlightBrightness, that.searchlightBrightness)
                || !Objects.equals(searchlightOperaType, that.searchlightOperaType)
                || !Objects.equals(useTTS, that.useTTS)
                || !Objects.equals(ttsParam, that.ttsParam));
    }

    /**
     * Hashes the same sixteen fields that equals compares, so equal instances give equal hash
     * codes; changing a field through a setter changes the hash, which matters while the instance
     * sits in a hash-based collection.
     */
    @Override
    public int hashCode() {

        return Objects.hash(actionType, maxDuration, alarmTimes, speakerSoundVolume, speakerIsLoop, speakerActionType, speakerPayloadPositionIndex, speakerFilePath, speakerFileMd5, speakerFileName, speakerFileOriginalName, speakerBitrate, searchlightBrightness, searchlightOperaType, useTTS, ttsParam);
    }
}
