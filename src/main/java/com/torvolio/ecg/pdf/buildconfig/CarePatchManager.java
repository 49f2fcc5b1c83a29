/*
 * Runs a CarePatch ECG-card measurement. measure validates the user, checks Bluetooth, and puts
 * the user, device type and finish and report callbacks into AppConfig. It then scans for up to
 * SCAN_MILLIS for an advertisement carrying the card's service UUID and starts the measuring
 * screen for the first match. The finish callback builds a report from the finish data plus the
 * stored report row and hands it to the measure callback. uploadReport and submitComplaint store a
 * report's symptoms and notify the sync callback. The callbacks live in the singleton, so each
 * measure or upload call replaces those set by earlier calls.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import com.ixlevia.ble.bean.ScanResult;
import com.ixlevia.ble.callback.OnScanListener;
import com.ixlevia.ble.utils.ScanManager;
import com.ixlevia.logger.Logger;
import com.torvolio.common.bean.BindType;
import com.torvolio.common.bean.CarePatchECGMeasureFinish;
import com.torvolio.common.bean.CarePatchECGReport;
import com.torvolio.common.bean.CarePatchUserInfo;
import com.torvolio.common.bean.NSCode;
import com.torvolio.common.bean.NSError;
import com.torvolio.common.bean.ReportDbBean;
import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;

/**
 * CarePatch measurement with the ECG card: checks who is measured, finds the card (the device
 * advertising the card's ECG service), configures the measurement and opens the measuring screen;
 * when the screen ends, the report (with the analysis stored for it) goes to the measure callback.
 * Symptoms added to a report go to the sync callback.
 */
public final class CarePatchManager {
    private static final CarePatchManager INSTANCE = new CarePatchManager();
    /**
     * The scan length in milliseconds handed to startScan.
     */
    static final int SCAN_MILLIS = 10 * 1000;

    private CarePatchMeasureCallback measureCallback;
    private SyncResultCallback syncResultCallback;

    private CarePatchManager() {
    }

    public static CarePatchManager getInstance() {
        return INSTANCE;
    }

    /**
     * userInfo null measures without a name; otherwise name, gender (1 or 2) and age are required.
     */
    public void measure(CarePatchUserInfo userInfo, CarePatchMeasureCallback callback, SyncResultCallback syncCallback) {
        // Stored before validation, so even a rejected call replaces the earlier callbacks.
        measureCallback = callback;
        syncResultCallback = syncCallback;
        AppConfig config = AppConfig.getInstance();
        if (userInfo != null) {
            // Checked in the order name, gender, age, and only the first failure is reported; for
            // example, a name with gender 0 gives GENDER_NULL.
            NSCode invalid = TextUtils.isEmpty(userInfo.getName()) ? NSCode.NAME_NULL
                    : userInfo.getGender() != 1 && userInfo.getGender() != 2 ? NSCode.GENDER_NULL
                    : userInfo.getAge() <= 0 ? NSCode.AGE_NULL : null;
            if (invalid != null) {
                callback.onError(new NSError(invalid));
                return;
            }
            config.setUser(userInfo.getName(), userInfo.getGender(), userInfo.getAge());
        } else {
            // Clears any user left from an earlier measurement.
            config.setUser(null, 0, 0);
        }
        Context context = config.getContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing adapter and a switched-off one give the same error.
        if (adapter == null || !adapter.isEnabled()) {
            callback.onError(new NSError(NSCode.BLUETOOTH_NOT_OPEN));
            return;
        }
        config.setDeviceType(BindType.ECG_CARD);
        config.setCarePatch(true);
        config.setMeasureFinishCallback(this::onMeasureFinish);
        config.setReportCallback(this::onReport);
        ScanManager.init(context);
        ScanManager.getInstance(context).startScan(new OnScanListener() {
            // Makes only the first matching result set the address and open the measuring screen.
            private boolean found;

            @Override
            public void onDeviceFound(ScanResult scanResult) {
                if (found || !advertisesEcgService(scanResult.getScanRecord())) {
                    return;
                }
                found = true;
                ScanManager.getInstance(context).stopScan(this);
                Logger.R("找到心电卡:", scanResult.getMacaddress());
                config.setMacAddress(scanResult.getMacaddress());
                MeasureNavigator.startMeasure();
            }

            @Override
            public void onScanStopped() {
                callback.onError(new NSError(NSCode.CARD_NOT_FOUND));
            }
        }, SCAN_MILLIS);
    }

    /** Whether an advertisement lists the ECG card's 16-bit service UUID (0xFEE9). */
    static boolean advertisesEcgService(byte[] record) {
        if (record == null) {
            return false;
        }
        // Walks the advertisement's AD structures: a length byte counting the type byte and the
        // data, then the type, then the data. A zero length ends the significant part.
        int i = 0;
        while (i < record.length && record[i] != 0) {
            int length = record[i] & 0xff;
            int type = i + 1 < record.length ? record[i + 1] & 0xff : 0;
            // Types 0x02 and 0x03 are the incomplete and complete lists of 16-bit service UUIDs.
            if (type == 0x02 || type == 0x03) {
                // Steps two bytes at a time without leaving this structure or the array. UUIDs are
                // little-endian, so 0xFEE9 appears as E9 followed by FE.
                for (int j = i + 2; j + 1 <= i + length && j + 1 < record.length; j += 2) {
                    // Example: for {0x03, 0x03, 0xE9, 0xFE} the length is 3 and the type 3; at j =
                    // 2, j + 1 = 3 ≤ 3 and the bytes match, so the result is true.
                    if ((record[j] & 0xff) == 0xE9 && (record[j + 1] & 0xff) == 0xFE) {
                        return true;
                    }
                }
            }
            // Skips the length byte plus length more bytes to reach the next structure.
            i += length + 1;
        }
        return false;
    }

    private void onMeasureFinish(CarePatchECGMeasureFinish finish) {
        // The stored row with the same start time supplies the data files and the analysis;
        // without it the report carries only the finish fields.
        ReportDbBean bean = ReportQuery.getReport(finish.getStartTime());
        CarePatchECGReport report = new CarePatchECGReport();
        report.setStartTime(finish.getStartTime());
        report.setDuration(finish.getDuration());
        report.setSampleRate(finish.getSampleRate());
        report.setPdfFilePath(finish.getPdfFilePath());
        report.setThumbnailFilePath(finish.getThumbnailFilePath());
        if (bean != null) {
            report.setDatFilePath(bean.getJsonFilePath());
            report.setDatFilterFilePath(bean.getJsonFilterFilePath());
            report.setResult(ReportClassifyUtils.toAlgorithmOutput(bean));
        }
        // Goes through onReport, which does nothing when no measure callback is set.
        onReport(report);
    }

    private void onReport(CarePatchECGReport report) {
        if (measureCallback != null) {
            measureCallback.onSuccess(report);
        }
    }

    /**
     * A report shown again from its detail page: its symptoms and note are stored with it, and
     * callback is told of them as submitted complaints.
     */
    public void uploadReport(CarePatchECGReport report, SyncResultCallback callback) {
        syncResultCallback = callback;
        ReportDbBean bean = ReportQuery.getReport(report.getStartTime());
        // A report with no stored row gets one built from the current AppConfig user and the
        // report's result (an empty AlgorithmOutput if it has none). This gives the path and
        // complaint updates that follow a row to change.
        if (bean == null) {
            AlgorithmOutput result = report.getResult();
            AppConfig config = AppConfig.getInstance();
            ReportQuery.saveResult(report.getStartTime(), report.getDuration(), report.getSampleRate(),
                    config.getUserName(), config.getUserGender(), config.getUserAge(), config.getPdfDescription(),
                    result == null ? new AlgorithmOutput() : result);
        }
        ReportQuery.updatePdfAndThumbnailPath(report.getStartTime(), report.getPdfFilePath(), report.getThumbnailFilePath());
        submitComplaint(report.getStartTime(), report.getLabel(), report.getMemo());
    }

    /** Stores the symptoms and note of a report and tells the sync callback. */
    public void submitComplaint(long startTime, String label, String memo) {
        // Stored before the sync callback is told, so the callback runs after the data is saved.
        ReportQuery.updateComplaint(startTime, label, memo);
        if (syncResultCallback != null) {
            syncResultCallback.onComplaintSubmitted(label, memo);
        }
    }
}
