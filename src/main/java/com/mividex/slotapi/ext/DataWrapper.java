package com.mividex.slotapi.ext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of DeviceInfoDBService as named values: "adress", "alias", "auth_code", "media_id".
 */
public class DataWrapper {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public DataWrapper() {
    }

    public void setObject(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The value as text, or null when there is none.
     */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
