package com.torvolio.ecg.pdf.buildconfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The words of a speech recognizer result: the first candidate of each segment ("ws" -> "cw" ->
 * "w"), joined. A result that is not such JSON gives "".
 */
public class TextSanitizer {

    public static String sanitize(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray segments = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < segments.length(); i++) {
                JSONArray candidates = segments.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            return "";
        }
        return text.toString();
    }
}
