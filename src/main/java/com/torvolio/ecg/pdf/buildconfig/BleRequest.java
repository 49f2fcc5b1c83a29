/*
 * Builds a row as an insertion-ordered map whose values are strings, longs, booleans, nested
 * records or arrays of these. toJson walks the map once and converts nested records and arrays
 * recursively, so the JSON keeps the put order. A name put again replaces its value but keeps its
 * first position, as LinkedHashMap does.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row (or nested record) of the BLE tracking data sent to BigQuery: named fields in the order
 * they are put. Each put takes the value first and the field name second.
 */
public class BleRequest {
    /**
     * Public and mutable, so values put here directly skip the put methods and reach toJsonValue
     * unchanged.
     */
    public final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    public void putString(final String value, final String name) {
        fields.put(name, value);
    }

    /**
     * Numbers are kept as long; int arguments widen on the way in.
     */
    public void putNumber(final long value, final String name) {
        fields.put(name, value);
    }

    public void putRecord(final BleRequest value, final String name) {
        fields.put(name, value);
    }

    public void putRecordArray(final BleRequest[] value, final String name) {
        fields.put(name, value);
    }

    public void putIntArray(final int[] value, final String name) {
        fields.put(name, value);
    }

    public void putBoolean(final boolean value, final String name) {
        fields.put(name, value);
    }

    public void putStringArray(final String[] value, final String name) {
        fields.put(name, value);
    }

    /** Stored as a UTC timestamp text, the form BigQuery reads. */
    public void putCalendar(final Calendar value, final String name) {
        // A null calendar stores JSON null rather than leaving the field out.
        if (value == null) {
            fields.put(name, null);
            return;
        }
        // A new formatter is made for each call, so no formatter state is shared. The fixed US
        // locale keeps the digits ASCII. For example, 09:00 in a UTC+9 zone is written as
        // 00:00:00.000.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        fields.put(name, format.format(value.getTime()));
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        for (java.util.Map.Entry<String, Object> e : fields.entrySet()) {
            json.put(e.getKey(), toJsonValue(e.getValue()));
        }
        return json;
    }

    /**
     * Each wrapper type is checked before falling back to the raw value. Null elements of record
     * or string arrays become JSONObject.NULL, and other values such as Long or Boolean are put as
     * they are.
     */
    private static Object toJsonValue(final Object value) throws JSONException {
        if (value instanceof BleRequest) {
            return ((BleRequest) value).toJson();
        }
        if (value instanceof BleRequest[]) {
            final JSONArray array = new JSONArray();
            for (BleRequest r : (BleRequest[]) value) {
                array.put(r == null ? JSONObject.NULL : r.toJson());
            }
            return array;
        }
        if (value instanceof String[]) {
            final JSONArray array = new JSONArray();
            for (String text : (String[]) value) {
                array.put(text == null ? JSONObject.NULL : text);
            }
            return array;
        }
        if (value instanceof int[]) {
            final JSONArray array = new JSONArray();
            for (int i : (int[]) value) {
                array.put(i);
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
