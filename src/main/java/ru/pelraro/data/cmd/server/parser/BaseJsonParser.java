/*
 * Subclasses supply parseObject and may narrow isValid. parseArray then walks an array in order
 * and skips the objects that isValid rejects.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON objects of one kind into entities; an array gives the entities of its valid objects.
 */
public abstract class BaseJsonParser {

    public abstract Object parseObject(JSONObject json) throws JSONException;

    /**
     * Accepts every object unless overridden.
     */
    protected boolean isValid(JSONObject json) {
        return true;
    }

    public List<?> parseArray(JSONArray json) throws JSONException {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // A non-object element throws instead of being skipped; an empty array gives an empty
            // list.
            JSONObject item = json.getJSONObject(i);
            if (isValid(item)) {
                result.add(parseObject(item));
            }
        }
        return result;
    }
}
