package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import com.torvolio.ecg.measure.R;

/**
 * How the measuring screen shows a live heart rate: slow below 50, fast above 100, else normal
 * (the bounds the reports use).
 */
public final class MeasureUtils {
    private MeasureUtils() {
    }

    public static int getHeartRateColor(Context context, int heartRate) {
        return context.getColor(heartRate < 50 || heartRate > 100 ? R.color.hr_abnormal : R.color.hr_normal);
    }

    public static String getHeartRateDesc(Context context, int heartRate) {
        if (heartRate < 50) {
            return context.getString(R.string.hr_slow);
        }
        if (heartRate > 100) {
            return context.getString(R.string.hr_fast);
        }
        return context.getString(R.string.hr_normal);
    }
}
