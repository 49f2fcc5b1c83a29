// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): helpers of the SDK's error screens.
package com.evdabex.ecg.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evdabex.api.EvdaBexDevice;

class Util {
    static void startMyAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A device's name as shown to the user: a known device's name, else the name as given. */
    String getTranslatedDeviceName(Activity activity, String name) {
        for (EvdaBexDevice device : EvdaBexDevice.values()) {
            if (device.name().equalsIgnoreCase(name)) {
                return device.getName();
            }
        }
        return name;
    }
}
