package com.norlanex.mdt.binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from each header name to its values, in the order they were added. The backing map
 * decides how names are ordered and compared.
 */
public class BaseHeaderMap<K, V> {

    private final Map<K, List<V>> headers;

    public BaseHeaderMap(Map<K, List<V>> headers) {
        this.headers = headers;
    }

    public void addHeader(K key, V value) {
        List<V> values = headers.get(key);
        if (values == null) {
            values = new ArrayList<V>(1);
            headers.put(key, values);
        }
        values.add(value);
    }

    public void setHeader(K key, V value) {
        List<V> values = new ArrayList<V>(1);
        values.add(value);
        headers.put(key, values);
    }

    public void setHeaderValues(K key, List<V> values) {
        headers.put(key, new ArrayList<V>(values));
    }

    /**
     * Returns null when the header is absent.
     */
    public List<V> getHeaderValues(K key) {
        return headers.get(key);
    }

    /**
     * Returns the first value, or null when the header is absent.
     */
    public V getHeader(K key) {
        List<V> values = headers.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public boolean containsHeader(K key) {
        return headers.containsKey(key);
    }

    public boolean isEmpty() {
        return headers.isEmpty();
    }

    public Set<Map.Entry<K, List<V>>> entrySet() {
        return headers.entrySet();
    }
}
