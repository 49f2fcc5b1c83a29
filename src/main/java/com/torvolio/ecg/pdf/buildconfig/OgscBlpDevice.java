/*
 * Reads blood-pressure records through a small state machine. addReadingMeasurementState makes a
 * GETTING_MEASUREMENT state driven by measurementCallback, which starts the BLS request. Each
 * record the device sends is raised as EVT_ON_GET_MEASUREMENT and handled by
 * onMeasurementCallback, which turns it into a vital-data Bundle for onReceiveVitalData.
 * EVT_ON_FINISH_GET_MEASUREMENT moves to the end state, and a failed or refused request goes to
 * onCommunicateError instead.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OCLEquipmentData;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQStpUtilities;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * A blood-pressure monitor of the standard Blood Pressure profile (OgscDeviceCreator's profile 2).
 * Reading flow: the records the device sends for a BLS request, each as the vital data of user ID1
 * (0001 systolic, 0002 diastolic, 0006 mean, 0003 pulse, under the keys the app's managers read),
 * then end. It has no device settings to read.
 */
public final class OgscBlpDevice extends BaseDevice {

    /**
     * Given to the GETTING_MEASUREMENT state; its listener only raises events, so records are
     * converted inside the state machine rather than in the BLE callback.
     */
    public final EventHandler measurementCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            BlsMeasurementListener listener = new BlsMeasurementListener() {
                @Override
                public void onMeasurement(BlsData data, ResultPacket packetData) {
                    OgscBlpDevice.this.sendEvent("EVT_ON_GET_MEASUREMENT", packetData);
                }

                @Override
                public void onFinish(boolean success) {
                    // A transfer that ended badly reports an error rather than the finish event,
                    // so the state never reaches END_READING_MEASUREMENT_PROFILE by this path.
                    if (success) {
                        OgscBlpDevice.this.sendEvent("EVT_ON_FINISH_GET_MEASUREMENT", true);
                        return;
                    }
                    DebugLog.logWarn("[OGSC]", "OGSCBlpDevice", "onFinishGetMeasurement", DebugLog.eLogKind.M, "get Blood Pressure Measurement is error.");
                    OgscBlpDevice.this.onCommunicateError(ResultFactory.create(18, "GetBloodPressureMeasurementFailed OGSCBlpDevice.getMeasurement:callback.listener:onFinish"));
                }
            };
            // The request answers at once; a nonzero result means it was not taken, so no listener
            // call will follow and the error must be raised here.
            if (!OgscBlpDevice.this.device.blsGetMeasurement(listener).isZero()) {
                DebugLog.logWarn("[OGSC]", "OGSCBlpDevice", "getMeasurement", DebugLog.eLogKind.M, "getMeasurement can not executed.");
                OgscBlpDevice.this.onCommunicateError(ResultFactory.create(1, "BlsGetMeasurementFailed OGSCBlpDevice.getMeasurement:callback"));
            }
        }
    };

    public final EventHandler onMeasurementCallback = new EventHandler() {
        @Override
        public final void handle(Object target, Object... args) {
            // Drops the event unless its arguments match a single ResultPacket, so the cast below
            // cannot fail.
            if (!StateMachine.matchesTypes(new Class[]{ResultPacket.class}, args)) {
                return;
            }
            ResultPacket packet = (ResultPacket) args[0];
            Bundle vitalData = new Bundle();
            // A record without a timestamp yields a Bundle with no startDate or endDate.
            if (packet.timestamp != null) {
                DateTimeData t = packet.timestamp;
                // Calendar months are zero-based, so record month 1 becomes 0 (January). The
                // 14-digit text is used as both start and end because one record is a single
                // moment.
                Calendar date = new GregorianCalendar(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
                String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date.getTime());
                vitalData.putString("startDate", time);
                vitalData.putString("endDate", time);
            }
            putValue(vitalData, "0001", packet.firstValue);
            putValue(vitalData, "0002", packet.secondValue);
            putValue(vitalData, "0006", packet.thirdValue);
            putValue(vitalData, "0003", packet.extraValue);
            Bundle userData = new Bundle();
            // Records are filed under the decimal text of ID1's ordinal, the only user this device
            // reports.
            userData.putBundle(Integer.toString(OCLEquipmentData.EquipmentDataUser.ID1.ordinal()), vitalData);
            OgscBlpDevice.this.onReceiveVitalData(userData, -1);
        }
    };

    public OgscBlpDevice(ScanDevice scanDevice) {
        super(scanDevice, 2);
    }

    /**
     * A null value adds no key. For a non-null value, the SFLOAT's mantissa and exponent are
     * stored apart, so mantissa 120 with exponent 0 means 120.
     */
    private static void putValue(Bundle bundle, String key, OHQStpUtilities.Sfloat value) {
        if (value == null) {
            return;
        }
        Bundle measurement = new Bundle();
        measurement.putLong("measurement", value.mantissa);
        measurement.putInt("exponent", value.exponent);
        // 0: mmHg (the record's unit flag tells kPa, which the app does not take).
        measurement.putInt("unit", 0);
        bundle.putBundle(key, measurement);
    }

    @Override
    public final void addReadingMeasurementState(StateMachine2 sm) {
        CompositeState gettingMeasurement = new CompositeState(sm, this.measurementCallback, null, null, "GETTING_MEASUREMENT");
        EndState endState = new EndState(sm, "END_READING_MEASUREMENT_PROFILE");
        gettingMeasurement.createKeyedTransaction("EVT_ON_GET_MEASUREMENT", null, null, this.onMeasurementCallback, null);
        gettingMeasurement.createKeyedTransaction("EVT_ON_FINISH_GET_MEASUREMENT", null, endState, null, null);
    }

    @Override
    public final void addDeviceSettingState(StateMachine2 sm) {
        // There are no settings to read, so the device-setting stage has nothing but its end
        // state.
        new EndState(sm, "END_READING_DEVICE_SETTING");
    }

    /**
     * Nothing to release before a disconnect.
     */
    @Override
    public final void onDisconnectRequested() {
    }
}
