package com.ralmenia.linglong.api.protocal;

import java.util.HashMap;

/**
 * The form fields of one protocol call; numbers are sent as their text.
 */
public class RequestParams {
    private final HashMap<String, String> fields = new HashMap<>();

    public void put(String key, Object value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, String.valueOf(value));
        }
    }

    public String get(String key) {
        return fields.get(key);
    }

    HashMap<String, String> getFields() {
        return fields;
    }
}
