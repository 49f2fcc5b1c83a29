/*
 * Drives a pulse oximeter through a state machine and turns its readings into Bundles. The
 * EventHandler fields are the actions. addDeviceSettingState and addReadingMeasurementState wire
 * them into a StateMachine2. The device listeners feed results back through sendEvent, using the
 * event names those wirings key on. Reading goes from the stored-record count, to measurements
 * (one vitalDataCallback2 run per record), to deletion, to the end state. pulseDetected and
 * numberOfStoredRecords are shared by these handlers within one connection, and
 * onDisconnectRequested resets them. A request the device rejects, or a failed listener result, is
 * reported through onCommunicateError.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OCLEquipmentData;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public final class PulseOximeterDevice extends BaseDevice {


    /**
     * vitalDataCallback2 sets this to true when a record's measurement status has its
     * pulseDetected bit at 1. In this class only onDisconnectRequested clears it.
     * deleteRecordsCallback reads it to decide whether to delete on the device.
     */
    public boolean pulseDetected = false;
    /**
     * Stays -1 until storedRecordsCountCallback's request is accepted. It then becomes a base of 0
     * or 1, and checkRecordsCountCallback adds the device's count to it. The value is passed along
     * with every record to onReceiveVitalData.
     */
    public int numberOfStoredRecords = -1;
    /**
     * Action of the setting state: stores a user setting for the ID1 user slot, using ID1's
     * ordinal with the arguments 4111 and 0.
     */
    public final EventHandler settingCallback =
            new EventHandler() {
                @Override
                public final void handle(Object sender, Object... args) {
                    DebugLog.eLogKind nestLevel = DebugLog.eLogKind.S;
                    PulseOximeterDevice.this.storeUserSetting(
                            OCLEquipmentData.EquipmentDataUser.ID1.ordinal(), 4111, 0);
                    nestLevel = DebugLog.eLogKind.E;
                }
            };
    /**
     * Asks the device for its stored-record count. The listener forwards the count and the success
     * flag as EVT_ON_GET_NUMBER_OF_STORED_RECORDS, Integer first and Boolean second, which is the
     * shape checkRecordsCountCallback checks for.
     */
    public final EventHandler storedRecordsCountCallback =
            new EventHandler() {
                @Override
                public final void handle(Object sender, Object... args) {
                    NumberOfRecordsListener listener;
                    DebugLog.eLogKind nestLevel = DebugLog.eLogKind.S;
                    listener =
                            new NumberOfRecordsListener() {
                                @Override
                                public final void onNumberOfRecords(
                                        int numberOfStoredRecords, boolean result) {
                                    PulseOximeterDevice.this.sendEvent(
                                            "EVT_ON_GET_NUMBER_OF_STORED_RECORDS",
                                            new Object[]{
                                                    Integer.valueOf(numberOfStoredRecords),
                                                    Boolean.valueOf(result)
                                            });
                                }
                            };
                    // isZero() false means the request was not executed. The code logs a warning,
                    // reports error code 1 and leaves numberOfStoredRecords at its previous value.
                    if (!PulseOximeterDevice.this
                            .device.plxsGetNumberOfStoredRecords(listener)
                            .isZero()) {
                        DebugLog.logWarn(
                                "[OGSC]",
                                "OGSCPlxpDevice",
                                "getNumberOfStoredRecords",
                                DebugLog.eLogKind.M,
                                "getNumberOfStoredRecords can not executed.");
                        ErrorCode error =
                                ResultFactory.createError(
                                        1, "PlxsGetNumberOfStoredRecordsFailed OGSCPlxpDevice.getNumberOfStoredRecords:callback");
                        PulseOximeterDevice.this.onCommunicateError(error);
                    } else {
                        // Base for the running total: 1 when lastEventState is 0, else 0. Example:
                        // lastEventState 0 and a reported count of 3 give 1 + 3 = 4; any other
                        // lastEventState gives 3.
                        PulseOximeterDevice.this.numberOfStoredRecords =
                                PulseOximeterDevice.this.lastEventState == 0 ? 1 : 0;
                    }
                    nestLevel = DebugLog.eLogKind.E;
                }
            };
    /**
     * Action on EVT_ON_GET_NUMBER_OF_STORED_RECORDS. It adds the reported count to
     * numberOfStoredRecords only when the success flag is true.
     */
    public final EventHandler checkRecordsCountCallback =
            new EventHandler() {
                @Override
                public final void handle(Object sender, Object... args) {
                    DebugLog.eLogKind nestLevel = DebugLog.eLogKind.S;
                    // Args of any other shape are ignored without logging, so the count keeps its
                    // base value.
                    if (!StateMachine.matchesTypes(new Class[]{Integer.class, Boolean.class}, args)) {
                        return;
                    }
                    // On a false flag only an error is logged. The count stays at its base and
                    // nothing is passed to onCommunicateError.
                    if (!((Boolean) args[1]).booleanValue()) {
                        DebugLog.logError("[OGSC]", "OGSCPlxpDevice", "checkNumberOfStoredRecordsResult", DebugLog.eLogKind.M, "can not get number of stored data.");
                    } else {
                        PulseOximeterDevice.this.numberOfStoredRecords = PulseOximeterDevice.this.numberOfStoredRecords + ((Integer) args[0]).intValue();
                    }
                    nestLevel = DebugLog.eLogKind.E;
                }
            };
    /**
     * Action of GETTING_MEASUREMENT: starts the measurement transfer. For each onMeasurement call
     * the listener sends EVT_ON_GET_MEASUREMENT with that header and body. It then sends
     * EVT_ON_FINISH_GET_MEASUREMENT if onFinish reports success.
     */
    public final EventHandler measurementCallback =
            new EventHandler() {
                @Override
                public final void handle(Object sender, Object... args) {
                    MeasurementListener listener;
                    DebugLog.eLogKind nestLevel = DebugLog.eLogKind.S;
                    listener =
                            new MeasurementListener() {
                                @Override
                                public final void onFinish(boolean result) {
                                    if (result) {
                                        PulseOximeterDevice.this.sendEvent(
                                                "EVT_ON_FINISH_GET_MEASUREMENT");
                                    } else {
                                        DebugLog.logWarn(
                                                "[OGSC]",
                                                "OGSCPlxpDevice",
                                                "getMeasurement",
                                                DebugLog.eLogKind.M,
                                                "get Pulse Oximeter Measurement is error");
                                        // A failed finish is reported as error code 18, and no
                                        // finish event is sent, so this path does not lead on to
                                        // DELETING_STORED_RECORDS.
                                        ErrorCode error =
                                                ResultFactory.createError(
                                                        18, "GetPulseOxiMeterMeasurementFailed OGSCPlxDevice.getMeasurement:callback.listener:onFinish");
                                        PulseOximeterDevice.this.onCommunicateError(error);
                                    }
                                }

                                @Override
                                public final void onMeasurement(
                                        VitalDataHeader dataHeader, VitalDataBody vitalData) {
                                    PulseOximeterDevice.this.sendEvent(
                                            "EVT_ON_GET_MEASUREMENT",
                                            new Object[]{dataHeader, vitalData});
                                }
                            };
                    // A non-zero result means the transfer was not executed, and error code 1 is
                    // reported.
                    if (!PulseOximeterDevice.this.device.plxsGetMeasurement(listener).isZero()) {
                        DebugLog.logWarn(
                                "[OGSC]",
                                "OGSCPlxpDevice",
                                "getMeasurement",
                                DebugLog.eLogKind.M,
                                "getMeasurement can not executed.");
                        ErrorCode error =
                                ResultFactory.createError(
                                        1, "PlxsGetMeasurementFailed OGSCPlxpDevice.getMeasurement:callback");
                        PulseOximeterDevice.this.onCommunicateError(error);
                    }
                    nestLevel = DebugLog.eLogKind.E;
                }
            };
    /**
     * Action for each EVT_ON_GET_MEASUREMENT: converts one header and body pair into a Bundle
     * keyed by four-digit codes and hands it to onReceiveVitalData. Optional parts are included
     * only when the body flag and the matching header feature are both 1. A missing part is
     * logged, but the record is still delivered.
     */
    public final EventHandler vitalDataCallback2 =
            new EventHandler() {
                @Override
                public final void handle(Object sender, Object... args) {
                    DebugLog.eLogKind nestLevel = DebugLog.eLogKind.S;
                    // Args that are not a header followed by a body are ignored without any error
                    // report.
                    if (!StateMachine.matchesTypes(
                            new Class[]{VitalDataHeader.class, VitalDataBody.class}, args)) {
                        return;
                    }

                    VitalDataHeader vitalDataHeader = (VitalDataHeader) args[0];
                    VitalDataBody vitalDataBody = (VitalDataBody) args[1];
                    if (vitalDataHeader != null && vitalDataBody != null) {

                        Bundle bundle = new Bundle();
                        // Every record is written with sequenceNo 0.
                        bundle.putInt("sequenceNo", 0);
                        if (vitalDataBody.flags.measurementStatusPresent == 1
                                && vitalDataHeader.features.measurementStatusSupported == 1) {
                            Bundle statusBundle = new Bundle();
                            // Only the status bits the header declares as supported are kept.
                            // Example: a body value of 0b1010 masked by support 0b0010 gives 2.
                            statusBundle.putLong("measurement",
                                    vitalDataBody.measurementStatus.value & vitalDataHeader.measurementStatusSupport);
                            statusBundle.putInt("exponent", 0);
                            statusBundle.putInt("unit", 0);
                            bundle.putBundle("0604", statusBundle);
                            // pulseDetected is only ever set here and never cleared, so one record
                            // with a detected pulse is enough to enable deletion later.
                            if (vitalDataBody.measurementStatus.pulseDetected == 1) {
                                PulseOximeterDevice.this.pulseDetected = true;
                            }
                        } else {
                            DebugLog.logError("[OGSC]", "OGSCPlxpDevice", "analyzeVitalData", DebugLog.eLogKind.M,
                                    "No MeasurementStatus.");
                        }
                        Calendar calendar;
                        if (vitalDataHeader.features.timestampSupported == 1) {
                            // With timestamps supported, a record lacking one or sent with the
                            // device clock unset is counted in lostVitalDataCount and dropped
                            // without error.
                            if (vitalDataBody.flags.timestampPresent != 1
                                    || vitalDataBody.flags.deviceClockNotSet != 0) {
                                // records without a usable timestamp are skipped
                                PulseOximeterDevice.this.lostVitalDataCount++;
                                DebugLog.logError("[OGSC]", "OGSCPlxpDevice", "analyzeVitalData", DebugLog.eLogKind.M,
                                        "No timeStamp.");
                                nestLevel = DebugLog.eLogKind.E;
                                return;
                            }
                            // The -1 shows device months are taken as 1-based, while
                            // GregorianCalendar months are 0-based: month 3 becomes index 2, which
                            // is March.
                            calendar = new GregorianCalendar(
                                    vitalDataBody.timestamp.year,
                                    vitalDataBody.timestamp.month - 1,
                                    vitalDataBody.timestamp.day,
                                    vitalDataBody.timestamp.hour,
                                    vitalDataBody.timestamp.minute,
                                    vitalDataBody.timestamp.second);
                        } else {
                            // Without timestamp support, the record is stamped with the current
                            // local time at the moment it is handled.
                            calendar = new GregorianCalendar();
                        }
                        // Locale.US keeps the digits ASCII, and the pattern gives 14 digits from
                        // year to second. startDate and endDate both get this same value.
                        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                        bundle.putString("startDate", dateFormat.format(calendar.getTime()));
                        bundle.putString("endDate", dateFormat.format(calendar.getTime()));
                        Bundle spo2Bundle = new Bundle();
                        spo2Bundle.putLong("measurement", vitalDataBody.spo2.value);
                        spo2Bundle.putInt("exponent", vitalDataBody.spo2.exponent);
                        // 0601 holds SpO2 and 0602 the pulse rate, each with its own value and
                        // exponent, under the fixed unit codes 61584 and 61600.
                        spo2Bundle.putInt("unit", 61584);
                        bundle.putBundle("0601", spo2Bundle);
                        Bundle pulseRateBundle = new Bundle();
                        pulseRateBundle.putLong("measurement", vitalDataBody.pulseRate.value);
                        pulseRateBundle.putInt("exponent", vitalDataBody.pulseRate.exponent);
                        pulseRateBundle.putInt("unit", 61600);
                        bundle.putBundle("0602", pulseRateBundle);
                        // The pulse amplitude index goes under 0603 and reuses unit 61584.
                        if (vitalDataBody.flags.pulseAmplitudeIndexPresent == 1
                                && vitalDataHeader.features.pulseAmplitudeIndexSupported == 1) {
                            Bundle amplitudeBundle = new Bundle();
                            amplitudeBundle.putLong("measurement", vitalDataBody.pulseAmplitudeIndex.value);
                            amplitudeBundle.putInt("exponent", vitalDataBody.pulseAmplitudeIndex.exponent);
                            amplitudeBundle.putInt("unit", 61584);
                            bundle.putBundle("0603", amplitudeBundle);
                        } else {
                            DebugLog.logError("[OGSC]", "OGSCPlxpDevice", "analyzeVitalData", DebugLog.eLogKind.M,
                                    "No PulseAmplitudeIndex.");
                        }
                        if (vitalDataBody.flags.deviceAndSensorStatusPresent == 1
                                && vitalDataHeader.features.deviceAndSensorStatusSupported == 1) {
                            Bundle sensorStatusBundle = new Bundle();
                            // Same masking as the status entry with the operands swapped: only the
                            // device and sensor status bits the header supports survive.
                            sensorStatusBundle.putLong("measurement",
                                    vitalDataHeader.deviceAndSensorStatusSupport & vitalDataBody.deviceAndSensorStatus);
                            sensorStatusBundle.putInt("exponent", 0);
                            sensorStatusBundle.putInt("unit", 0);
                            bundle.putBundle("0605", sensorStatusBundle);
                        } else {
                            DebugLog.logError("[OGSC]", "OGSCPlxpDevice", "analyzeVitalData", DebugLog.eLogKind.M,
                                    "No DeviceAndSensorStatus.");
                        }
                        // The outer Bundle keys the record Bundle by the ID1 ordinal as a string,
                        // the same slot settingCallback writes to.
                        Bundle dataBundle = new Bundle();
                        dataBundle.putBundle(
                                Integer.toString(
                                        OCLEquipmentData.EquipmentDataUser.ID1
                                                .ordinal()),
                                bundle);
                        // numberOfStoredRecords is passed as it stands at this moment. After a
                        // reset it is still -1 if the count request was never accepted.
                        onReceiveVitalData(dataBundle, numberOfStoredRecords);
                        nestLevel = DebugLog.eLogKind.E;
                    } else {
                        // A null header or body is reported as error code 1. Unlike a record
                        // without a usable timestamp, it does not change lostVitalDataCount.
                        DebugLog.logWarn("[OGSC]",
                                "OGSCPlxpDevice",
                                "onGetMeasurement",
                                DebugLog.eLogKind.M,
                                "VitalData is illegal.");
                        ErrorCode error =
                                ResultFactory.createError(
                                        1, "VitalDataIsIllegal OGSCPlxpDevice.onGetMeasurement:callback");
                        onCommunicateError(error);
                    }
                    nestLevel = DebugLog.eLogKind.E;

                }
            };
    /**
     * Action of DELETING_STORED_RECORDS. Records are deleted on the device only when pulseDetected
     * is true. Otherwise EVT_ON_DELETE_STORED_RECORDS with true is sent straight away, so both
     * paths send the same event.
     */
    public final EventHandler deleteRecordsCallback =
            new EventHandler() {
                @Override
                public final void handle(Object sender, Object... args) {
                    DebugLog.eLogKind nestLevel = DebugLog.eLogKind.S;
                    DeleteRecordsListener listener =
                            new DeleteRecordsListener() {
                                @Override
                                public final void onDelete(boolean result) {
                                    if (result) {
                                        PulseOximeterDevice.this.sendEvent(
                                                "EVT_ON_DELETE_STORED_RECORDS",
                                                new Object[]{Boolean.valueOf(true)});
                                        return;
                                    }
                                    // A failed delete is reported as error code 18, and no delete
                                    // event is sent.
                                    ErrorCode error =
                                            ResultFactory.createError(
                                                    18, "DeletePlxpDataFailed OGSCPlxDevice.deleteStoredRecords:callback.listener:onDelete");
                                    PulseOximeterDevice.this.onCommunicateError(error);
                                }
                            };

                    if (PulseOximeterDevice.this.pulseDetected) {
                        // A non-zero result means the delete was not executed, and error code 1 is
                        // reported.
                        if (!PulseOximeterDevice.this
                                .device.plxsDeleteStoredRecords(listener)
                                .isZero()) {
                            DebugLog.logWarn("[OGSC]",
                                    "OGSCPlxpDevice",
                                    "deleteStoredRecords",
                                    DebugLog.eLogKind.M,
                                    "deleteStoredRecords can not executed.");
                            ErrorCode error =
                                    ResultFactory.createError(
                                            1, "DeleteStoreRecordsFailed OGSCPlxpDevice.deleteStoredRecords:callback");
                            PulseOximeterDevice.this.onCommunicateError(error);
                        }
                    } else {
                        PulseOximeterDevice.this.sendEvent(
                                "EVT_ON_DELETE_STORED_RECORDS", new Object[]{Boolean.valueOf(true)});
                    }
                    nestLevel = DebugLog.eLogKind.E;
                }
            };


    public PulseOximeterDevice(ScanDevice scanDevice) {
        super(scanDevice, 5);
    }


    @Override
    public final boolean isReadyForMeasurement() {
        return false;
    }

    @Override
    public final boolean isRequestReady() {
        return false;
    }

    /**
     * Restores the starting values, so the next connection begins with no detected pulse and a
     * count of -1.
     */
    @Override
    public final void onDisconnectRequested() {
        DebugLog.eLogKind nestLevel = DebugLog.eLogKind.S;
        this.pulseDetected = false;
        this.numberOfStoredRecords = -1;
        nestLevel = DebugLog.eLogKind.E;
    }


    /**
     * Setting phase: one composite state carrying settingCallback, followed by an unkeyed
     * transition to the end state.
     */
    @Override
    public final void addDeviceSettingState(StateMachine2 stateMachine) {
        CompositeState makingProfile =
                new CompositeState(
                        stateMachine, this.settingCallback, null, null, "MAKING_DEVICE_SETTING_PROFILE");
        EndState endState = new EndState(stateMachine, "END_READING_DEVICE_SETTING");

        makingProfile.createTransaction(null, endState, null, null);
    }

    /**
     * Reading phase states. The keyed transitions below link them by the event names the handlers
     * send.
     */
    @Override
    public final void addReadingMeasurementState(StateMachine2 stateMachine) {
        CompositeState gettingNumberOfStoredRecords =
                new CompositeState(
                        stateMachine,
                        this.storedRecordsCountCallback,
                        null,
                        null,
                        "GETTING_NUMBER_OF_STORED_RECORDS");
        CompositeState gettingMeasurement =
                new CompositeState(
                        stateMachine, this.measurementCallback, null, null, "GETTING_MEASUREMENT");
        CompositeState deletingStoredRecords =
                new CompositeState(
                        stateMachine, this.deleteRecordsCallback, null, null, "DELETING_STORED_RECORDS");
        EndState endState = new EndState(stateMachine, "END_READING_MEASUREMENT_PROFILE");
        // Count result: this transition carries checkRecordsCountCallback and leads to
        // GETTING_MEASUREMENT.
        gettingNumberOfStoredRecords.createKeyedTransaction(
                "EVT_ON_GET_NUMBER_OF_STORED_RECORDS",
                null,
                gettingMeasurement,
                this.checkRecordsCountCallback,
                null);
        // Per-record event: no target state is given, so vitalDataCallback2 handles each record
        // while GETTING_MEASUREMENT stays current.
        gettingMeasurement.createKeyedTransaction("EVT_ON_GET_MEASUREMENT", null, null, this.vitalDataCallback2, null);
        // The finish event moves on to deletion with no extra handler.
        gettingMeasurement.createKeyedTransaction(
                "EVT_ON_FINISH_GET_MEASUREMENT", null, deletingStoredRecords, null, null);
        // The delete event, sent from either deleteRecordsCallback path, ends the reading profile.
        deletingStoredRecords.createKeyedTransaction("EVT_ON_DELETE_STORED_RECORDS", null, endState, null, null);
    }
}
