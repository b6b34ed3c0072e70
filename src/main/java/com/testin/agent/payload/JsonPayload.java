/*
 * A mutable type and content pair, turned into a JSON object when asked.
 */
package com.testin.agent.payload;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One element of the JSON array posted to the crash server: {"type": ..., "content": ...}.
 */
public class JsonPayload {
    private String type;
    private Object content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public JSONObject toJson() {
        // A new object is built on every call from the current fields, so later setter calls
        // change only later results.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("type", type);
        map.put("content", content);
        return new JSONObject(map);
    }
}
