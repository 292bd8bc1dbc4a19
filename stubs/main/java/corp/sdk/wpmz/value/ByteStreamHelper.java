// Stand-in: the maker's WPMZ byte-stream helper (not served), written from this project's callers. Values are laid
// out in order, little-endian: ints 4 bytes, doubles 8, booleans 1, strings and lists with a 4-byte count first.
package corp.sdk.wpmz.value;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ByteStreamHelper {

    private static ByteBuffer at(byte[] buffer, int offset) {
        return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).position(offset);
    }

    public static int booleanGetLength(Boolean value) {
        return 1;
    }

    public static int booleanToBytes(byte[] buffer, Boolean value, int offset) {
        buffer[offset] = (byte) (Boolean.TRUE.equals(value) ? 1 : 0);
        return offset + 1;
    }

    public static ByteResult<Boolean> booleanFromBytes(byte[] buffer, int offset) {
        return new ByteResult<>(buffer[offset] != 0, offset + 1);
    }

    public static int integerGetLength(Integer value) {
        return 4;
    }

    public static int integerToBytes(byte[] buffer, Integer value, int offset) {
        at(buffer, offset).putInt(value == null ? 0 : value);
        return offset + 4;
    }

    public static ByteResult<Integer> integerFromBytes(byte[] buffer, int offset) {
        return new ByteResult<>(at(buffer, offset).getInt(), offset + 4);
    }

    public static int doubleGetLength(Double value) {
        return 8;
    }

    public static int doubleToBytes(byte[] buffer, Double value, int offset) {
        at(buffer, offset).putDouble(value == null ? 0.0 : value);
        return offset + 8;
    }

    public static ByteResult<Double> doubleFromBytes(byte[] buffer, int offset) {
        return new ByteResult<>(at(buffer, offset).getDouble(), offset + 8);
    }

    public static int stringGetLength(String value) {
        return 4 + (value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length);
    }

    public static int stringToBytes(byte[] buffer, String value, int offset) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        offset = integerToBytes(buffer, bytes.length, offset);
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        return offset + bytes.length;
    }

    public static ByteResult<String> stringFromBytes(byte[] buffer, int offset) {
        int length = integerFromBytes(buffer, offset).result;
        return new ByteResult<>(new String(buffer, offset + 4, length, StandardCharsets.UTF_8), offset + 4 + length);
    }

    public static int integerArrayGetLength(List<Integer> values) {
        return 4 + 4 * (values == null ? 0 : values.size());
    }

    public static int integerArrayToBytes(byte[] buffer, List<Integer> values, int offset) {
        offset = integerToBytes(buffer, values == null ? 0 : values.size(), offset);
        if (values != null) for (Integer value : values) offset = integerToBytes(buffer, value, offset);
        return offset;
    }

    public static ByteResult<List<Integer>> integerArrayFromBytes(byte[] buffer, int offset) {
        ByteResult<Integer> count = integerFromBytes(buffer, offset);
        List<Integer> values = new ArrayList<>();
        offset = count.endIndex;
        for (int i = 0; i < count.result; i++, offset += 4) values.add(integerFromBytes(buffer, offset).result);
        return new ByteResult<>(values, offset);
    }

    public static int stringArrayGetLength(List<String> values) {
        int length = 4;
        if (values != null) for (String value : values) length += stringGetLength(value);
        return length;
    }

    public static int stringArrayToBytes(byte[] buffer, List<String> values, int offset) {
        offset = integerToBytes(buffer, values == null ? 0 : values.size(), offset);
        if (values != null) for (String value : values) offset = stringToBytes(buffer, value, offset);
        return offset;
    }

    public static ByteResult<List<String>> stringArrayFromBytes(byte[] buffer, int offset) {
        ByteResult<Integer> count = integerFromBytes(buffer, offset);
        List<String> values = new ArrayList<>();
        offset = count.endIndex;
        for (int i = 0; i < count.result; i++) {
            ByteResult<String> value = stringFromBytes(buffer, offset);
            values.add(value.result);
            offset = value.endIndex;
        }
        return new ByteResult<>(values, offset);
    }

    public static <T extends ByteStream> int arrayGetLength(List<T> values) {
        int length = 4;
        if (values != null) for (T value : values) length += value.serializedLength();
        return length;
    }

    public static <T extends ByteStream> int arrayToBytes(byte[] buffer, List<T> values, int offset) {
        offset = integerToBytes(buffer, values == null ? 0 : values.size(), offset);
        if (values != null) for (T value : values) offset = value.toBytes(buffer, offset);
        return offset;
    }

    public static <T extends ByteStream> ByteResult<List<T>> arrayFromBytes(byte[] buffer, int offset, Class<T> type) {
        ByteResult<Integer> count = integerFromBytes(buffer, offset);
        List<T> values = new ArrayList<>();
        offset = count.endIndex;
        for (int i = 0; i < count.result; i++) {
            T value = newInstance(type);
            offset = value.fromBytes(buffer, offset);
            values.add(value);
        }
        return new ByteResult<>(values, offset);
    }

    /** A null value is sized and written as a default instance of its type. */
    public static <T extends ByteStream> int getLength(T value, Class<T> type) {
        return (value != null ? value : newInstance(type)).serializedLength();
    }

    public static <T extends ByteStream> int toBytes(byte[] buffer, T value, int offset, Class<T> type) {
        return (value != null ? value : newInstance(type)).toBytes(buffer, offset);
    }

    public static <T extends ByteStream> ByteResult<T> fromBytes(byte[] buffer, int offset, Class<T> type) {
        T value = newInstance(type);
        int end = value.fromBytes(buffer, offset);
        return new ByteResult<>(value, end);
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("no public no-arg constructor on " + type.getName(), e);
        }
    }

    /** Writes one int, 4 bytes little-endian, at offset; the caller moves on by 4. */
    public static void intArrayTobyte(byte[] buffer, int offset, int value) {
        integerToBytes(buffer, value, offset);
    }
}
