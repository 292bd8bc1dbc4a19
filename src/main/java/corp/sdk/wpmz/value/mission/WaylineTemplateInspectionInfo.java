/*
 * Holds a wayline template's inspection settings: vertical and horizontal avoidance distances,
 * point-cloud file paths, two lists of 3D coordinates, a height and a bridge scan scene type. It
 * converts these to and from JSON, and to and from a byte layout written through ByteStreamHelper.
 * The byte layout has one fixed field order that serializedLength, toBytes and fromBytes must all
 * follow; changing one of them without the others shifts every later field. In both formats the
 * scene type travels as its integer value() and is turned back into a constant with
 * BridgeScanSceneType.find.
 */
package corp.sdk.wpmz.value.mission;

import corp.sdk.wpmz.jni.JNIProguardKeepTag;
import corp.sdk.wpmz.value.ByteResult;
import corp.sdk.wpmz.value.ByteStream;
import corp.sdk.wpmz.value.ByteStreamHelper;
import corp.sdk.wpmz.value.base.CorpValue;
import dji.sdk.wpmz.value.mission.BridgeScanSceneType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 航线模板巡检信息
 */
public class WaylineTemplateInspectionInfo implements CorpValue,
        JNIProguardKeepTag,
        ByteStream {

    /**
     * 垂直避让距离
     */
    Double vertAvoidDist;

    /**
     * 水平避让距离
     */
    Double horizAvoidDist;

    /**
     * 点云文件路径
     */
    List<String> pointCloudFilePath;

    /**
     * 坐标
     */
    List<WaylineLocationCoordinate3D> coordinates;

    /**
     * 高度
     */
    Double height;

    /**
     * 桥梁扫描场景类型
     */
    BridgeScanSceneType sceneType;

    /**
     * 立面区域坐标
     */
    List<WaylineLocationCoordinate3D> facadeRegionCoordinates;

    /**
     * Gives every field a non-null default (empty lists, 0.0 and BridgeScanSceneType.UNKNOWN), so
     * a fresh object can be serialized and fromJson can add to the lists directly.
     */
    public WaylineTemplateInspectionInfo() {
        vertAvoidDist = 0.0;
        horizAvoidDist = 0.0;
        pointCloudFilePath = new ArrayList<>();
        coordinates = new ArrayList<>();
        height = 0.0;
        sceneType = BridgeScanSceneType.UNKNOWN;
        facadeRegionCoordinates = new ArrayList<>();
    }

    /**
     * Starts from the same defaults as the no-argument constructor and overrides a field only with
     * a non-null argument, so passing null for sceneType keeps UNKNOWN; lists are stored as given,
     * not copied.
     */
    public WaylineTemplateInspectionInfo(Double vertAvoidDist,
                                         Double horizAvoidDist,
                                         List<String> pointCloudFilePath,
                                         List<WaylineLocationCoordinate3D> coordinates,
                                         Double height,
                                         BridgeScanSceneType sceneType,
                                         List<WaylineLocationCoordinate3D> facadeRegionCoordinates) {
        this.vertAvoidDist = 0.0;
        this.horizAvoidDist = 0.0;
        this.pointCloudFilePath = new ArrayList<>();
        this.coordinates = new ArrayList<>();
        this.height = 0.0;
        this.sceneType = BridgeScanSceneType.UNKNOWN;
        this.facadeRegionCoordinates = new ArrayList<>();
        if (vertAvoidDist != null) {
            this.vertAvoidDist = vertAvoidDist;
        }
        if (horizAvoidDist != null) {
            this.horizAvoidDist = horizAvoidDist;
        }
        if (pointCloudFilePath != null) {
            this.pointCloudFilePath = pointCloudFilePath;
        }
        if (coordinates != null) {
            this.coordinates = coordinates;
        }
        if (height != null) {
            this.height = height;
        }
        if (sceneType != null) {
            this.sceneType = sceneType;
        }
        if (facadeRegionCoordinates != null) {
            this.facadeRegionCoordinates = facadeRegionCoordinates;
        }
    }

    /**
     * All seven keys are required: a missing key, a wrong type or a failed nested parse throws
     * inside the try and yields null instead of a partly filled object.
     */
    public static WaylineTemplateInspectionInfo fromJson(String json) {
        try {
            WaylineTemplateInspectionInfo waylineTemplateInspectionInfo = new WaylineTemplateInspectionInfo();
            JSONObject jsonObject = new JSONObject(json);
            waylineTemplateInspectionInfo.vertAvoidDist = jsonObject.getDouble("vertAvoidDist");
            waylineTemplateInspectionInfo.horizAvoidDist = jsonObject.getDouble("horizAvoidDist");
            // Path strings are added unchanged, while the coordinate items below are read as
            // strings and parsed with WaylineLocationCoordinate3D.fromJson.
            JSONArray pointCloudFilePathJsonArray = jsonObject.getJSONArray("pointCloudFilePath");
            for (int i = 0; i < pointCloudFilePathJsonArray.length(); i++) {
                String itemJson = pointCloudFilePathJsonArray.getString(i);
                waylineTemplateInspectionInfo.pointCloudFilePath.add(itemJson);
            }
            JSONArray coordinatesJsonArray = jsonObject.getJSONArray("coordinates");
            for (int i = 0; i < coordinatesJsonArray.length(); i++) {
                String itemJson = coordinatesJsonArray.getString(i);
                waylineTemplateInspectionInfo.coordinates.add(WaylineLocationCoordinate3D.fromJson(itemJson));
            }
            waylineTemplateInspectionInfo.height = jsonObject.getDouble("height");
            // The scene type is stored in JSON as its integer code, the same code toJson writes
            // from sceneType.value().
            waylineTemplateInspectionInfo.sceneType = BridgeScanSceneType.find(jsonObject.getInt("sceneType"));
            JSONArray facadeRegionCoordinatesJsonArray = jsonObject.getJSONArray("facadeRegionCoordinates");
            for (int i = 0; i < facadeRegionCoordinatesJsonArray.length(); i++) {
                String itemJson = facadeRegionCoordinatesJsonArray.getString(i);
                waylineTemplateInspectionInfo.facadeRegionCoordinates.add(WaylineLocationCoordinate3D.fromJson(itemJson));
            }

            return waylineTemplateInspectionInfo;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (vertAvoidDist != null) {
                jsonObject.put("vertAvoidDist", vertAvoidDist);
            }
            if (horizAvoidDist != null) {
                jsonObject.put("horizAvoidDist", horizAvoidDist);
            }
            if (pointCloudFilePath != null) {
                JSONArray pointCloudFilePathJsonArray = new JSONArray();
                for (int i = 0; i < pointCloudFilePath.size(); i++) {
                    pointCloudFilePathJsonArray.put(pointCloudFilePath.get(i));
                }
                jsonObject.put("pointCloudFilePath", pointCloudFilePathJsonArray);
            }
            if (coordinates != null) {
                JSONArray coordinatesJsonArray = new JSONArray();
                for (int i = 0; i < coordinates.size(); i++) {
                    coordinatesJsonArray.put(coordinates.get(i).toJson());
                }
                jsonObject.put("coordinates", coordinatesJsonArray);
            }
            if (height != null) {
                jsonObject.put("height", height);
            }
            if (sceneType != null) {
                jsonObject.put("sceneType", sceneType.value());
            }
            if (facadeRegionCoordinates != null) {
                JSONArray facadeRegionCoordinatesJsonArray = new JSONArray();
                for (int i = 0; i < facadeRegionCoordinates.size(); i++) {
                    facadeRegionCoordinatesJsonArray.put(facadeRegionCoordinates.get(i).toJson());
                }
                jsonObject.put("facadeRegionCoordinates", facadeRegionCoordinatesJsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int serializedLength() {
        int offset = 0;
        offset += ByteStreamHelper.doubleGetLength(vertAvoidDist);
        offset += ByteStreamHelper.doubleGetLength(horizAvoidDist);
        offset += ByteStreamHelper.stringArrayGetLength(pointCloudFilePath);
        offset += ByteStreamHelper.arrayGetLength(coordinates);
        offset += ByteStreamHelper.doubleGetLength(height);
        // Unlike toJson, this calls sceneType.value() without a null check, so sceneType must be
        // set before bytes are sized or written.
        offset += ByteStreamHelper.integerGetLength(sceneType.value());
        offset += ByteStreamHelper.arrayGetLength(facadeRegionCoordinates);
        return offset;
    }

    @Override
    public int toBytes(byte[] bytes, int offset) {
        offset = ByteStreamHelper.doubleToBytes(bytes, vertAvoidDist, offset);
        offset = ByteStreamHelper.doubleToBytes(bytes, horizAvoidDist, offset);
        offset = ByteStreamHelper.stringArrayToBytes(bytes, pointCloudFilePath, offset);
        offset = ByteStreamHelper.arrayToBytes(bytes, coordinates, offset);
        offset = ByteStreamHelper.doubleToBytes(bytes, height, offset);
        // The scene type takes an integer-sized slot between height and the facade coordinates,
        // and fromBytes reads it from that same position.
        offset = ByteStreamHelper.integerToBytes(bytes, sceneType.value(), offset);
        offset = ByteStreamHelper.arrayToBytes(bytes, facadeRegionCoordinates, offset);
        return offset;
    }

    @Override
    public byte[] toBytes() {
        // The buffer is exactly serializedLength bytes and writing starts at 0, so the two size
        // and write paths must agree field for field.
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int fromBytes(byte[] bytes, int offset) {
        ByteResult byteResultvertAvoidDist = ByteStreamHelper.doubleFromBytes(bytes, offset);
        offset = byteResultvertAvoidDist.endIndex;
        this.vertAvoidDist = (Double) byteResultvertAvoidDist.result;

        ByteResult byteResulthorizAvoidDist = ByteStreamHelper.doubleFromBytes(bytes, offset);
        offset = byteResulthorizAvoidDist.endIndex;
        this.horizAvoidDist = (Double) byteResulthorizAvoidDist.result;

        ByteResult byteResultpointCloudFilePath = ByteStreamHelper.stringArrayFromBytes(bytes, offset);
        offset = byteResultpointCloudFilePath.endIndex;
        this.pointCloudFilePath = (List<String>) byteResultpointCloudFilePath.result;

        ByteResult byteResultcoordinates = ByteStreamHelper.arrayFromBytes(bytes, offset, WaylineLocationCoordinate3D.class);
        offset = byteResultcoordinates.endIndex;
        this.coordinates = (List<WaylineLocationCoordinate3D>) byteResultcoordinates.result;

        ByteResult byteResultheight = ByteStreamHelper.doubleFromBytes(bytes, offset);
        offset = byteResultheight.endIndex;
        this.height = (Double) byteResultheight.result;

        ByteResult byteResultsceneType = ByteStreamHelper.integerFromBytes(bytes, offset);
        offset = byteResultsceneType.endIndex;
        // The decoded integer is mapped back through BridgeScanSceneType.find, mirroring the
        // value() that toBytes writes.
        this.sceneType = BridgeScanSceneType.find((Integer) byteResultsceneType.result);

        ByteResult byteResultfacadeRegionCoordinates = ByteStreamHelper.arrayFromBytes(bytes, offset, WaylineLocationCoordinate3D.class);
        offset = byteResultfacadeRegionCoordinates.endIndex;
        this.facadeRegionCoordinates = (List<WaylineLocationCoordinate3D>) byteResultfacadeRegionCoordinates.result;

        return offset;
    }

    /**
     * 获取 垂直避让距离
     */
    public Double getVertAvoidDist() {
        return this.vertAvoidDist;
    }

    /**
     * 设置 垂直避让距离
     */
    public void setVertAvoidDist(Double vertAvoidDist) {
        this.vertAvoidDist = vertAvoidDist;
    }

    /**
     * 获取 水平避让距离
     */
    public Double getHorizAvoidDist() {
        return this.horizAvoidDist;
    }

    /**
     * 设置 水平避让距离
     */
    public void setHorizAvoidDist(Double horizAvoidDist) {
        this.horizAvoidDist = horizAvoidDist;
    }

    /**
     * 获取 点云文件路径
     */
    public List<String> getPointCloudFilePath() {
        // Returns the live list, so changes made through it alter this object and its JSON and
        // byte output.
        return this.pointCloudFilePath;
    }

    /**
     * 设置 点云文件路径
     */
    public void setPointCloudFilePath(List<String> pointCloudFilePath) {
        // Stores the list as passed; a null kept here is later left out by toJson.
        this.pointCloudFilePath = pointCloudFilePath;
    }

    /**
     * 获取 坐标
     */
    public List<WaylineLocationCoordinate3D> getCoordinates() {
        return this.coordinates;
    }

    /**
     * 设置 坐标
     */
    public void setCoordinates(List<WaylineLocationCoordinate3D> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * 获取 高度
     */
    public Double getHeight() {
        return this.height;
    }

    /**
     * 设置 高度
     */
    public void setHeight(Double height) {
        this.height = height;
    }

    /**
     * 获取 桥梁扫描场景类型
     */
    public BridgeScanSceneType getSceneType() {
        return this.sceneType;
    }

    /**
     * 设置 桥梁扫描场景类型
     */
    public void setSceneType(BridgeScanSceneType sceneType) {
        // Accepts null, which toJson tolerates but serializedLength and toBytes do not, since both
        // call sceneType.value().
        this.sceneType = sceneType;
    }

    /**
     * 获取 立面区域坐标
     */
    public List<WaylineLocationCoordinate3D> getFacadeRegionCoordinates() {
        return this.facadeRegionCoordinates;
    }

    /**
     * 设置 立面区域坐标
     */
    public void setFacadeRegionCoordinates(List<WaylineLocationCoordinate3D> facadeRegionCoordinates) {
        this.facadeRegionCoordinates = facadeRegionCoordinates;
    }

    @Override
    public String toString() {
        // An empty string is returned only if toJson gives null; otherwise toJson runs twice.
        return toJson() != null ? toJson().toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof WaylineTemplateInspectionInfo)) {
            return false;
        }

        WaylineTemplateInspectionInfo that = (WaylineTemplateInspectionInfo) o;
        return Objects.equals(vertAvoidDist, that.vertAvoidDist)
                && Objects.equals(horizAvoidDist, that.horizAvoidDist)
                && Objects.equals(pointCloudFilePath, that.pointCloudFilePath)
                && Objects.equals(coordinates, that.coordinates)
                && Objects.equals(height, that.height)
                && Objects.equals(sceneType, that.sceneType)
                && Objects.equals(facadeRegionCoordinates, that.facadeRegionCoordinates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vertAvoidDist, horizAvoidDist, pointCloudFilePath, coordinates, height, sceneType, facadeRegionCoordinates);
    }
}
