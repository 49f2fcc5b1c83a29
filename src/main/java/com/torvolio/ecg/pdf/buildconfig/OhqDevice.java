package com.torvolio.ecg.pdf.buildconfig;

import android.text.format.Time;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * The standard-profile (STP) requests of a connected device (StpDevice): DIS, CTS, BAS, BLS, GLS
 * and PLXS. Each answers at once whether the request was taken; the listener gets the result.
 */
public interface OhqDevice {
    ErrorCode disGetSystemId(SystemIdCallback listener);

    ErrorCode ctsSetTime(Time time, TimeWriteListener listener);

    ErrorCode ctsNotifyTime(CtsNotifyListener listener);

    ErrorCode basGetBatteryLevel(BatteryLevelListener listener);

    ErrorCode basNotifyBatteryLevel(BatteryLevelListener listener);

    ErrorCode blsGetMeasurement(BlsMeasurementListener listener);

    ErrorCode glsGetMeasurement(int sequenceNumber, ProfileCallbackListener listener);

    ErrorCode glsGetNumberOfStoredRecords(int sequenceNumber, NumberOfRecordsListener listener);

    ErrorCode plxsGetMeasurement(MeasurementListener listener);

    ErrorCode plxsGetNumberOfStoredRecords(NumberOfRecordsListener listener);

    ErrorCode plxsDeleteStoredRecords(DeleteRecordsListener listener);
}
