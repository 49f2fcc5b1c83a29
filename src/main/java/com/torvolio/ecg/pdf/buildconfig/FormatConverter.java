/*
 * Both loaders build a file name from the index, read the whole stream as UTF-8 text, parse it as
 * one JSON object and convert it with toBundle. toBundle recurses into nested objects and arrays.
 * The loaders differ only in source: a file under a folder path, or an asset opened through the
 * context held in AppContextHolder. Each logs any I/O or JSON failure and returns an empty Bundle
 * instead of throwing, so a caller cannot tell a failed load from an empty file.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Loads the convert formats of a WLP device that MemoryMapAnalyzer reads the memory map with:
 * index 0 the setting layout, 1 the per-user layout, 2 the vital data indexes, 3 the format
 * configuration. Each is a JSON file, convert_format_&lt;index&gt;.json, in the device's definition
 * folder, or for a known equipment name in the app's assets under ogsc/&lt;name&gt;/. A missing or
 * unreadable file gives an empty bundle.
 */
public final class FormatConverter {

    public Bundle loadByPath(String folderPath, int index) {
        // Example: folder /d with index 2 gives /d/convert_format_2.json.
        File file = new File(folderPath, fileName(index));
        try (InputStream in = new FileInputStream(file)) {
            return toBundle(new JSONObject(readText(in)));
        } catch (IOException | JSONException e) {
            DebugLog.logError("[OGSC]", "FormatConverter", "loadByPath", DebugLog.eLogKind.M, file, " : ", e.getMessage());
            return new Bundle();
        }
    }

    public Bundle loadByEquipmentName(String equipmentName, int index) {
        String assetPath = "ogsc/" + equipmentName + "/" + fileName(index);
        // Without a context in AppContextHolder the assets cannot be opened, so this returns an
        // empty bundle before trying.
        if (AppContextHolder.context == null) {
            DebugLog.logError("[OGSC]", "FormatConverter", "loadByEquipmentName", DebugLog.eLogKind.M, "no context.");
            return new Bundle();
        }
        try (InputStream in = AppContextHolder.context.getAssets().open(assetPath)) {
            return toBundle(new JSONObject(readText(in)));
        } catch (IOException | JSONException e) {
            DebugLog.logError("[OGSC]", "FormatConverter", "loadByEquipmentName", DebugLog.eLogKind.M, assetPath, " : ", e.getMessage());
            return new Bundle();
        }
    }

    private static String fileName(int index) {
        return "convert_format_" + index + ".json";
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream; the loop also stops on a zero-length read.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Bytes are gathered first and decoded once, so a multibyte UTF-8 character split across
        // two buffers still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Objects become Bundles; numbers ints (longs when too large), text strings; arrays of
     * objects, of numbers and of texts become Bundle, Integer and String lists.
     */
    static Bundle toBundle(JSONObject object) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get returns the parsed type: a nested object, an array, an Integer, Long, Double,
            // Boolean or String, or JSONObject.NULL.
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                putArray(bundle, key, (JSONArray) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    private static void putArray(Bundle bundle, String key, JSONArray array) throws JSONException {
        // The first element picks the list type: [{...}] gives Bundles, ["a"] gives Strings, and
        // numbers or an empty array give Integers. A later element that cannot be read as that
        // kind throws JSONException, which the loaders turn into an empty bundle.
        if (array.length() > 0 && array.get(0) instanceof JSONObject) {
            ArrayList<Bundle> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toBundle(array.getJSONObject(i)));
            }
            bundle.putParcelableArrayList(key, list);
        } else if (array.length() > 0 && array.get(0) instanceof String) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            bundle.putStringArrayList(key, list);
        } else {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // getInt truncates fractional numbers, so [1.5] is stored as 1.
                list.add(array.getInt(i));
            }
            bundle.putIntegerArrayList(key, list);
        }
    }
}
