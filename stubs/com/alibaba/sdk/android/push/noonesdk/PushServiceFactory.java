// Stand-in for the Alibaba Cloud push SDK's PushServiceFactory (the SDK can't be had here): init
// makes the push service for the app; before init there is a service that is not registered.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service = new CloudPushService();

    public static void init(Context context) {
        service = new CloudPushService();
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
