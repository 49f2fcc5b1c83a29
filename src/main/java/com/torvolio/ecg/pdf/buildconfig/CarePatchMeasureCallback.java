package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.common.bean.CarePatchECGReport;
import com.torvolio.common.bean.NSError;

/**
 * Given the report of a CarePatch measurement, or why it could not start.
 */
public interface CarePatchMeasureCallback {
    void onSuccess(CarePatchECGReport report);

    void onError(NSError error);
}
