/*
 * Holds the settings for a speaker alarm action in target detection: volume, loop flag, rate,
 * action type, payload position, the path, MD5 and original name of an audio file, and a bitrate
 * enum. fromJson and toJson carry the settings through JSON. serializedLength, toBytes and
 * fromBytes carry them through bytes in a fixed layout: five integers, then three strings, then
 * the bitrate code. The three byte methods must keep that exact order, or decoding assigns bytes
 * to the wrong fields.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class TargetDetectionAlarmActionSpeakerParam implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**
     * 音量
     */
    Integer soundVolume = 0;

    /**
     * 是否循环
     */
    Integer isLoop = 0;

    /**
     * 采样率
     */
    Integer biteRate = 0;

    /**
     * 类型
     */
    Integer actionType = 0;

    /**
     * 喊话器负载位置
     */
    Integer payloadPositionIndex = 0;

    /**
     * 本次任务相关文件路径
     */
    String filePath = "";

    /**
     * filePath指向的文件 MD5
     */
    String fileMd5 = "";

    /**
     * 音效文件原始名字
     */
    String fileOriginalName = "";

    /**
     * 喊话器码率
     */
    WaylineActionMegaphoneBitrate bitrate = WaylineActionMegaphoneBitrate.UNKNOWN;

    public TargetDetectionAlarmActionSpeakerParam() {

    }

    /**
     * Each argument is checked on its own. A null keeps only that field's default of 0, an empty
     * string or UNKNOWN, while the other arguments are still stored. The new object therefore
     * holds no null field until a setter assigns one.
     */
    public TargetDetectionAlarmActionSpeakerParam(Integer soundVolume, Integer isLoop, Integer biteRate, Integer actionType,Integer payloadPositionIndex, String filePath, String fileMd5, String fileOriginalName, WaylineActionMegaphoneBitrate bitrate) {
        if (null != soundVolume) {
            this.soundVolume = soundVolume;
        }
        if (null != isLoop) {
            this.isLoop = isLoop;
        }
        if (null != biteRate) {
            this.biteRate = biteRate;
        }
        if (null != actionType) {
            this.actionType = actionType;
        }
        if (null != payloadPositionIndex) {
            this.payloadPositionIndex = payloadPositionIndex;
        }
        if (null != filePath) {
            this.filePath = filePath;
        }
        if (null != fileMd5) {
            this.fileMd5 = fileMd5;
        }
        if (null != fileOriginalName) {
            this.fileOriginalName = fileOriginalName;
        }
        if (null != bitrate) {
            this.bitrate = bitrate;
        }
    }

    /**
     * All nine keys must be present and of usable type. If any is missing, the getter for that key
     * throws; unparsable text makes the JSONObject constructor throw. In either case the method
     * returns null instead of an object with some fields still at their defaults. For example,
     * text that lacks only "fileOriginalName" still yields null.
     */
    public static TargetDetectionAlarmActionSpeakerParam fromJson(String jsonString) {
        TargetDetectionAlarmActionSpeakerParam value = new TargetDetectionAlarmActionSpeakerParam();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            value.soundVolume = jsonObject.getInt("soundVolume");
            value.isLoop = jsonObject.getInt("isLoop");
            value.biteRate = jsonObject.getInt("biteRate");
            value.actionType = jsonObject.getInt("actionType");
            value.payloadPositionIndex = jsonObject.getInt("payloadPositionIndex");
            value.filePath = jsonObject.getString("filePath");
            value.fileMd5 = jsonObject.getString("fileMd5");
            value.fileOriginalName = jsonObject.getString("fileOriginalName");
            // The bitrate is read as an integer code and turned back into the enum by find,
            // pairing with value() in toJson and toBytes.
            value.bitrate = WaylineActionMegaphoneBitrate.find(jsonObject.getInt("bitrate"));
        } catch (Exception e) {
            return null;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject rootObject = null;
        try {
            rootObject = new JSONObject();
            // Each null check drops a field that a setter cleared, so the JSON then has fewer than
            // nine keys. If a put throws, the exception is only printed and the object built so
            // far is returned.
            if (null != this.soundVolume) {
                rootObject.put("soundVolume", this.soundVolume);
            }
            if (null != this.isLoop) {
                rootObject.put("isLoop", this.isLoop);
            }
            if (null != this.biteRate) {
                rootObject.put("biteRate", this.biteRate);
            }
            if (null != this.actionType) {
                rootObject.put("actionType", this.actionType);
            }
            if (null != this.payloadPositionIndex) {
                rootObject.put("payloadPositionIndex", this.payloadPositionIndex);
            }
            if (null != this.filePath) {
                rootObject.put("filePath", this.filePath);
            }
            if (null != this.fileMd5) {
                rootObject.put("fileMd5", this.fileMd5);
            }
            if (null != this.fileOriginalName) {
                rootObject.put("fileOriginalName", this.fileOriginalName);
            }
            if (null != this.bitrate) {
                rootObject.put("bitrate", this.bitrate.value());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootObject;
    }

    /**
     * Adds each field's encoded size in the order toBytes writes them, so toBytes() can allocate
     * an array that is filled exactly. The three string sizes depend on their current text, so the
     * result changes whenever a path, hash or name is set. bitrate must be non-null because
     * value() is called on it.
     */
    public int serializedLength() {
        return ByteStreamHelper.integerGetLength(this.soundVolume) +
                ByteStreamHelper.integerGetLength(this.isLoop) +
                ByteStreamHelper.integerGetLength(this.biteRate) +
                ByteStreamHelper.integerGetLength(this.actionType) +
                ByteStreamHelper.integerGetLength(this.payloadPositionIndex) +
                ByteStreamHelper.stringGetLength(this.filePath) +
                ByteStreamHelper.stringGetLength(this.fileMd5) +
                ByteStreamHelper.stringGetLength(this.fileOriginalName) +
                ByteStreamHelper.integerGetLength(this.bitrate.value());
    }

    /**
     * Each helper returns the next free position, which feeds the following write. The final
     * return is the index just past the bitrate code. buf needs room for serializedLength() bytes
     * starting at offset, which is what toBytes() provides.
     */
    public int toBytes(byte [] buf, int offset) {
        int position = offset;
        position = ByteStreamHelper.integerToBytes(buf, this.soundVolume, position);
        position = ByteStreamHelper.integerToBytes(buf, this.isLoop, position);
        position = ByteStreamHelper.integerToBytes(buf, this.biteRate, position);
        position = ByteStreamHelper.integerToBytes(buf, this.actionType, position);
        position = ByteStreamHelper.integerToBytes(buf, this.payloadPositionIndex, position);
        position = ByteStreamHelper.stringToBytes(buf, this.filePath, position);
        position = ByteStreamHelper.stringToBytes(buf, this.fileMd5, position);
        position = ByteStreamHelper.stringToBytes(buf, this.fileOriginalName, position);
        position = ByteStreamHelper.integerToBytes(buf, this.bitrate.value(), position);
        return position;
    }

    @Override
    public byte[] toBytes() {
        // The array is sized before writing, so the write at offset 0 fills it exactly and its
        // returned position is not needed.
        byte[] byteArray = new byte[serializedLength()];
        this.toBytes(byteArray, 0);
        return byteArray;
    }

    /**
     * Decodes in the order toBytes writes, chaining every read from the previous endIndex. The
     * returned index lets a caller continue with further values packed after this one.
     */
    public int fromBytes(byte [] buf, int offset) {
        ByteResult<Integer> intResult = ByteStreamHelper.integerFromBytes(buf, offset);
        this.soundVolume = intResult.result;

        intResult = ByteStreamHelper.integerFromBytes(buf, intResult.endIndex);
        this.isLoop = intResult.result;

        intResult = ByteStreamHelper.integerFromBytes(buf, intResult.endIndex);
        this.biteRate = intResult.result;

        intResult = ByteStreamHelper.integerFromBytes(buf, intResult.endIndex);
        this.actionType = intResult.result;

        intResult = ByteStreamHelper.integerFromBytes(buf, intResult.endIndex);
        this.payloadPositionIndex = intResult.result;

        // The first string read starts where payloadPositionIndex ended; the integer result is
        // used only for its endIndex.
        ByteResult<String> stringResult = ByteStreamHelper.stringFromBytes(buf, intResult.endIndex);
        this.filePath = stringResult.result;

        stringResult = ByteStreamHelper.stringFromBytes(buf, stringResult.endIndex);
        this.fileMd5 = stringResult.result;

        stringResult = ByteStreamHelper.stringFromBytes(buf, stringResult.endIndex);
        this.fileOriginalName = stringResult.result;

        // Decoding switches back to integers for the trailing bitrate code, starting at the end of
        // fileOriginalName.
        intResult = ByteStreamHelper.integerFromBytes(buf, stringResult.endIndex);
        this.bitrate = WaylineActionMegaphoneBitrate.find(intResult.result);
        return intResult.endIndex;
    }

    public Integer getSoundVolume() {
        return soundVolume;
    }

    public void setSoundVolume(Integer soundVolume) {
        this.soundVolume = soundVolume;
    }

    public Integer getIsLoop() {
        return isLoop;
    }

    public void setIsLoop(Integer isLoop) {
        this.isLoop = isLoop;
    }

    public Integer getBiteRate() {
        return biteRate;
    }

    public void setBiteRate(Integer biteRate) {
        this.biteRate = biteRate;
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public Integer getPayloadPositionIndex() {
        return payloadPositionIndex;
    }

    public void setPayloadPositionIndex(Integer payloadPositionIndex) {
        this.payloadPositionIndex = payloadPositionIndex;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFileOriginalName() {
        return fileOriginalName;
    }

    public void setFileOriginalName(String fileOriginalName) {
        this.fileOriginalName = fileOriginalName;
    }

    public WaylineActionMegaphoneBitrate getBitrate() {
        return bitrate;
    }

    public void setBitrate(WaylineActionMegaphoneBitrate bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        // Returns an empty string when toJson gives null.
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (! (obj instanceof TargetDetectionAlarmActionSpeakerParam)) {
            return false;
        }

        TargetDetectionAlarmActionSpeakerParam that = (TargetDetectionAlarmActionSpeakerParam)obj;
        // Compares all nine fields with Objects.equals, so two null fields count as equal. The
        // instanceof check also accepts subclass instances.
        return Objects.equals(this.soundVolume, that.soundVolume)
                && Objects.equals(this.isLoop, that.isLoop)
                && Objects.equals(this.biteRate, that.biteRate)
                && Objects.equals(this.actionType, that.actionType)
                && Objects.equals(this.payloadPositionIndex, that.payloadPositionIndex)
                && Objects.equals(this.filePath, that.filePath)
                && Objects.equals(this.fileMd5, that.fileMd5)
                && Objects.equals(this.fileOriginalName, that.fileOriginalName)
                && Objects.equals(this.bitrate, that.bitrate);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal objects produce equal hashes.
        return  Objects.hash(this.soundVolume, this.isLoop, this.biteRate, this.actionType, this.payloadPositionIndex,
                this.filePath, this.fileMd5, this.fileOriginalName, this.bitrate);
    }
}
