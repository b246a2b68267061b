/*
 * Builds a log record as a key-value map. The constructor stamps "__time__" with the current Unix
 * time in whole seconds as an int, and putContent skips null or empty keys and stores a null value
 * as an empty string.
 */
package com.gh.accelerator.core;

import java.util.HashMap;
import java.util.Map;

public class LogItem {
    public Map<String,Object> contents = new HashMap<>();

    public LogItem() {
        Long tsLong = System.currentTimeMillis()/1000;
        this.contents.put("__time__",tsLong.intValue());
    }

    public void putContent(String key, String value) {
        if (key == null || key.isEmpty()) {
            return;
        }
        if (value == null) {
            contents.put(key, "");
        } else {
            contents.put(key, value);
        }
    }

}
