// Stand-in for the Analysys analytics SDK's CommonUtils (the SDK can't be had here): the id under which
// the SDK counts this installation's user, made once and kept in the app's preferences.
package com.analysys.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonUtils {
    public static String getUserId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("analysys", Context.MODE_PRIVATE);
        String id = prefs.getString("userId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("userId", id).apply();
        }
        return id;
    }
}
