/*
 * Reads blood-pressure measurement fields out of an Android Bundle in which each
 * BpDeviceMeasureIndexId id is a key that maps to a nested Bundle. That nested Bundle holds either
 * a single long under "measurement" or a long array under "measurements". Each public getter
 * checks for a null bundle and for the key, then reads through getMeasurementValue or
 * getMeasurementArray, and returns a fixed default when either is missing. The defaults differ by
 * field: -1 for the AFib flag and measure mode, 0 for averages, counts and body movement, an empty
 * array or string, and NONE or UN_KNOW for the enum results.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import cn.com.elvodor.omronplus.enums.ble.bp.BpDeviceMeasureIndexId;
import cn.com.elvodor.omronplus.enums.ble.bp.BpRiskAlertFluctuation;
import cn.com.elvodor.omronplus.enums.ble.bp.BpRiskAlertLevel;

public class BpBundleReader {
    private static final String MEASUREMENTS_KEY = "measurements";
    private static final String MEASUREMENT_KEY = "measurement";
    public static final int FORMAT_VERSION = 1;

    public static long getAfibDetectionFlag(Bundle bundle) {
        // Both a null bundle and an absent key give -1 here, unlike the averages below, which fall
        // back to 0.
        long value = -1;
        if (bundle == null) {
            return value;
        } else {
            BpDeviceMeasureIndexId afibIndex = BpDeviceMeasureIndexId.AFIB_DETECTION_FLAG;
            boolean hasData = hasKey(bundle, afibIndex.getId());
            value = -1;
            if (hasData) value = getMeasurementValue(bundle, afibIndex.getId());
            return value;
        }
    }

    public static long getAvgDbp(Bundle bundle) {
        // A null bundle and an absent key both give 0, so a stored 0 looks the same as a missing
        // value.
        long value = 0;
        if (bundle == null) {
            return value;
        } else {
            BpDeviceMeasureIndexId dbpIndex = BpDeviceMeasureIndexId.AVG_DBP;
            boolean hasData = hasKey(bundle, dbpIndex.getId());

            if (hasData) value = getMeasurementValue(bundle, dbpIndex.getId());
            return value;
        }
    }

    public static long getAvgSbp(Bundle bundle) {
        long value = 0;
        if (bundle == null) {
            return value;
        } else {
            BpDeviceMeasureIndexId sbpIndex = BpDeviceMeasureIndexId.AVG_SBP;
            boolean hasData = hasKey(bundle, sbpIndex.getId());

            if (hasData) value = getMeasurementValue(bundle, sbpIndex.getId());
            return value;
        }
    }
    public static long getConsecutiveMeasurementCount(Bundle bundle) {
        long value = 0;
        if (bundle == null) {
            return value;
        } else {
            BpDeviceMeasureIndexId countIndex = BpDeviceMeasureIndexId.CONSECUTIVE_MEASUREMENT_COUNT;
            boolean hasData = hasKey(bundle, countIndex.getId());

            if (hasData) value = getMeasurementValue(bundle, countIndex.getId());
            return value;
        }
    }

    /**
     * Returns the nested "measurements" array for the key, or a fresh empty array when the key is
     * absent; the bundle must be non-null because hasKey dereferences it.
     */
    private static long[] getMeasurementArray(Bundle bundle, String bpDeviceMeasureIndexId) {
        if (hasKey(bundle, bpDeviceMeasureIndexId))
            return bundle.getBundle(bpDeviceMeasureIndexId).getLongArray(MEASUREMENTS_KEY);
        return new long[]{};
    }

    public static long getMeasureMode(Bundle bundle) {
        long value = -1;
        if (bundle == null) {
            return value;
        } else {
            BpDeviceMeasureIndexId modeId = BpDeviceMeasureIndexId.MEASURE_MODE;
            boolean hasData = hasKey(bundle, modeId.getId());

            value = hasData ? getMeasurementValue(bundle, modeId.getId()) : value;
            return value;
        }
    }

    public static long[] getPpiData(Bundle bundle) {
        if (bundle != null) {
            BpDeviceMeasureIndexId index = BpDeviceMeasureIndexId.PPI_DATA;
            return hasKey(bundle, index.getId()) ? getMeasurementArray(bundle, index.getId()) : new long[0];
        }
        return new long[0];
    }

    public static BpRiskAlertFluctuation getRiskAlertFluctuation(Bundle bundle) {
        if (bundle == null) {
            return BpRiskAlertFluctuation.NONE;
        }
        BpDeviceMeasureIndexId index = BpDeviceMeasureIndexId.RISK_ALERT_FLUCTUATION;
        // The stored long is narrowed to int before BpRiskAlertFluctuation.getState maps it.
        return hasKey(bundle, index.getId()) ? BpRiskAlertFluctuation.getState((int) getMeasurementValue(bundle, index.getId())) : BpRiskAlertFluctuation.NONE;
    }

    /**
     * Grade 3 is checked before grade 2, so the higher raised grade wins, and availability records
     * that at least one grade key exists. Example: grade 3 present but not a risk and grade 2
     * absent gives SAFE, while neither key present gives UN_KNOW.
     */
    public static BpRiskAlertLevel getRiskAlertLevel(Bundle bundle) {
        if (bundle == null) {
            return BpRiskAlertLevel.UN_KNOW;
        } else {
            boolean availability = false;
            BpDeviceMeasureIndexId indexId = BpDeviceMeasureIndexId.RISK_ALERT_LEVEL_GRADE_3;
            if (hasKey(bundle, indexId.getId())) {
                if (BpRiskAlertLevel.isRiskInvolved((int) getMeasurementValue(bundle, indexId.getId()))) {
                    return BpRiskAlertLevel.THIRD_LEVEL;
                }
                availability = true;
            }

            indexId = BpDeviceMeasureIndexId.RISK_ALERT_LEVEL_GRADE_2;
            if (hasKey(bundle, indexId.getId())) {
                if (BpRiskAlertLevel.isRiskInvolved((int) getMeasurementValue(bundle, indexId.getId()))) {
                    return BpRiskAlertLevel.SECOND_LEVEL;
                }
                availability = true;
            }

            return availability ? BpRiskAlertLevel.SAFE : BpRiskAlertLevel.UN_KNOW;
        }
    }

    /**
     * Reads the nested "measurement" long, or returns -1 when the key is absent.
     */
    private static long getMeasurementValue(Bundle bundle, String bpDeviceMeasureIndexId) {
        if (hasKey(bundle, bpDeviceMeasureIndexId))
            return bundle.getBundle(bpDeviceMeasureIndexId).getLong(MEASUREMENT_KEY);
        return -1;
    }

    public static String getWaveRawData(Bundle bundle) {
        if (bundle != null) {
            BpDeviceMeasureIndexId index = BpDeviceMeasureIndexId.WAVE_RAW_DATA;
            // The wave samples are turned into a JSON string by JsonUtils.toJson, and an absent
            // key gives an empty string.
            return hasKey(bundle, index.getId()) ? JsonUtils.toJson(bundle.getBundle(index.getId()).getLongArray(MEASUREMENTS_KEY)) : "";
        }
        return "";
    }

    /**
     * 体动：测量时的体动报错原因；没有该项时为0
     */
    public static long readBodyMovement(Bundle bundle) {
        if (bundle == null) {
            return 0;
        }
        // Reads the ERROR_NUM_OF_MEASUREMENTS entry, which is also one of the keys hasErrorFlags
        // tests.
        String id = BpDeviceMeasureIndexId.ERROR_NUM_OF_MEASUREMENTS.getId();
        return hasKey(bundle, id) ? getMeasurementValue(bundle, id) : 0;
    }

    public static boolean hasErrorFlags(Bundle data) {
        if (data == null) {
            return false;
        } else {
            // True when any of the four error keys exists, whatever value it holds; the values
            // themselves are not read.
            return hasKey(data, BpDeviceMeasureIndexId.INTERNAL_ERROR_NUM_IN_DEVICE.getId()) || hasKey(data, BpDeviceMeasureIndexId.ERROR_NUM_TO_BE_DISPLAY.getId()) || hasKey(data, BpDeviceMeasureIndexId.ERROR_NUM_OF_MEASUREMENTS.getId()) || hasKey(data, BpDeviceMeasureIndexId.FAILURE_ERROR_NUM_IN_DEVICE.getId());
        }
    }

    /**
     * Throws NullPointerException on a null bundle, which is why every public method checks for
     * null first.
     */
    private static boolean hasKey(Bundle bundle, String key) {
        return bundle.containsKey(key);
    }
}
