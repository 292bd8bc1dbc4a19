/*
 * Holds the settings of a set-focus-type action: a payload position index, a list of camera lens
 * types and a focus type. It converts them to and from JSON and a binary layout. In both forms
 * each enum travels as its integer code, written with value() and read back with find(). The
 * binary layout is the index, then a 4-byte lens count, then each lens code, then the focus code.
 * serializedLength must add up exactly those pieces, because toBytes() sizes its buffer from it,
 * and fromBytes must read them in the same order.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionSetFocusTypeParam implements CorpValue, JNIProguardKeepTag, ByteStream {

    /**
     * 负载位置索引
     */
    Integer payloadPositionIndex = 0;

    /**
     * 镜头枚举(相机类型枚举)
     */
    List<CameraLensType> payloadLensIndex = new ArrayList<>();

    /**
     * 聚焦类型枚举
     */
    WaylineActionCameraFocusType focusType = WaylineActionCameraFocusType.UNKNOWN;

    public ActionSetFocusTypeParam() {
    }

    /**
     * A null argument leaves that field at its default (0, an empty list, UNKNOWN), so the fields
     * start non-null here.
     */
    public ActionSetFocusTypeParam(Integer payloadPositionIndex, List<CameraLensType> payloadLensIndex, WaylineActionCameraFocusType focusType) {
        if (payloadPositionIndex != null) this.payloadPositionIndex = payloadPositionIndex;
        // The caller's list is stored as is, so later changes to it show up in this object.
        if (payloadLensIndex != null) this.payloadLensIndex = payloadLensIndex;
        if (focusType != null) this.focusType = focusType;
    }


    /**
     * Returns null rather than throwing when the text fails to parse or any of the three keys is
     * missing or not numeric; a partly filled object is never returned.
     */
    public static ActionSetFocusTypeParam fromJson(String jsonObject) {

        ActionSetFocusTypeParam result = new ActionSetFocusTypeParam();

        try {
            JSONObject jsonCameraFocusParam = new JSONObject(jsonObject);
            result.payloadPositionIndex = jsonCameraFocusParam.getInt("payloadPositionIndex");
            JSONArray payloadLensIndexArray = jsonCameraFocusParam.getJSONArray("payloadLensIndex");
            for (int i = 0; i < payloadLensIndexArray.length(); i++) {
                // Each array entry is an integer lens code mapped through CameraLensType.find; for
                // example [0, 2] gives two list elements in that order.
                result.payloadLensIndex.add(CameraLensType.find(payloadLensIndexArray.getInt(i)));
            }
            result.focusType = WaylineActionCameraFocusType.find(jsonCameraFocusParam.getInt("focusType"));
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 获取转化为Json对象的值
     */
    @Override
    public JSONObject toJson() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            // Null fields are left out of the JSON, which fromJson would then reject because it
            // requires all three keys.
            if (payloadPositionIndex != null)
                result.put("payloadPositionIndex", payloadPositionIndex);
            if (payloadLensIndex != null) {
                JSONArray itemList = new JSONArray();
                for (int i = 0; i < payloadLensIndex.size(); i++) {
                    itemList.put(payloadLensIndex.get(i).value());
                }
                result.put("payloadLensIndex", itemList);
            }
            if (focusType != null)
                result.put("focusType", focusType.value());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int serializedLength() {
        int len = 0;

        // The size is built from the same pieces, in the same order, that toBytes writes; with two
        // lenses it is len(index) + 4 + len(lens0) + len(lens1) + len(focus).
        len += ByteStreamHelper.integerGetLength(payloadPositionIndex);

        // 列表长度占4字节
        len += 4;

        // 向量各个成员枚举类型变量
        for (int i = 0; i < payloadLensIndex.size(); i++) {
            len = ByteStreamHelper.integerGetLength(payloadLensIndex.get(i).value()) + len;
        }

        // 枚举类型WaylineActionCameraFocusType变量
        len += ByteStreamHelper.integerGetLength(focusType.value());

        return len;

    }

    /**
     * Writes into buf starting at offset and returns the offset just past the last byte, so a
     * caller can chain further writes; buf must hold serializedLength() bytes from offset.
     */
    @Override
    public int toBytes(byte[] buf, int offset) {
        int currOffset = offset;

        // 整数类型变量
        currOffset = ByteStreamHelper.integerToBytes(buf, payloadPositionIndex, currOffset);

        // 向量 payloadLensIndex
        int len = payloadLensIndex.size();

        // 向量 payloadLensIndex 的长度写成4字节
        ByteStreamHelper.intArrayTobyte(buf, currOffset, len);
        // The count helper is given an offset but returns nothing, so the cursor is moved past the
        // 4 count bytes here.
        currOffset += 4;

        // 向量各个成员枚举类型变量
        for (int i = 0; i < len; i++) {
            currOffset = ByteStreamHelper.integerToBytes(buf, payloadLensIndex.get(i).value(), currOffset);
        }

        // 枚举类型WaylineActionCameraFocusType变量
        currOffset = ByteStreamHelper.integerToBytes(buf, focusType.value(), currOffset);

        return currOffset;
    }

    @Override
    public byte[] toBytes() {
        byte[] buf = new byte[serializedLength()];
        // The returned end offset is not needed because the buffer was sized to fit exactly.
        toBytes(buf, 0);
        return buf;
    }

    /**
     * Reads fields in the order toBytes writes them and returns the offset after the last byte
     * read.
     */
    @Override
    public int fromBytes(byte[] bytes, int offset) {
        int currOffset = offset;

        // 整数类型变量
        ByteResult byteResult = ByteStreamHelper.integerFromBytes(bytes, currOffset);
        payloadPositionIndex = (Integer) byteResult.result;
        currOffset = byteResult.endIndex;


        // A fresh list replaces the old one, so a list handed out by the getter or passed to a
        // setter is not cleared or appended to.
        payloadLensIndex = new ArrayList<>();

        // 列表长度，4字节小端
        int len = ByteBuffer.wrap(bytes, currOffset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        currOffset += 4;

        // 向量各个成员枚举类型变量
        for (int i = 0; i < len; i++) {
            byteResult = ByteStreamHelper.integerFromBytes(bytes, currOffset);
            currOffset = byteResult.endIndex;
            payloadLensIndex.add(CameraLensType.find(((Integer) byteResult.result).intValue()));
        }

        // 枚举类型WaylineActionCameraFocusType变量
        byteResult = ByteStreamHelper.integerFromBytes(bytes, currOffset);
        focusType = WaylineActionCameraFocusType.find((Integer) byteResult.result);
        currOffset = byteResult.endIndex;

        return currOffset;
    }

    /**
     * 获取负载位置索引
     */
    public Integer getPayloadPositionIndex() {
        return payloadPositionIndex;
    }

    /**
     * 设置负载位置索引
     */
    public void setPayloadPositionIndex(Integer payloadPositionIndex) {
        this.payloadPositionIndex = payloadPositionIndex;
    }

    /**
     * 获取镜头枚举(相机类型枚举)
     *
     * @return payloadLensIndex
     */
    public List<CameraLensType> getPayloadLensIndex() {
        // Returns the live list; changing it changes this object's JSON, bytes, equality and hash.
        return payloadLensIndex;
    }

    /**
     * 设置镜头枚举(相机类型枚举)
     */
    public void setPayloadLensIndex(List<CameraLensType> payloadLensIndex) {
        this.payloadLensIndex = payloadLensIndex;
    }

    /**
     * 获取聚焦类型
     */
    public WaylineActionCameraFocusType getFocusType() {
        return focusType;
    }

    /**
     * 设置聚焦类型
     */
    public void setFocusType(WaylineActionCameraFocusType focusType) {
        this.focusType = focusType;
    }


    @Override
    public String toString() {
        // Yields an empty string only when toJson gives null; otherwise it is the JSON text.
        return this.toJson() != null ? this.toJson().toString() : "";
    }


    //成员变量比较判断
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActionSetFocusTypeParam)) return false;
        ActionSetFocusTypeParam cameraFocusParam = (ActionSetFocusTypeParam) o;
        // The lens lists are compared element by element in order, so [A, B] and [B, A] are not
        // equal.
        return Objects.equals(payloadPositionIndex, cameraFocusParam.payloadPositionIndex) &&
                Objects.equals(payloadLensIndex, cameraFocusParam.payloadLensIndex) &&
                Objects.equals(focusType, cameraFocusParam.focusType);
    }

    //由成员变量计算哈希值
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping equal objects at equal hashes.
        return Objects.hash(payloadPositionIndex, payloadLensIndex, focusType);
    }
}
