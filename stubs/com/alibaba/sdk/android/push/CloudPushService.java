// Stand-in for the Alibaba Cloud push SDK's CloudPushService (the SDK and its push server can't be
// had here). register gives this installation a push device id, kept in the app's preferences, and
// answers the callback; getDeviceId answers it once registered, null before.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("cloud_push_service", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        deviceId = id;
        if (callback != null) {
            callback.onSuccess(id);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }
}
