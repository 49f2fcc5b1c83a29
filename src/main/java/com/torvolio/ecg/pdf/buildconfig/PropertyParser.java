/*
 * Builds a Property from a JSON object, reading prop_name, key, prop_type, value and regex, plus a
 * ReflectionSpec when reflect_name is present. The names text and class map to their own subtypes
 * even without reflection; any other name yields a plain Property only with reflection, and
 * otherwise null.
 */
package com.torvolio.ecg.pdf.buildconfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyParser {
    public static Property parseProperty(JSONObject json) throws ClassNotFoundException, JSONException {
        String name = json.optString("prop_name");

        // The null fallback keeps absent keys null rather than empty.
        String viewId = json.optString("key", null);

        String sourceClass = json.optString("prop_type", null);

        ReflectionSpec reflection = null;
        if(json.has("reflect_name")) {
            reflection = new ReflectionSpec(json);
        }

        Object value = json.opt("value");

        String regex = json.optString("regex", null);

        switch (name) {
            case "text":
                return new TextProperty(name, viewId, sourceClass, reflection, value, regex);
            case "class":
                return new ClassProperty(name, viewId, sourceClass, reflection, value, regex);
            default:
                if(reflection != null) {
                    return new Property(name, viewId, sourceClass, reflection, value, regex);
                }
                break;
        }
        return null;
    }
}
