/*
 * Holds an inspection wayline template: vertical and horizontal obstacle-avoidance distances,
 * point cloud file paths, route and facade-region 3D coordinates, a flight height and a scene
 * type. The same seven fields pass through three paths: JSON by key in fromJson and toJson, a
 * positional binary layout in serializedLength, toBytes and fromBytes, and value equality in
 * equals and hashCode. The three binary methods must keep an identical field order, because each
 * read starts where the previous one ended; a new field has to be added to all of them and to
 * equals and hashCode.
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

public class WaylineTemplateInspectionInfo  implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**
     * 垂直避障安全距离
     */
     Double vertAvoidDist = 0.0;
    /**
     * 水平避障安全距离
     */
     Double horizAvoidDist = 0.0;
    /**
     * 点云数据文件路径
     */
     List<String> pointCloudFilePath = new ArrayList<String>();

    /**
     * 航线所有坐标点
     */
     List<WaylineLocationCoordinate3D> coordinates = new ArrayList<>();

    /**
     * 飞行高度
     */
     Double height = 0.0;
    /**
     * 巡检类型
     */
     BridgeScanSceneType sceneType = BridgeScanSceneType.UNKNOWN;
    /**
     * 立面区域坐标
     */
      List<WaylineLocationCoordinate3D> facadeRegionCoordinates = new ArrayList<>();

    /**
     * WaylineTemplateInspectionInfo构造函数
     */
    public WaylineTemplateInspectionInfo() {
    }

    /**
     * WaylineTemplateInspectionInfo构造函数
     */
    public WaylineTemplateInspectionInfo(Double vertAvoidDist,Double horizAvoidDist,List<String> pointCloudFilePath,List<WaylineLocationCoordinate3D> coordinates,Double height,BridgeScanSceneType sceneType,List<WaylineLocationCoordinate3D> facadeRegionCoordinates){
        // Each null argument is skipped, so that field keeps its default: 0.0 for the numbers, an
        // empty list for the lists and UNKNOWN for the scene type.
        if(vertAvoidDist!=null){this.vertAvoidDist = vertAvoidDist;}
        if(horizAvoidDist!=null){this.horizAvoidDist = horizAvoidDist;}
        if(pointCloudFilePath !=null){this.pointCloudFilePath = pointCloudFilePath;}
        if(coordinates !=null){this.coordinates = coordinates;}
        if(height!=null){this.height = height;}
        if(sceneType!=null){this.sceneType = sceneType;}
        if(facadeRegionCoordinates !=null){this.facadeRegionCoordinates = facadeRegionCoordinates;}
    }

    /**
     * 通过json解析WaylineTemplateInspectionInfo
     *
     * @param json parsing json string
     * @return WaylineTemplateInspectionInfo
     */
    public static WaylineTemplateInspectionInfo fromJson(String json) {
        // Starts from a default instance so the list fields already exist for the loops below to
        // append into.
        WaylineTemplateInspectionInfo value = new WaylineTemplateInspectionInfo();
        try {
            JSONObject jobj = new JSONObject(json);
            // Every key is mandatory; if any is missing or has the wrong type, the exception is
            // caught and the whole result becomes null, discarding whatever was already parsed.
            value.vertAvoidDist = jobj.getDouble("vertAvoidDist");
            value.horizAvoidDist = jobj.getDouble("horizAvoidDist");
            JSONArray pointCloudFilePatharray = jobj.getJSONArray("pointCloudFilePath");
            for (int i = 0; i < pointCloudFilePatharray.length(); ++i) {
                value.pointCloudFilePath.add(pointCloudFilePatharray.getString(i));
            }
            JSONArray coordinatesarray = jobj.getJSONArray("coordinates");
            for (int i = 0; i < coordinatesarray.length(); ++i) {
                // Each coordinate element is handed over as a string and parsed by the coordinate
                // type's own fromJson.
                value.coordinates.add(WaylineLocationCoordinate3D.fromJson(coordinatesarray.getString(i)));
            }
            value.height = jobj.getDouble("height");
            // The scene type travels as its integer code and is mapped back to a constant through
            // BridgeScanSceneType.find.
            value.sceneType = BridgeScanSceneType.find(jobj.getInt("sceneType"));
            JSONArray facadeRegionCoordinatesarray = jobj.getJSONArray("facadeRegionCoordinates");
            for (int i = 0; i < facadeRegionCoordinatesarray.length(); ++i) {
                value.facadeRegionCoordinates.add(WaylineLocationCoordinate3D.fromJson(facadeRegionCoordinatesarray.getString(i)));
            }
         } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * 序列化WaylineTemplateInspectionInfo到JSONObject
     *
     * @return JSONObject
     */
    @Override
    public JSONObject toJson() {
        // Null fields are omitted rather than written as JSON null, so output from a default
        // instance carries all seven keys while one with cleared fields does not, and fromJson
        // would then reject it.
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();
            if (vertAvoidDist != null) {
                jobj.put("vertAvoidDist", vertAvoidDist);
            }
            if (horizAvoidDist != null) {
                jobj.put("horizAvoidDist", horizAvoidDist);
            }
            if (pointCloudFilePath != null) {
                JSONArray pointCloudFilePatharray = new JSONArray();
                for (int i = 0; i < pointCloudFilePath.size(); ++i) {
                    pointCloudFilePatharray.put(pointCloudFilePath.get(i));
                }
                jobj.put("pointCloudFilePath", pointCloudFilePatharray);
            }
            if (coordinates != null) {
                JSONArray coordinatesarray = new JSONArray();
                for (int i = 0; i < coordinates.size(); ++i) {
                    // Each coordinate is nested as the JSONObject its own toJson returns.
                    coordinatesarray.put(coordinates.get(i).toJson());
                }
                jobj.put("coordinates", coordinatesarray);
            }
            if (height != null) {
                jobj.put("height", height);
            }
            if (sceneType != null) {
                // Written as the integer code from value(), matching the getInt read in fromJson.
                jobj.put("sceneType", sceneType.value());
            }
            if (facadeRegionCoordinates != null) {
                JSONArray facadeRegionCoordinatesarray = new JSONArray();
                for (int i = 0; i < facadeRegionCoordinates.size(); ++i) {
                    facadeRegionCoordinatesarray.put(facadeRegionCoordinates.get(i).toJson());
                }
                jobj.put("facadeRegionCoordinates", facadeRegionCoordinatesarray);
            }
        } catch (Exception e) {
            // On failure the trace is printed and the object built so far is returned, not null as
            // in fromJson.
            e.printStackTrace();
        }

        return jobj;
    }

    /**
     * 获取WaylineTemplateInspectionInfo序列化字节长度
     *
     * @return serializable bytes length
     */
    @Override
    public int serializedLength() {
        // Sums the encoded size of each field in the same order toBytes writes them, so toBytes()
        // can allocate a buffer of exactly this length.
        int total = 0;
        total = total + ByteStreamHelper.doubleGetLength(vertAvoidDist);
        total = total + ByteStreamHelper.doubleGetLength(horizAvoidDist);
        total = total + ByteStreamHelper.stringArrayGetLength(pointCloudFilePath);
        total = total + ByteStreamHelper.arrayGetLength(coordinates);
        total = total + ByteStreamHelper.doubleGetLength(height);
        // Unlike toJson, this and the other byte methods call sceneType.value() directly, so
        // sceneType must be non-null before serializing to bytes.
        total = total + ByteStreamHelper.integerGetLength(sceneType.value());
        total = total + ByteStreamHelper.arrayGetLength(facadeRegionCoordinates);
        return total;
    }

    /**
     * 将WaylineTemplateInspectionInfo序列化字节数组
     *
     * @param array the target array  转换的数组
     * @param startIndex start index position 起始位置
     * @return end index position
     */
    @Override
    public int toBytes(byte[] array, int startIndex) {
        // Each helper writes one field at the given index and returns the index just past it,
        // which becomes the start of the next field; the value returned is the end of the whole
        // record.
        int total = startIndex;
        total = ByteStreamHelper.doubleToBytes(array, vertAvoidDist, total);
        total = ByteStreamHelper.doubleToBytes(array, horizAvoidDist, total);
        total = ByteStreamHelper.stringArrayToBytes(array, pointCloudFilePath, total);
        total = ByteStreamHelper.arrayToBytes(array, coordinates, total);
        total = ByteStreamHelper.doubleToBytes(array, height, total);
        total = ByteStreamHelper.integerToBytes(array, sceneType.value(), total);
        total = ByteStreamHelper.arrayToBytes(array, facadeRegionCoordinates, total);
        return total;
    }

    /**
     * 将WaylineTemplateInspectionInfo序列化字节数组
     *
     * @return byte array after serialization
     */
    @Override
    public byte[] toBytes() {
        // The buffer is sized by serializedLength and filled from index 0; the end index returned
        // by toBytes is not needed here.
        byte[] array = new byte[serializedLength()];
        this.toBytes(array, 0);
        return array;
    }

    /**
     * 反序列化字节数组到WaylineTemplateInspectionInfo
     *
     * @param array the source array
     * @param startIndex start index position
     * @return end index position
     */
    @Override
    public int fromBytes(byte[] array, int startIndex) {
        // Reads back the seven fields in the exact order toBytes writes them, each read starting
        // at the end index of the previous one; the returned index lets a caller continue with
        // data that follows this record.
        int total = startIndex;
        ByteResult<Double> l_vertAvoidDist = ByteStreamHelper.doubleFromBytes(array, total);
        this.vertAvoidDist = l_vertAvoidDist.result;
        total = l_vertAvoidDist.endIndex;
        ByteResult<Double> l_horizAvoidDist = ByteStreamHelper.doubleFromBytes(array, total);
        this.horizAvoidDist = l_horizAvoidDist.result;
        total = l_horizAvoidDist.endIndex;
        ByteResult<List<String>> l_pointCloudFilePath = ByteStreamHelper.stringArrayFromBytes(array, total);
        // Lists are replaced by the decoded ones rather than appended to, so calling fromBytes on
        // a populated instance does not mix old and new entries.
        this.pointCloudFilePath = l_pointCloudFilePath.result;
        total = l_pointCloudFilePath.endIndex;
        ByteResult<List<WaylineLocationCoordinate3D>> l_coordinates = ByteStreamHelper.arrayFromBytes(array, total,WaylineLocationCoordinate3D.class);
        this.coordinates = l_coordinates.result;
        total = l_coordinates.endIndex;
        ByteResult<Double> l_height = ByteStreamHelper.doubleFromBytes(array, total);
        this.height = l_height.result;
        total = l_height.endIndex;
        ByteResult<Integer> l_sceneType = ByteStreamHelper.integerFromBytes(array, total);
        // The raw integer is mapped to a constant with BridgeScanSceneType.find, the same lookup
        // fromJson uses.
        this.sceneType =  BridgeScanSceneType.find(l_sceneType.result);
        total = l_sceneType.endIndex;
        ByteResult<List<WaylineLocationCoordinate3D>> l_facadeRegionCoordinates = ByteStreamHelper.arrayFromBytes(array, total,WaylineLocationCoordinate3D.class);
        this.facadeRegionCoordinates = l_facadeRegionCoordinates.result;
        total = l_facadeRegionCoordinates.endIndex;
        return total;
    }

    public Double getVertAvoidDist() {
        return vertAvoidDist;
    }

    public void setVertAvoidDist(Double vertAvoidDist) {
        this.vertAvoidDist = vertAvoidDist;
    }

    public Double getHorizAvoidDist() {
        return horizAvoidDist;
    }

    public void setHorizAvoidDist(Double horizAvoidDist) {
        this.horizAvoidDist = horizAvoidDist;
    }

    public List<String> getPointCloudFilePath() {
        return pointCloudFilePath;
    }

    public void setPointCloudFilePath(List<String> pointCloudFilePath) {
        this.pointCloudFilePath = pointCloudFilePath;
    }

    public List<WaylineLocationCoordinate3D> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<WaylineLocationCoordinate3D> coordinates) {
        this.coordinates = coordinates;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public BridgeScanSceneType getSceneType() {
        return sceneType;
    }

    public void setSceneType(BridgeScanSceneType sceneType) {
        this.sceneType = sceneType;
    }

    public List<WaylineLocationCoordinate3D> getFacadeRegionCoordinates() {
        return facadeRegionCoordinates;
    }

    public void setFacadeRegionCoordinates(List<WaylineLocationCoordinate3D> facadeRegionCoordinates) {
        this.facadeRegionCoordinates = facadeRegionCoordinates;
    }

    /**
     * 获取WaylineTemplateInspectionInfo的字符串表示
     *
     * @return json format
     */
    @Override
    public String toString() {
        // Returns the JSON text built by toJson, or an empty string when toJson yields null.
        return toJson() != null ? toJson().toString() : "";
    }

    /**
     * 比较WaylineTemplateInspectionInfo
     *
     * @param o other object
     * @return true-相等，false-不等
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WaylineTemplateInspectionInfo)) {
            return false;
        }
        final WaylineTemplateInspectionInfo that = (WaylineTemplateInspectionInfo) o;
        // Compares all seven fields with Objects.equals, so two nulls count as equal and lists
        // must match element by element in the same order.
        return !(!Objects.equals(this.vertAvoidDist, that.vertAvoidDist) || !Objects
                .equals(horizAvoidDist, that.horizAvoidDist) || !Objects
                .equals(pointCloudFilePath, that.pointCloudFilePath) || !Objects
                .equals(coordinates, that.coordinates) || !Objects.equals(height, that.height) || !Objects
                .equals(sceneType, that.sceneType) || !Objects.equals(facadeRegionCoordinates, that.facadeRegionCoordinates));
    }

    /**
     * 获取WaylineTemplateInspectionInfo的HashCode
     *
     * @return integer
     */
    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects always get equal
        // hash codes.
        return Objects.hash(vertAvoidDist, horizAvoidDist, pointCloudFilePath, coordinates, height, sceneType, facadeRegionCoordinates);
    }
}
