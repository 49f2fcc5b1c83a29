/*
 * Holds tracking values as public mutable fields: the parameter patterns, device name, cancel
 * flag, error code, monitor counters, transfer details and an optional extra Bundle. toBqRecord
 * flattens them into one BleRequest record for Big Query. Callers set the fields directly and then
 * call toBqRecord, which writes each value under a fixed field name and logs most of them through
 * DebugLog. The monitor counters go into a nested child record, and the extra Bundle entries
 * become an array of key/value records.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.BleRequest;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * This class expresses tracking data
 */
public final class OGSCTrackingData {
    /** Data key name: Library version */
    public String version = "09.02.003_009_005";
    /** Data Key name: parameter1 */
    public OGSCEquipmentParameterSet1 equipmentParameterSet1 =null;
    /** Data Key name: parameter2 */
    public OGSCEquipmentParameterSet2 equipmentParameterSet2 = null;
    /** Data Key name: Device name */
    public String deviceName = "";
    /** Data Key name: canceled */
    public boolean cancel = false;
    /** Data Key name: Error code */
    public long errorCode = 0L;
    /** Data Key name: Error code(for BQ) */
    public String errorCodeText = "";

    /**
     * Class that express monitor data
     */
    public static final class MonitorData {
        /** Data Key name: parity error */
        public long parityError;
        /** Data Key name: parity error(for BQ) */
        public String parityErrorBinary;
        /** Data Key name: checksum error */
        public long checkSumError;
        /** Data Key name: checksum error(for BQ) */
        public ArrayList<String> checkSumErrorBinary;

        /**
         * Constructor
         */
        public MonitorData() {
            // Zero counts and an empty, non-null string and list let toBqRecord write and convert
            // these values without null checks. If a caller later sets checkSumErrorBinary to
            // null, toBqRecord cannot convert it.
            parityError = 0L;
            parityErrorBinary = "";
            checkSumError = 0L;
            checkSumErrorBinary = new ArrayList<String>();
        }
    }
    /** Data Key name: Monitor */
    public MonitorData monitor = new MonitorData();
    /** Data Key name: Transfer mode */
    public String transferMode = "";
    /** Data Key name: extra other setting */
    public Bundle extraBundle = null;
    /** Data Key name: Error message */
    public String errorMessage = "";
    /** Data Key name: WLP pointer */
    public String wlpPointer = "";
    /** Data Key name: transferCount */
    public String transferCount = "";

    /**
     * Constructor
     */
    public OGSCTrackingData() {
    }

    /**
     * Generate Big Query data
     *
     * @return Big Query data
     */
    public final BleRequest toBqRecord() {
        BleRequest returnRecord = new BleRequest();

        // The entries are copied into a new Bundle, so removing the two excluded keys leaves the
        // caller's extraBundle unchanged.
        Bundle paramBundle = new Bundle();
        if (null != extraBundle) {
            paramBundle.putAll(extraBundle);
            paramBundle.remove("ogscEquipmentDefinitionInfo");
            paramBundle.remove("ogscGACustomDimensionInfo");
        }
        // The param array is written only when entries remain. A null extraBundle, or one that
        // held only the two removed keys, adds no param field at all.
        if (paramBundle.size() > 0) {
            // The Bundle is turned into a list of records using 'key' and 'value' as field names.
            // The next line copies that list into a typed BleRequest array, because putRecordArray
            // takes an array.
            ArrayList<BleRequest> paramList = DataConvert.bundleToRecords(paramBundle, "key", "value");
            returnRecord.putRecordArray(Arrays.asList(paramList.toArray()).toArray(new BleRequest[paramList.size()]), "param");
        }

        // Each put call takes the value first and the field name second.
        returnRecord.putString(version, "version");
        DebugLog.eLogKind logKindMessage = DebugLog.eLogKind.M;
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.version is ", version, ".");
        // Patterns are stored by ordinal, so PATTERN_2 is written as 2 and reordering the enum
        // constants changes the recorded numbers. A null pattern leaves its field out.
        if (null != equipmentParameterSet1) {
            returnRecord.putNumber(equipmentParameterSet1.ordinal(), "param1");
            DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.param1 is ", equipmentParameterSet1.ordinal(), ".");
        }
        if (null != equipmentParameterSet2) {
            returnRecord.putNumber(equipmentParameterSet2.ordinal(), "param2");
            DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.param2 is ", equipmentParameterSet2.ordinal(), ".");
        }
        returnRecord.putString(deviceName, "deviceName");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.deviceName is ", deviceName, ".");
        returnRecord.putBoolean(cancel, "cancel");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.cancel is ", cancel, ".");
        // errorCodeText is rebuilt from errorCode on every call and overwrites any earlier value.
        // It always has 16 zero-padded lowercase hex digits: 255 gives 0x00000000000000ff, and -1
        // gives its two's-complement form 0xffffffffffffffff.
        errorCodeText = String.format("0x%016x", errorCode);
        returnRecord.putString(errorCodeText, "errorCode");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.errorCode is ", errorCodeText, ".");

        // Monitor data is stored as a child record
        BleRequest monitorRecord = new BleRequest();
        monitorRecord.putNumber(monitor.parityError, "parityError");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.monitor.parityError is ", monitor.parityError, ".");
        monitorRecord.putString(monitor.parityErrorBinary, "parityErrorBinary");
        monitorRecord.putNumber(monitor.checkSumError, "checkSumError");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.monitor.checkSumError is ", monitor.checkSumError, ".");
        // The list must be non-null here. Its strings are copied in order into an array of the
        // same size.
        ArrayList<String> checkSumErrorBinary = monitor.checkSumErrorBinary;
        monitorRecord.putStringArray(checkSumErrorBinary.toArray(new String[checkSumErrorBinary.size()]), "checkSumErrorBinary");
        // The child record is attached only after all four monitor fields have been set on it.
        returnRecord.putRecord(monitorRecord, "monitor");

        // The remaining string fields are written even when empty, so these fields are always
        // present in the record.
        returnRecord.putString(transferMode, "transferMode");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.transferMode is ", transferMode, ".");
        returnRecord.putString(errorMessage, "errorMessage");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.errorMessage is ", errorMessage, ".");
        returnRecord.putString(wlpPointer, "wlpPointer");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.wlpPointer is ", wlpPointer, ".");
        returnRecord.putString(transferCount, "transferCount");
        DebugLog.logStart("[OGSC]", "OGSCTrackingData", "makeBQRecord", logKindMessage, "ogsc.transferCount is ", transferCount, ".");

        return returnRecord;
    }

}
