package com.gh.accelerator.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One upload to the log service: a topic, a source and its logs.
 */
public class LogGroup {
    public final String topic;
    public final String source;
    public final List<LogItem> logs = new ArrayList<>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    /**
     * The log service's JSON: {"__topic__":..., "__source__":..., "__logs__":[{...}, ...]}.
     */
    public String toJsonString() throws JSONException {
        JSONArray array = new JSONArray();
        for (LogItem log : logs) {
            array.put(new JSONObject(log.contents));
        }
        JSONObject json = new JSONObject();
        json.put("__topic__", topic);
        json.put("__source__", source);
        json.put("__logs__", array);
        return json.toString();
    }
}
