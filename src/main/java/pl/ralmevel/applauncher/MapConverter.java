/*
 * Copies deserialised raw maps into typed ones; an entry of the wrong type fails with
 * ClassCastException.
 */
package pl.ralmevel.applauncher;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class MapConverter {
    static Map<byte[], byte[]> toByteArrayMap(Map<?, ?> map) {
        // byte[] keys hash by identity, so lookups must scan entries rather than call get.
        Map<byte[], byte[]> result = new HashMap<byte[], byte[]>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((byte[]) entry.getKey(), (byte[]) entry.getValue());
        }
        return result;
    }

    static Map<String, byte[]> toSortedMap(Map<?, ?> map) {
        Map<String, byte[]> result = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), (byte[]) entry.getValue());
        }
        return result;
    }
}
