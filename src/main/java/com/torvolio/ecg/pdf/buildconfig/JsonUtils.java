/*
 * Converts objects to and from JSON text with one shared Gson instance, and parses raw text into
 * an org.json JSONObject; parse is only another name for fromJson.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON text to and from the method-channel DTOs, with Gson. */
public final class JsonUtils {
    /**
     * A Gson instance is thread-safe, so this one static instance can serve every call.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }

    /**
     * The JSONObject constructor throws JSONException when the text is not a JSON object.
     */
    public static JSONObject parseJsonObject(String json) throws JSONException {
        return new JSONObject(json);
    }
}
