/*
 * Reads glucose records from a device through a state machine. One step asks how many records are
 * stored, the next asks how many remain from a saved start sequence number, and the last fetches
 * records until the device reports it is finished. Each step's handler sends a device request
 * whose listener posts an event, and the transition keyed on that event runs the matching result
 * handler. The handlers share the public counters, which use -1 for unset, and only
 * onDisconnectRequested resets them. Each record becomes a Bundle, and the finish handler stores
 * the sequence number to resume from through storeUserSetting.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OCLEquipmentData;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQStpUtilities;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class GlucoseDevice extends BaseDevice {
    /**
     * These counters are shared by all handlers during one read. Each starts at -1 and is reset to
     * -1 by onDisconnectRequested.
     */
    public int receivedCount = -1;
    public int remainingRecords = -1;
    public int startSequenceNo = -1;
    public int firstSequenceNo = -1;
    public int lastSequenceNo = -1;
    public int nextSequenceNo = -1;
    public int storedRecordCount = -1;
    /**
     * Asks the device for the number of stored records, starting from index 0. The listener turns
     * the reply into EVT_ON_GET_NUMBER_OF_STORED_RECORDS, carrying the count and the boolean.
     */
    public final EventHandler storedCountCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            NumberOfRecordsListener listener = new NumberOfRecordsListener() {
                @Override
                public final void onNumberOfRecords(int count, boolean isCombined) {
                    GlucoseDevice.this.sendEvent("EVT_ON_GET_NUMBER_OF_STORED_RECORDS", Integer.valueOf(count), Boolean.valueOf(isCombined));
                }
            };
            // isZero on the returned value is taken to mean the request was accepted. Otherwise
            // the read fails with code 1.
            boolean rc = GlucoseDevice.this.device.glsGetNumberOfStoredRecords(0, listener).isZero();
            if (!rc) {
                DebugLog.logWarn("[OGSC]", "OGSCGlpDevice", "getNumberOfStoredRecords", DebugLog.eLogKind.M, "request number of stored data can not executed");
                GlucoseDevice.this.onCommunicateError(ResultFactory.create(1, "GlsGetNumberOfStoredRecordsFailed OGSCGlpDevice.getNumberOfStoredRecords:callback"));
            }
        }
    };
    public final EventHandler storedCountResultCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            // Argument lists that are not exactly an Integer and a Boolean are ignored. The
            // Boolean is treated as a success flag, and false ends in error code 18.
            if (StateMachine.matchesTypes(new Class[]{Integer.class, Boolean.class}, args)) {
                if (!((Boolean) args[1]).booleanValue()) {
                    DebugLog.logWarn("[OGSC]", "OGSCGlpDevice", "checkNumberOfStoredRecordsResult", DebugLog.eLogKind.M, "request number of stored data is error");
                    GlucoseDevice.this.onCommunicateError(ResultFactory.create(18, "GetNumberOfStoredDataFailed OGSCGlpDevice.checkNumberOfStoredRecordsResult.callback"));
                } else {
                    int storedCount = ((Integer) args[0]).intValue();
                    GlucoseDevice.this.storedRecordCount = storedCount;
                    // Setting 4111 is stored as 2 when the count is positive, and as 0 when it is
                    // zero or negative.
                    if (GlucoseDevice.this.storedRecordCount > 0) {
                        GlucoseDevice.this.storeUserSetting(OCLEquipmentData.EquipmentDataUser.ID1.ordinal(), 4111, 2);
                    } else {
                        GlucoseDevice.this.storeUserSetting(OCLEquipmentData.EquipmentDataUser.ID1.ordinal(), 4111, 0);
                    }
                }
            }
        }
    };
    public final EventHandler unsentCountCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            BaseDevice deviceContext = GlucoseDevice.this;
            int idx = OCLEquipmentData.EquipmentDataUser.ID1.ordinal();
            Bundle requestParams = deviceContext.requestParams;
            Bundle value = null;
            Bundle userBundle;
            // The saved start record number is found through several levels: requestParams, then
            // the bundle keyed by the ID1 ordinal in decimal, then the bundle keyed by 562069505
            // in hex, then its data string. A missing level at any point gives -1.
            if (requestParams != null) {
                userBundle = requestParams.getBundle(Integer.toString(idx));
            } else {
                userBundle = null;
            }
            if (userBundle != null) {
                value = userBundle.getBundle(Integer.toHexString(562069505));
            }
            String valueStr;
            int startRecordNo;
            if (value != null && (valueStr = value.getString("data")) != null) {
                startRecordNo = Integer.parseInt(valueStr);
            } else {
                startRecordNo = -1;
            }
            int requestIndex;
            // Only values from 1 to 65535 are accepted, and the request then starts one below the
            // value. Example: a saved 120 sets startSequenceNo to 120 and requests from index 119,
            // while -1, 0 or 70000 start from 0.
            if (startRecordNo > 0 && startRecordNo <= 65535) {
                GlucoseDevice.this.startSequenceNo = startRecordNo;
                requestIndex = startRecordNo - 1;
            } else {
                GlucoseDevice.this.startSequenceNo = 0;
                requestIndex = 0;
            }
            NumberOfRecordsListener listener = new NumberOfRecordsListener() {
                @Override
                public final void onNumberOfRecords(int num, boolean isCombined) {
                    GlucoseDevice.this.sendEvent("EVT_ON_GET_NUMBER_OF_UNSENT_STORED_RECORDS", Integer.valueOf(num), Boolean.valueOf(isCombined));
                }
            };
            // This is the same request as in storedCountCallback, but made from requestIndex. Its
            // reply event is EVT_ON_GET_NUMBER_OF_UNSENT_STORED_RECORDS, whose handler compares
            // the reply against storedRecordCount, so this step follows the stored-count step.
            boolean exec = GlucoseDevice.this.device.glsGetNumberOfStoredRecords(requestIndex, listener).isZero();
            if (!exec) {
                DebugLog.logWarn("[OGSC]", "OGSCGlpDevice", "getNumberOfUnsentStoredRecords", DebugLog.eLogKind.M, "request number of stored data can not executed");
                GlucoseDevice.this.onCommunicateError(ResultFactory.create(1, "GlsGetNumberOfStoredRecordsFailed OGSCGlpDevice.getNumberOfUnsentStoredRecords:callback"));
            }
        }
    };
    public final EventHandler unsentCountResultCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            if (StateMachine.matchesTypes(new Class[]{Integer.class, Boolean.class}, args)) {
                if (!((Boolean) args[1]).booleanValue()) {
                    DebugLog.logWarn("[OGSC]", "OGSCGlpDevice", "checkNumberOfUnsentStoredRecordsResult", DebugLog.eLogKind.M, "request number of stored data is error");
                    GlucoseDevice.this.onCommunicateError(ResultFactory.create(18, "GetNumberOfUnsentStoredRecordsFailed OGSCGlpDevice.checkNumberOfUnsentStoredRecordsResult:callback"));
                } else {
                    int resultRecord = ((Integer) args[0]).intValue();
                    // A zero count, or one larger than storedRecordCount, falls back to reading
                    // every stored record from sequence 0.
                    if (resultRecord == 0) {
                        GlucoseDevice.this.remainingRecords = GlucoseDevice.this.storedRecordCount;
                        GlucoseDevice.this.startSequenceNo = 0;
                    } else if (resultRecord <= GlucoseDevice.this.storedRecordCount) {
                        GlucoseDevice glucoseDevice = GlucoseDevice.this;
                        // When a saved start was used, the request began at startSequenceNo - 1,
                        // so one counted record is subtracted. Example: start 120 with a reply of
                        // 6 gives remainingRecords 5.
                        if (GlucoseDevice.this.startSequenceNo >= 1) {
                            resultRecord--;
                        }
                        glucoseDevice.remainingRecords = resultRecord;
                    } else {
                        GlucoseDevice.this.remainingRecords = GlucoseDevice.this.storedRecordCount;
                        GlucoseDevice.this.startSequenceNo = 0;
                    }
                }
            }
        }
    };
    public final EventHandler measurementCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            ProfileCallbackListener listener = new ProfileCallbackListener() {
                @Override
                public final void onFinish(boolean isSuccess) {
                    if (isSuccess) {
                        GlucoseDevice.this.sendEvent("EVT_ON_FINISH_GET_MEASUREMENT", true);
                        return;
                    }
                    DebugLog.logWarn("[OGSC]", "OGSCGlpDevice", "onFinishGetMeasurement", DebugLog.eLogKind.M, "get Glucose Measurement is error.");
                    GlucoseDevice.this.onCommunicateError(ResultFactory.create(18, "GetGlucoseMeasurementFailed OGSCGlpDevice.getMeasurement:callback.listener:onFinish"));
                }

                @Override
                public final void onMeasurement(GlucoseFeature contData, PacketHeader glpData, MeasurementContext contextData) {
                    GlucoseDevice.this.sendEvent("EVT_ON_GET_MEASUREMENT", contData, glpData, contextData);
                }
            };
            // With nothing left to read, the saved start is stored back under setting 562069505
            // and the finish event is posted directly, so no measurement request is sent.
            if (GlucoseDevice.this.remainingRecords == 0) {
                GlucoseDevice.this.storeUserSetting(1, 562069505, GlucoseDevice.this.startSequenceNo);
                GlucoseDevice.this.sendEvent("EVT_ON_FINISH_GET_MEASUREMENT", true);
            } else {
                // Fetches records from startSequenceNo. The listener posts EVT_ON_GET_MEASUREMENT
                // for each onMeasurement call and EVT_ON_FINISH_GET_MEASUREMENT when onFinish
                // reports success, while a failed finish becomes error 18.
                boolean exec = GlucoseDevice.this.device.glsGetMeasurement(GlucoseDevice.this.startSequenceNo, listener).isZero();
                if (!exec) {
                    DebugLog.logWarn("[OGSC]", "OGSCGlpDevice", "getMeasurement", DebugLog.eLogKind.M, "getMeasurement can not executed.");
                    GlucoseDevice.this.onCommunicateError(ResultFactory.create(1, "GlsGetMeasurementFailed OGSCGlpDevice.getMeasurement:callback"));
                }
            }
        }
    };
    public final EventHandler onMeasurementCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            // Handles one record. Argument lists of other types are ignored, and a null part is
            // reported as error 1.
            if (StateMachine.matchesTypes(new Class[]{GlucoseFeature.class, PacketHeader.class, MeasurementContext.class}, args)) {
                GlucoseFeature cont = (GlucoseFeature) args[0];
                PacketHeader packetHeader = (PacketHeader) args[1];
                MeasurementContext contextData = (MeasurementContext) args[2];
                if (cont == null || packetHeader == null || contextData == null) {
                    DebugLog.logWarn("[OGSC]", "OGSCGlpDevice", "onGetMeasurement", DebugLog.eLogKind.M, "VitalData is illegal.");
                    GlucoseDevice.this.onCommunicateError(ResultFactory.create(1, "VitalDataIsIllegal OGSCGlpDevice.onGetMeasurement:callback"));
                } else {
                    // The header's dataLength field is used as the record's sequence number, the
                    // same value analyzeVitalData stores under sequenceNo.
                    int sequenceNo = packetHeader.dataLength;
                    Bundle vitalData = new Bundle();
                    try {
                        vitalData.putAll(GlucoseDevice.this.analyzeVitalData(cont, packetHeader));
                        vitalData.putAll(GlucoseDevice.this.analyzeContextData(contextData));
                    } catch (Exception e) {
                        DebugLog.logErrorThrowable("[OGSC]", "OGSCGlpDevice", "analyzeVitalData", DebugLog.eLogKind.M, e, e.getMessage());
                        return;
                    }
                    Bundle vitalData2 = new Bundle();
                    // The record is nested under the ID1 ordinal in decimal, the same key shape
                    // that unsentCountCallback reads.
                    vitalData2.putBundle(Integer.toString(OCLEquipmentData.EquipmentDataUser.ID1.ordinal()), vitalData);
                    // firstSequenceNo is set once, lastSequenceNo keeps the highest value, and
                    // nextSequenceNo advances only while records arrive in order. Example: records
                    // 10, 11 and 13 give first 10, last 13 and next 12.
                    if (GlucoseDevice.this.firstSequenceNo == -1) {
                        GlucoseDevice.this.firstSequenceNo = sequenceNo;
                    }
                    if (GlucoseDevice.this.lastSequenceNo == -1 || GlucoseDevice.this.lastSequenceNo < sequenceNo) {
                        GlucoseDevice.this.lastSequenceNo = sequenceNo;
                    }
                    if (GlucoseDevice.this.nextSequenceNo == -1 || GlucoseDevice.this.nextSequenceNo == sequenceNo) {
                        GlucoseDevice.this.nextSequenceNo = sequenceNo + 1;
                    }
                    // receivedCount goes from -1 to 1 on the first record and then counts up by
                    // one per record.
                    GlucoseDevice.this.receivedCount = (GlucoseDevice.this.receivedCount == -1 ? 0 : GlucoseDevice.this.receivedCount) + 1;
                    GlucoseDevice deviceContext = GlucoseDevice.this;
                    deviceContext.onReceiveVitalData(vitalData2, deviceContext.remainingRecords);
                }
            }
        }
    };
    public final EventHandler finishMeasurementCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            // Chooses the sequence number from which the next read continues.
            int sequenceNo = -1;
            // All expected records arrived, so the read continues after the highest one. Example:
            // remainingRecords 3 with records 10, 11 and 12 stores 13.
            if (GlucoseDevice.this.receivedCount == GlucoseDevice.this.remainingRecords) {
                sequenceNo = GlucoseDevice.this.lastSequenceNo + 1;
            } else if (GlucoseDevice.this.lastSequenceNo - GlucoseDevice.this.remainingRecords + 1 != GlucoseDevice.this.firstSequenceNo) {
                // When measurementCallback skipped the read, receivedCount, firstSequenceNo and
                // lastSequenceNo are still -1 and remainingRecords is 0. Then -1 - 0 + 1 = 0
                // differs from -1, and the saved startSequenceNo is kept.
                sequenceNo = GlucoseDevice.this.startSequenceNo;
                if (sequenceNo == GlucoseDevice.this.firstSequenceNo) {
                    sequenceNo = GlucoseDevice.this.nextSequenceNo;
                }
            } else {
                sequenceNo = GlucoseDevice.this.nextSequenceNo;
            }
            // A negative choice, such as one left over from unset counters, is clamped to 0 before
            // it is stored.
            if (sequenceNo < 0) {
                sequenceNo = 0;
            }
            GlucoseDevice.this.storeUserSetting(1, 562069505, sequenceNo);
        }
    };

    public GlucoseDevice(ScanDevice parent) {
        super(parent, 1);
    }

    @Override
    public final void addReadingMeasurementState(StateMachine2 sm) {
        // Builds the reading flow: stored count, then unsent count, then measurement, then
        // END_READING_MEASUREMENT_PROFILE. Each state is given the handler that sends its request.
        CompositeState compositeState = new CompositeState(sm, this.storedCountCallback, null, null, "GETTING_NUMBER_OF_STORED_RECORDS");
        CompositeState compositeState2 = new CompositeState(sm, this.unsentCountCallback, null, null, "GETTING_NUMBER_OF_UNSENT_STORED_RECORDS");
        CompositeState compositeState3 = new CompositeState(sm, this.measurementCallback, null, null, "GETTING_MEASUREMENT");
        EndState endState = new EndState(sm, "END_READING_MEASUREMENT_PROFILE");
        compositeState.createKeyedTransaction("EVT_ON_GET_NUMBER_OF_STORED_RECORDS", null, compositeState2, this.storedCountResultCallback, null);
        compositeState2.createKeyedTransaction("EVT_ON_GET_NUMBER_OF_UNSENT_STORED_RECORDS", null, compositeState3, this.unsentCountResultCallback, null);
        // The per-record event has no target state. Only the finish event leads to endState and
        // runs finishMeasurementCallback.
        compositeState3.createKeyedTransaction("EVT_ON_GET_MEASUREMENT", null, null, this.onMeasurementCallback, null);
        compositeState3.createKeyedTransaction("EVT_ON_FINISH_GET_MEASUREMENT", null, endState, this.finishMeasurementCallback, null);
    }

    @Override
    public final void addDeviceSettingState(StateMachine2 sm) {
        // The device-setting flow runs only the stored-count step, so it updates storedRecordCount
        // and setting 4111 and then ends.
        new CompositeState(sm, this.storedCountCallback, null, null, "GETTING_NUMBER_OF_STORED_RECORDS").createKeyedTransaction("EVT_ON_GET_NUMBER_OF_STORED_RECORDS", null, new EndState(sm, "END_READING_DEVICE_SETTING"), this.storedCountResultCallback, null);
    }

    @Override
    public final void onDisconnectRequested() {
        // Clears every counter back to -1. Several handlers only set a counter while it is still
        // -1, so without this reset firstSequenceNo and receivedCount would carry over into the
        // next read.
        this.storedRecordCount = -1;
        this.remainingRecords = -1;
        this.receivedCount = -1;
        this.startSequenceNo = -1;
        this.firstSequenceNo = -1;
        this.lastSequenceNo = -1;
        this.nextSequenceNo = -1;
    }

    public final Bundle analyzeVitalData(GlucoseFeature cont, PacketHeader glpData) {
        Bundle resultBundle = new Bundle();
        // startDate and endDate below are built from the same Calendar, so they are the same
        // instant.
        resultBundle.putInt("sequenceNo", glpData.dataLength);
        DateTimeData timestamp = glpData.timestamp;
        // Calendar months are zero-based, hence month - 1. Field 12, added below, is
        // Calendar.MINUTE, so measurementIndex shifts the time by that many minutes when
        // timeOffsetPresent is set.
        Calendar date = new GregorianCalendar(timestamp.year, timestamp.month - 1, timestamp.day, timestamp.hour, timestamp.minute, timestamp.second);
        if (glpData.flags.timeOffsetPresent != 0) {
            date.add(12, glpData.measurementIndex);
        }
        // Locale.US keeps the 14 digits ASCII, with the year first and the seconds last.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        resultBundle.putString("startDate", format.format(date.getTime()));
        resultBundle.putString("endDate", format.format(date.getTime()));
        if (glpData.flags.concentrationPresent != 0) {
            int unit;
            OHQStpUtilities.Sfloat concentration = glpData.deviceType;
            // The Sfloat's mantissa and exponent are copied, and the exponent is shifted by 3 when
            // unitsMolPerLiter is set and by 5 otherwise. Example: mantissa 55 with exponent -1
            // gives exponent 2 or 4, with the mantissa unchanged.
            DataConvert.ScaledValue bgl = new DataConvert.ScaledValue(concentration.mantissa, concentration.exponent);
            if (glpData.flags.unitsMolPerLiter != 0) {
                bgl.exponent += 3;
                unit = 24593;
            } else {
                bgl.exponent += 5;
                unit = 24577;
            }
            Bundle measurement = new Bundle();
            measurement.putLong("measurement", bgl.mantissa);
            measurement.putInt("exponent", bgl.exponent);
            measurement.putInt("unit", unit);
            resultBundle.putBundle("0901", measurement);
            // 0903 and 0904 carry the header's lowNibble and highNibble as plain values. Like
            // 0901, they exist only when concentrationPresent is set.
            measurement = new Bundle();
            measurement.putLong("measurement", glpData.lowNibble);
            measurement.putInt("exponent", 0);
            measurement.putInt("unit", 0);
            resultBundle.putBundle("0903", measurement);
            measurement = new Bundle();
            measurement.putLong("measurement", glpData.highNibble);
            measurement.putInt("exponent", 0);
            measurement.putInt("unit", 0);
            resultBundle.putBundle("0904", measurement);
        }
        // 0905 is added only when both the header flag and the feature's sensorStatusSupported are
        // set.
        if (glpData.flags.sensorStatusPresent != 0) {
            PacketExtraInfo extraInfo = glpData.extraInfo;
            if (cont.sensorStatusSupported != 0) {
                int insulinSNR;
                // primaryStatus takes precedence: any nonzero primary gives 1, otherwise a nonzero
                // secondary gives 2, and both zero give 0.
                if (extraInfo.primaryStatus == 0) {
                    insulinSNR = extraInfo.secondaryStatus != 0 ? 2 : 0;
                } else {
                    insulinSNR = 1;
                }
                Bundle value = new Bundle();
                value.putLong("measurement", insulinSNR);
                value.putInt("exponent", 0);
                value.putInt("unit", 0);
                resultBundle.putBundle("0905", value);
            }
        }
        return resultBundle;
    }

    public final Bundle analyzeContextData(MeasurementContext contextData) {
        Bundle extraBundle = new Bundle();
        // 0902 is added only when the context flag is set, so the returned bundle may be empty.
        // contextValue is cast to long before it is stored.
        if (contextData.flags.contextValuePresent != 0) {
            Bundle value = new Bundle();
            value.putLong("measurement", (long) contextData.contextValue);
            value.putInt("exponent", 0);
            value.putInt("unit", 0);
            extraBundle.putBundle("0902", value);
        }
        return extraBundle;
    }
}
