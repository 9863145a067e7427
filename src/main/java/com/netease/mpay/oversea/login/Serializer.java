/*
 * Turns a String map, or a list of byte arrays, into a binary form and back, using
 * DataOutputStream and DataInputStream. deserialize returns raw byte[] keys and values, which
 * castMap or castList then convert to String or keep as byte[]. Because byte[] uses identity
 * equality, the raw map can't be looked up by content until it is cast to String keys.
 */
package com.netease.mpay.oversea.login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored form of a string map or a list of byte strings: a kind byte ('M' or 'L'), the count,
 * then each entry's bytes, each preceded by its length (-1 for null). Bytes that aren't such a
 * form read as an empty map.
 */
public class Serializer {
    private static final byte MAP = 'M';
    private static final byte LIST = 'L';

    public static byte[] serialize(HashMap<String, String> map) {
        // Keys and values are interleaved. A map of n entries writes n as the count but 2n items,
        // and deserialize reads two items per count. Example: {"a":"b"} gives 'M', 1, then length
        // 1 with 'a', then length 1 with 'b'.
        List<byte[]> items = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            items.add(bytes(entry.getKey()));
            items.add(bytes(entry.getValue()));
        }
        return write(MAP, map.size(), items);
    }

    public static byte[] serialize(ArrayList<byte[]> list) {
        return write(LIST, list.size(), list);
    }

    /**
     * A HashMap of byte[] to byte[], or an ArrayList of byte[], as the bytes hold.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            byte kind = in.readByte();
            int count = in.readInt();
            if (kind == LIST) {
                ArrayList<byte[]> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(read(in));
                }
                return (T) list;
            }
            // Any kind byte other than 'L' or 'M' skips this loop, so the result is an empty map.
            HashMap<byte[], byte[]> map = new HashMap<>();
            for (int i = 0; kind == MAP && i < count; i++) {
                map.put(read(in), read(in));
            }
            return (T) map;
        } catch (IOException | RuntimeException e) {
            return (T) new HashMap<byte[], byte[]>();
        }
    }

    /** The map with its keys and values as the types asked (String or byte[]). */
    public static <K, V> HashMap<K, V> castMap(HashMap<byte[], byte[]> map, Class<K> keyType, Class<V> valueType) {
        HashMap<K, V> cast = new HashMap<>();
        for (Map.Entry<byte[], byte[]> entry : map.entrySet()) {
            cast.put(as(entry.getKey(), keyType), as(entry.getValue(), valueType));
        }
        return cast;
    }

    public static <V> ArrayList<V> castList(ArrayList<byte[]> list, Class<V> valueType) {
        ArrayList<V> cast = new ArrayList<>();
        for (byte[] item : list) {
            cast.add(as(item, valueType));
        }
        return cast;
    }

    private static <V> V as(byte[] value, Class<V> type) {
        if (value == null) {
            return null;
        }
        // Text is decoded as UTF-8, matching bytes(). Any other type is a plain cast, so it must
        // be byte[] or the cast throws ClassCastException.
        if (type == String.class) {
            return type.cast(new String(value, StandardCharsets.UTF_8));
        }
        return type.cast(value);
    }

    private static byte[] bytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] write(byte kind, int count, List<byte[]> items) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(kind);
            out.writeInt(count);
            for (byte[] item : items) {
                // -1 marks a null item. read() turns any negative length back into null.
                out.writeInt(item == null ? -1 : item.length);
                if (item != null) {
                    out.write(item);
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            // Writing to an in-memory stream isn't expected to fail. This keeps the public
            // serialize methods free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] item = new byte[length];
        in.readFully(item);
        return item;
    }
}
