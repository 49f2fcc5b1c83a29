/*
 * Flattens a flat JSON object into key=value pairs sorted by key. toQueryString parses and
 * re-serializes the input, and toSortedMap copies each key's string value into a TreeMap. The
 * pairs are joined with the second argument as separator, and any failure along the way yields an
 * empty string.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public final class JsonQueryStrings {

    /**
     * 将Json对象转换成Key-Value
     */
    public static String toQueryString(final String json, final String timestamp) {
        final StringBuffer sbuffer = new StringBuffer();
        try {
            TreeMap<?, ?> treeMap = toSortedMap(new JSONObject(json).toString());
            int i = 0;
            for (Map.Entry<?, ?> entry : treeMap.entrySet()) {
                // The second argument goes between pairs, not before the first: {"b":"2","a":"1"}
                // with "&" gives a=1&b=2.
                sbuffer.append((i == 0) ? "" : timestamp).append(entry.getKey())
                        .append("=").append((entry.getValue() == null) ? "" : entry.getValue());
                i++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sbuffer.toString();
    }

    private static TreeMap<?, ?> toSortedMap(final String json) {
        try {
            JSONObject jo = new JSONObject(json);
            //添加数据
            String key;
            TreeMap<String, String> map = new TreeMap<>();
            for (final Iterator<String> iter = jo.keys(); iter.hasNext(); ) {
                key = iter.next();
                map.put(key, jo.getString(key));
            }
            return map;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
