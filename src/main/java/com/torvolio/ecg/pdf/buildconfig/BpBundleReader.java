package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import cn.com.elvodor.omronplus.enums.ble.bp.BpDeviceMeasureIndexId;
import cn.com.elvodor.omronplus.enums.ble.bp.BpRiskAlertFluctuation;
import cn.com.elvodor.omronplus.enums.ble.bp.BpRiskAlertLevel;

/**
 * Each index id maps to a nested Bundle that holds a single long under "measurement" or a long
 * array under "measurements".
 */
public class BpBundleReader {
    private static final String MEASUREMENTS_KEY = "measurements";
    private static final String MEASUREMENT_KEY = "measurement";
    public static final int FORMAT_VERSION = 1;

    /**
     * Returns -1 for a null bundle or a missing key, so an absent flag is not confused with 0.
     */
    public static long getAfibDetectionFlag(Bundle obj) {
        long f = -1;
        if (obj == null) {
            return f;
        } else {
            BpDeviceMeasureIndexId afibIndex = BpDeviceMeasureIndexId.AFIB_DETECTION_FLAG;
            boolean hasData = hasKey(obj, afibIndex.getId());
            f = -1;
            if (hasData) f = getMeasurementValue(obj, afibIndex.getId());
            return f;
        }
    }

    /**
     * Defaults to 0 when the bundle or the key is missing, so an absent value looks the same as a
     * real 0.
     */
    public static long getAvgDbp(Bundle obj) {
        long f = 0;
        if (obj == null) {
            return f;
        } else {
            BpDeviceMeasureIndexId dbpIndex = BpDeviceMeasureIndexId.AVG_DBP;
            boolean hasData = hasKey(obj, dbpIndex.getId());

            if (hasData) f = getMeasurementValue(obj, dbpIndex.getId());
            return f;
        }
    }

    public static long getAvgSbp(Bundle obj) {
        long f = 0;
        if (obj == null) {
            return f;
        } else {
            BpDeviceMeasureIndexId sbpIndex = BpDeviceMeasureIndexId.AVG_SBP;
            boolean hasData = hasKey(obj, sbpIndex.getId());

            if (hasData) f = getMeasurementValue(obj, sbpIndex.getId());
            return f;
        }
    }
    public static long getConsecutiveMeasurementCount(Bundle obj) {
        long f = 0;
        if (obj == null) {
            return f;
        } else {
            BpDeviceMeasureIndexId countIndex = BpDeviceMeasureIndexId.CONSECUTIVE_MEASUREMENT_COUNT;
            boolean hasData = hasKey(obj, countIndex.getId());

            if (hasData) f = getMeasurementValue(obj, countIndex.getId());
            return f;
        }
    }

    /**
     * The bundle must not be null. A present key can still give null if the nested bundle has no
     * "measurements" entry.
     */
    private static long[] getMeasurementArray(Bundle obj, String bpDeviceMeasureIndexId) {
        if (hasKey(obj, bpDeviceMeasureIndexId))
            return obj.getBundle(bpDeviceMeasureIndexId).getLongArray(MEASUREMENTS_KEY);
        return new long[]{};
    }

    /**
     * Returns -1 when the bundle or the mode key is missing.
     */
    public static long getMeasureMode(Bundle obj) {
        long f = -1;
        if (obj == null) {
            return f;
        } else {
            BpDeviceMeasureIndexId modeId = BpDeviceMeasureIndexId.MEASURE_MODE;
            boolean hasData = hasKey(obj, modeId.getId());

            f = hasData ? getMeasurementValue(obj, modeId.getId()) : f;
            return f;
        }
    }

    /**
     * Never null for a null bundle or a missing key; both give an empty array.
     */
    public static long[] getPpiData(Bundle obj) {
        if (obj != null) {
            BpDeviceMeasureIndexId index = BpDeviceMeasureIndexId.PPI_DATA;
            return hasKey(obj, index.getId()) ? getMeasurementArray(obj, index.getId()) : new long[0];
        }
        return new long[0];
    }

    /**
     * The stored long is cast to int before the state lookup; NONE is returned for a null bundle
     * or a missing key.
     */
    public static BpRiskAlertFluctuation getRiskAlertFluctuation(Bundle bundle) {
        if (bundle == null) {
            return BpRiskAlertFluctuation.NONE;
        }
        BpDeviceMeasureIndexId index = BpDeviceMeasureIndexId.RISK_ALERT_FLUCTUATION;
        return hasKey(bundle, index.getId()) ? BpRiskAlertFluctuation.getState((int) getMeasurementValue(bundle, index.getId())) : BpRiskAlertFluctuation.NONE;
    }

    /**
     * Grade 3 is checked before grade 2, so the higher level wins. SAFE needs at least one grade
     * key present with no risk. UN_KNOW means neither key exists.
     */
    public static BpRiskAlertLevel getRiskAlertLevel(Bundle obj) {
        if (obj == null) {
            return BpRiskAlertLevel.UN_KNOW;
        } else {
            boolean availability = false;
            BpDeviceMeasureIndexId indexId = BpDeviceMeasureIndexId.RISK_ALERT_LEVEL_GRADE_3;
            if (hasKey(obj, indexId.getId())) {
                if (BpRiskAlertLevel.isRiskInvolved((int) getMeasurementValue(obj, indexId.getId()))) {
                    return BpRiskAlertLevel.THIRD_LEVEL;
                }
                availability = true;
            }

            indexId = BpDeviceMeasureIndexId.RISK_ALERT_LEVEL_GRADE_2;
            if (hasKey(obj, indexId.getId())) {
                if (BpRiskAlertLevel.isRiskInvolved((int) getMeasurementValue(obj, indexId.getId()))) {
                    return BpRiskAlertLevel.SECOND_LEVEL;
                }
                availability = true;
            }

            return availability ? BpRiskAlertLevel.SAFE : BpRiskAlertLevel.UN_KNOW;
        }
    }

    /**
     * Returns -1 for a missing key; a present key whose nested bundle lacks "measurement" yields
     * 0.
     */
    private static long getMeasurementValue(Bundle obj, String bpDeviceMeasureIndexId) {
        if (hasKey(obj, bpDeviceMeasureIndexId))
            return obj.getBundle(bpDeviceMeasureIndexId).getLong(MEASUREMENT_KEY);
        return -1;
    }

    /**
     * Returns an empty string, not null, for a null bundle or a missing key.
     */
    public static String getWaveRawData(Bundle obj) {
        if (obj != null) {
            BpDeviceMeasureIndexId index = BpDeviceMeasureIndexId.WAVE_RAW_DATA;
            return hasKey(obj, index.getId()) ? JsonUtils.toJson(obj.getBundle(index.getId()).getLongArray(MEASUREMENTS_KEY)) : "";
        }
        return "";
    }

    /**
     * 体动：测量时的体动报错原因；没有该项时为0
     */
    public static long readBodyMovement(Bundle obj) {
        if (obj == null) {
            return 0;
        }
        String id = BpDeviceMeasureIndexId.ERROR_NUM_OF_MEASUREMENTS.getId();
        return hasKey(obj, id) ? getMeasurementValue(obj, id) : 0;
    }

    /**
     * True if any of the four error keys is present, whatever its value.
     */
    public static boolean hasErrorFlags(Bundle data) {
        if (data == null) {
            return false;
        } else {
            return hasKey(data, BpDeviceMeasureIndexId.INTERNAL_ERROR_NUM_IN_DEVICE.getId()) || hasKey(data, BpDeviceMeasureIndexId.ERROR_NUM_TO_BE_DISPLAY.getId()) || hasKey(data, BpDeviceMeasureIndexId.ERROR_NUM_OF_MEASUREMENTS.getId()) || hasKey(data, BpDeviceMeasureIndexId.FAILURE_ERROR_NUM_IN_DEVICE.getId());
        }
    }

    /**
     * Callers must check for null first; this dereferences the bundle directly.
     */
    private static boolean hasKey(Bundle obj, String aKey) {
        return obj.containsKey(aKey);
    }
}
