package com.jalvebex.miroro.event.bus.model;

import java.util.Map;

/**
 * A bus event with a type code and named values.
 */
public class MapEvent {
    public int type;
    private final Map<String, Object> values;

    public MapEvent(int type, Map<String, Object> values) {
        this.type = type;
        this.values = values;
    }

    public Object get(String key, Object def) {
        Object value = values != null ? values.get(key) : null;
        return value != null ? value : def;
    }
}
