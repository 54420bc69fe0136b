/*
 * Stand-in for the app's backend (not part of the app): one stored record of the in-memory
 * store, every value a String as the app's models expect.
 */
package com.selvavio.stub;

import java.util.LinkedHashMap;

public class Row extends LinkedHashMap<String, String> {

    public Row(String... keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) put(keyValues[i], keyValues[i + 1]);
    }

    /** A copy with only the given fields, for replies. */
    public Row pick(String... keys) {
        Row r = new Row();
        for (String k : keys) r.put(k, containsKey(k) ? get(k) : "");
        return r;
    }

    public int num(String key) {
        String v = get(key);
        try {
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double dbl(String key) {
        try {
            return Double.parseDouble(get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public Row set(String key, Object value) {
        put(key, String.valueOf(value));
        return this;
    }
}
