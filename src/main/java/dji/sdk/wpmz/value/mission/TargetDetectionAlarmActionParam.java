/*
 * Holds the settings of a target-detection alarm action that drives a megaphone (speaker) and a
 * searchlight, and converts them between fields, JSON and a flat byte stream. JSON leaves through
 * toJson and comes back through fromJson; bytes leave through serializedLength plus toBytes and
 * come back through fromBytes. The byte layout is purely positional: serializedLength, toBytes and
 * fromBytes walk the same sixteen fields in the same order, so adding, removing or reordering a
 * field means changing all three together, and equals and hashCode as well. Enum fields travel as
 * their integer value() and are turned back into enums with find.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

//喊话器、探照灯参数
public class TargetDetectionAlarmActionParam implements DJIValue, JNIProguardKeepTag, ByteStream {
    /**
     * Defaults to UNKNOWN rather than null because serializedLength and toBytes call value() on
     * this and on the other enum fields with no null check, so these fields must be non-null
     * before any byte serialization.
     */
    TargetDetectionAlarmActionType actionType=TargetDetectionAlarmActionType.UNKNOWN;
    //最大播放时长
    Integer maxDuration=0;
    //报警次数
    Integer alarmTimes=0;
    //喊话器音量大小
    Integer speakerSoundVolume=0;
    //是否循环播放
    Integer speakerIsLoop=0;
    //喊话器操作类型
    WaylineActionMegaphoneOperateType speakerActionType= WaylineActionMegaphoneOperateType.UNKNOWN;
    //喊话器挂载位置
    Integer speakerPayloadPositionIndex =0;
    //文件路径
    String speakerFilePath="";
    //喊话文件md5值
    String speakerFileMd5="";
    //喊话文件名称
    String speakerFileName="";
    //喊话文件原始名称
    String speakerFileOriginalName="";
    //语音speakerBitrate
    WaylineActionMegaphoneBitrate speakerBitrate= WaylineActionMegaphoneBitrate.UNKNOWN;

    //强光探照灯亮度
    Integer searchlightBrightness=0;
    //强光探照灯操作类型 默认置为UNKNOWN
    WaylineActionSearchlightOperateType searchlightOperaType= WaylineActionSearchlightOperateType.UNKNOWN;

    //开启语音播放 默认false
    Boolean useTTS=false;
    //语音播放参数
    MegaphoneTTSParam ttsParam;


    /**
     * Leaves every field at its declared default: zero numbers, empty strings, UNKNOWN enums,
     * useTTS false and ttsParam null. fromJson starts from an object built here, and so can a
     * caller who then fills it with fromBytes.
     */
    public TargetDetectionAlarmActionParam(){

    }

    /**
     * A null argument is skipped, so the field keeps its default instead of becoming null; for
     * example passing null for speakerFilePath leaves it as "". Only ttsParam can end up null this
     * way, because its default is already null.
     */
    public TargetDetectionAlarmActionParam(TargetDetectionAlarmActionType actionType, Integer maxDuration, Integer alarmTimes, Integer speakerSoundVolume, Integer speakerIsLoop, WaylineActionMegaphoneOperateType speakerActionType, Integer speakerPayloadPositionIndex, String speakerFilePath, String speakerFileMd5, String speakerFileName, String speakerFileOriginalName, WaylineActionMegaphoneBitrate speakerBitrate, Integer searchlightBrightness, WaylineActionSearchlightOperateType searchlightOperaType, Boolean useTTS, MegaphoneTTSParam ttsParam) {
        if(actionType !=null){
            this.actionType = actionType;
        }
        if(maxDuration!=null){
            this.maxDuration = maxDuration;
        }
        if(alarmTimes !=null){
            this.alarmTimes = alarmTimes;
        }
        if(speakerSoundVolume !=null){
            this.speakerSoundVolume = speakerSoundVolume;
        }
        if(speakerIsLoop !=null){
            this.speakerIsLoop = speakerIsLoop;
        }
        if(speakerActionType !=null){
            this.speakerActionType = speakerActionType;
        }
        if(speakerPayloadPositionIndex !=null){
            this.speakerPayloadPositionIndex = speakerPayloadPositionIndex;
        }
        if(speakerFilePath !=null){
            this.speakerFilePath = speakerFilePath;
        }
        if(speakerFileMd5 !=null){
            this.speakerFileMd5 = speakerFileMd5;
        }
        if(speakerFileName !=null){
            this.speakerFileName = speakerFileName;
        }
        if(speakerFileOriginalName !=null){
            this.speakerFileOriginalName = speakerFileOriginalName;
        }
        if(speakerBitrate !=null){
            this.speakerBitrate = speakerBitrate;
        }
        if(searchlightBrightness !=null){
            this.searchlightBrightness = searchlightBrightness;
        }
        if(searchlightOperaType !=null){
            this.searchlightOperaType = searchlightOperaType;
        }
        if(useTTS !=null){
            this.useTTS = useTTS;
        }
        if(ttsParam !=null){
            this.ttsParam = ttsParam;
        }
    }
    /**
     * Reads every key with the throwing getters (getInt, getString, getBoolean, getJSONObject), so
     * all sixteen keys, ttsParam included, must be present with the right types. Any missing or
     * mistyped key, or unparseable text, ends in the catch, and the method returns null rather
     * than a half-filled object, so callers must check for null.
     */
    public static TargetDetectionAlarmActionParam fromJson(String json){
        TargetDetectionAlarmActionParam value = new TargetDetectionAlarmActionParam();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The stored integer code is mapped to the enum through find, mirroring toJson, which
            // writes value().
            value.actionType = TargetDetectionAlarmActionType.find(jsonObject.getInt("actionType"));
            value.maxDuration = jsonObject.getInt("maxDuration");
            value.alarmTimes = jsonObject.getInt("alarmTimes");
            value.speakerSoundVolume = jsonObject.getInt("speakerSoundVolume");
            value.speakerIsLoop = jsonObject.getInt("speakerIsLoop");
            value.speakerActionType = WaylineActionMegaphoneOperateType.find(jsonObject.getInt("speakerActionType"));
            value.speakerPayloadPositionIndex = jsonObject.getInt("speakerPayloadPositionIndex");
            value.speakerFilePath = jsonObject.getString("speakerFilePath");
            value.speakerFileMd5 = jsonObject.getString("speakerFileMd5");
            value.speakerFileName = jsonObject.getString("speakerFileName");
            value.speakerFileOriginalName = jsonObject.getString("speakerFileOriginalName");
            value.speakerBitrate= WaylineActionMegaphoneBitrate.find(jsonObject.getInt("speakerBitrate"));
            value.searchlightBrightness = jsonObject.getInt("searchlightBrightness");
            value.searchlightOperaType= WaylineActionSearchlightOperateType.find(jsonObject.getInt("searchlightOperaType"));
            value.useTTS= jsonObject.getBoolean("useTTS");
            // The nested object is turned back into text and parsed again by
            // MegaphoneTTSParam.fromJson; whatever that returns is stored as is.
            value.ttsParam = MegaphoneTTSParam.fromJson(jsonObject.getJSONObject("ttsParam").toString());
        }catch (Exception e){
            // Discards the partly filled object so a failed parse reports one result, null.
            value = null;
        }
        return value;
    }

    /**
     * Writes each non-null field under the same key that fromJson reads, with enums as their
     * value() code and ttsParam as a nested object from its own toJson. The object is created
     * before any put, so if a put throws, the stack trace is printed and the fields written so far
     * are still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // Setters accept null, so each field is checked here; a null field is left out of the
            // output rather than written as a JSON null.
            if(actionType !=null){
                object.put("actionType",actionType.value());
            }
            if(maxDuration!=null){
                object.put("maxDuration",maxDuration);
            }
            if(alarmTimes !=null){
                object.put("alarmTimes",alarmTimes);
            }
            if(speakerSoundVolume !=null){
                object.put("speakerSoundVolume",speakerSoundVolume);
            }
            if(speakerIsLoop !=null){
                object.put("speakerIsLoop",speakerIsLoop);
            }
            if(speakerActionType !=null){
                object.put("speakerActionType",speakerActionType.value());
            }
            if(speakerPayloadPositionIndex !=null){
                object.put("speakerPayloadPositionIndex",speakerPayloadPositionIndex);
            }
            if(speakerFilePath !=null){
                object.put("speakerFilePath",speakerFilePath);
            }
            if(speakerFileMd5 !=null){
                object.put("speakerFileMd5",speakerFileMd5);
            }
            if(speakerFileName !=null){
                object.put("speakerFileName",speakerFileName);
            }
            if(speakerFileOriginalName !=null){
                object.put("speakerFileOriginalName",speakerFileOriginalName);
            }
            if(speakerBitrate !=null){
                object.put("speakerBitrate",speakerBitrate.value());
            }
            if(searchlightBrightness !=null){
                object.put("searchlightBrightness",searchlightBrightness);
            }
            if(searchlightOperaType !=null){
                object.put("searchlightOperaType",searchlightOperaType.value());
            }
            if(useTTS !=null){
                object.put("useTTS",useTTS);
            }
            if(ttsParam!=null){
                object.put("ttsParam",ttsParam.toJson());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adds up the encoded size of each field in exactly the order toBytes writes them; toBytes()
     * uses this total to allocate its buffer, so any mismatch with toBytes would under- or
     * over-size that array. String sizes depend on their content, so the total varies from object
     * to object.
     */
    @Override
    public int serializedLength() {
        int size=0;
        size += ByteStreamHelper.integerGetLength(actionType.value());
        size += ByteStreamHelper.integerGetLength(maxDuration);
        size += ByteStreamHelper.integerGetLength(alarmTimes);
        size += ByteStreamHelper.integerGetLength(speakerSoundVolume);
        size += ByteStreamHelper.integerGetLength(speakerIsLoop);
        size += ByteStreamHelper.integerGetLength(speakerActionType.value());
        size += ByteStreamHelper.integerGetLength(speakerPayloadPositionIndex);
        size += ByteStreamHelper.stringGetLength(speakerFilePath);
        size += ByteStreamHelper.stringGetLength(speakerFileMd5);
        size += ByteStreamHelper.stringGetLength(speakerFileName);
        size += ByteStreamHelper.stringGetLength(speakerFileOriginalName);
        size += ByteStreamHelper.integerGetLength(speakerBitrate.value());
        size += ByteStreamHelper.integerGetLength(searchlightBrightness);
        size += ByteStreamHelper.integerGetLength(searchlightOperaType.value());
        size += ByteStreamHelper.booleanGetLength(useTTS);
        // The nested parameter object is sized through the helper with its class token, matching
        // the call toBytes makes for it.
        size += ByteStreamHelper.getLength(ttsParam,MegaphoneTTSParam.class);
        return size;
    }

    /**
     * Writes the fields in order starting at iStartPos; each helper returns the index just past
     * what it wrote, which becomes the start of the next field. The return value is therefore an
     * absolute end index, not a byte count: starting at 10 and writing 40 bytes returns 50.
     */
    @Override
    public int toBytes(byte[] bytes, int iStartPos) {
        int offset = 0;
        // The first write starts at iStartPos, not at offset, so the initial zero of offset is
        // never used as a position.
        offset = ByteStreamHelper.integerToBytes(bytes,actionType.value(),iStartPos);
        offset = ByteStreamHelper.integerToBytes(bytes,maxDuration,offset);
        offset = ByteStreamHelper.integerToBytes(bytes,alarmTimes,offset);
        offset = ByteStreamHelper.integerToBytes(bytes,speakerSoundVolume,offset);
        offset = ByteStreamHelper.integerToBytes(bytes,speakerIsLoop,offset);
        offset = ByteStreamHelper.integerToBytes(bytes,speakerActionType.value(),offset);
        offset = ByteStreamHelper.integerToBytes(bytes,speakerPayloadPositionIndex,offset);
        offset = ByteStreamHelper.stringToBytes(bytes,speakerFilePath,offset);
        offset = ByteStreamHelper.stringToBytes(bytes,speakerFileMd5,offset);
        offset = ByteStreamHelper.stringToBytes(bytes,speakerFileName,offset);
        offset = ByteStreamHelper.stringToBytes(bytes,speakerFileOriginalName,offset);
        offset = ByteStreamHelper.integerToBytes(bytes,speakerBitrate.value(),offset);
        offset = ByteStreamHelper.integerToBytes(bytes,searchlightBrightness,offset);
        offset = ByteStreamHelper.integerToBytes(bytes,searchlightOperaType.value(),offset);
        offset = ByteStreamHelper.booleanToBytes(bytes,useTTS,offset);
        // The nested object goes last, written by the helper with its class token, and its end
        // index is what this method returns.
        offset = ByteStreamHelper.toBytes(bytes,ttsParam,offset,MegaphoneTTSParam.class);
        return offset;

    }

    /**
     * Allocates exactly serializedLength() bytes and writes from index 0; the end index that
     * toBytes returns is not needed because it equals the array length.
     */
    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes,0);
        return bytes;
    }

    /**
     * Reads the fields back in the same order toBytes wrote them, passing each result's endIndex
     * on as the start of the next read. The fields of this object are overwritten in place, and
     * the returned end index lets a caller go on reading whatever follows in the same array.
     * Reading from the position where toBytes started yields the same field values and the same
     * end index.
     */
    @Override
    public int fromBytes(byte[] bytes, int iStartPos) {
        int offset = 0;
        ByteResult<Integer> result = ByteStreamHelper.integerFromBytes(bytes,iStartPos);
        // Integer codes are turned back into enums through find, as fromJson does.
        actionType = TargetDetectionAlarmActionType.find(result.result);
        offset = result.endIndex;
        ByteResult<Integer> maxDurationResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        maxDuration = maxDurationResult.result;
        offset = maxDurationResult.endIndex;
        ByteResult<Integer> alarmTimesResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        alarmTimes = alarmTimesResult.result;
        offset = alarmTimesResult.endIndex;
        ByteResult<Integer> speakerSoundVolumeResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        speakerSoundVolume = speakerSoundVolumeResult.result;
        offset = speakerSoundVolumeResult.endIndex;
        ByteResult<Integer> speakerIsLoopResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        speakerIsLoop = speakerIsLoopResult.result;
        offset = speakerIsLoopResult.endIndex;
        ByteResult<Integer> speakerActionTypeResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        speakerActionType = WaylineActionMegaphoneOperateType.find(speakerActionTypeResult.result);
        offset = speakerActionTypeResult.endIndex;
        ByteResult<Integer> speakerPayloadPositionIndexResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        speakerPayloadPositionIndex = speakerPayloadPositionIndexResult.result;
        offset = speakerPayloadPositionIndexResult.endIndex;
        ByteResult<String> speakerFilePathResult = ByteStreamHelper.stringFromBytes(bytes,offset);
        speakerFilePath = speakerFilePathResult.result;
        offset = speakerFilePathResult.endIndex;
        ByteResult<String> speakerFileMd5Result = ByteStreamHelper.stringFromBytes(bytes,offset);
        speakerFileMd5 = speakerFileMd5Result.result;
        offset = speakerFileMd5Result.endIndex;
        ByteResult<String> speakerFileNameResult = ByteStreamHelper.stringFromBytes(bytes,offset);
        speakerFileName = speakerFileNameResult.result;
        offset = speakerFileNameResult.endIndex;
        ByteResult<String> speakerFileOriginalNameResult = ByteStreamHelper.stringFromBytes(bytes,offset);
        speakerFileOriginalName = speakerFileOriginalNameResult.result;
        offset = speakerFileOriginalNameResult.endIndex;
        ByteResult<Integer> speakerBitrateResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        speakerBitrate = WaylineActionMegaphoneBitrate.find(speakerBitrateResult.result);
        offset = speakerBitrateResult.endIndex;
        ByteResult<Integer> searchlightBrightnessResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        searchlightBrightness = searchlightBrightnessResult.result;
        offset = searchlightBrightnessResult.endIndex;
        ByteResult<Integer> searchlightOperaTypeResult = ByteStreamHelper.integerFromBytes(bytes,offset);
        searchlightOperaType = WaylineActionSearchlightOperateType.find(searchlightOperaTypeResult.result);
        offset = searchlightOperaTypeResult.endIndex;
        // The flag is read with the boolean helper to match booleanToBytes in toBytes; using an
        // integer read here would shift every later field.
        ByteResult<Boolean> useTTSResult = ByteStreamHelper.booleanFromBytes(bytes,offset);
        useTTS = useTTSResult.result;
        offset = useTTSResult.endIndex;
        // The nested object is decoded by the helper with its class token, matching how toBytes
        // and serializedLength handle it.
        ByteResult<MegaphoneTTSParam> ttsParamResult = ByteStreamHelper.fromBytes(bytes,offset,MegaphoneTTSParam.class);
        ttsParam = ttsParamResult.result;
        offset = ttsParamResult.endIndex;
        return offset;
    }

    public TargetDetectionAlarmActionType getActionType() {
        return actionType;
    }

    /**
     * Unlike the full constructor, the setters store null as given; a null enum here stops the
     * byte methods, and a null field of any kind is left out of toJson output.
     */
    public void setActionType(TargetDetectionAlarmActionType actionType) {
        this.actionType = actionType;
    }

    public Integer getMaxDuration() {
        return maxDuration;
    }

    /**
     * The value is stored unchecked; the JSON and byte paths write whatever is held here.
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

    /**
     * Holds the looping choice as an Integer that is written and read with the integer helpers,
     * not the boolean ones.
     */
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
     * Changing the string changes its encoded size, which serializedLength recomputes on each
     * call, so a buffer sized before this call may no longer fit.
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
     * Stored as a Boolean and written with the boolean helpers in the byte path, unlike
     * speakerIsLoop.
     */
    public void setUseTTS(Boolean useTTS) {
        this.useTTS = useTTS;
    }

    public MegaphoneTTSParam getTtsParam() {
        return ttsParam;
    }

    /**
     * Passing null leaves ttsParam out of toJson output, while fromJson needs that key to be
     * present.
     */
    public void setTtsParam(MegaphoneTTSParam ttsParam) {
        this.ttsParam = ttsParam;
    }

    /**
     * Builds the JSON twice, once for the null check and once for the text, and returns "" when
     * toJson gives null.
     */
    @Override
    public String toString() {
        return toJson()!=null?toJson().toString():"";
    }

    /**
     * Compares all sixteen fields with Objects.equals, so two null fields count as equal. The
     * instanceof test means a subclass instance can compare equal to this class, and the ttsParam
     * comparison relies on MegaphoneTTSParam.equals.
     */
    @Override
    public boolean equals(Object object){
        if (this == object) return true;
        if (!(object instanceof TargetDetectionAlarmActionParam)) return false;
        TargetDetectionAlarmActionParam that = (TargetDetectionAlarmActionParam) object;
        return Objects.equals(this.actionType,that.actionType)
                && Objects.equals(this.maxDuration,that.maxDuration)
                && Objects.equals(this.alarmTimes,that.alarmTimes)
                && Objects.equals(this.speakerSoundVolume,that.speakerSoundVolume)
                && Objects.equals(this.speakerIsLoop,that.speakerIsLoop)
                && Objects.equals(this.speakerActionType,that.speakerActionType)
                && Objects.equals(this.speakerPayloadPositionIndex,that.speakerPayloadPositionIndex)
                && Objects.equals(this.speakerFilePath,that.speakerFilePath)
                && Objects.equals(this.speakerFileMd5,that.speakerFileMd5)
                && Objects.equals(this.speakerFileName,that.speakerFileName)
                && Objects.equals(this.speakerFileOriginalName,that.speakerFileOriginalName)
                && Objects.equals(this.speakerBitrate,that.speakerBitrate)
                && Objects.equals(this.searchlightBrightness,that.searchlightBrightness)
                && Objects.equals(this.searchlightOperaType,that.searchlightOperaType)
                && Objects.equals(this.useTTS,that.useTTS)
                && Objects.equals(this.ttsParam,that.ttsParam);
    }
    /**
     * Hashes the same sixteen fields that equals compares, in the same order, so objects that are
     * equal give the same hash; a field added to equals must also be added here.
     */
    @Override
    public int hashCode(){
        return Objects.hash(actionType,maxDuration,alarmTimes,speakerSoundVolume,speakerIsLoop,speakerActionType,speakerPayloadPositionIndex,speakerFilePath,speakerFileMd5,speakerFileName,speakerFileOriginalName,speakerBitrate,searchlightBrightness,searchlightOperaType,useTTS,ttsParam);
    }
}
