package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The phone written into a report: its model and its Android id.
 */
public final class PhoneInfoHelper {
    private PhoneInfoHelper() {
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
