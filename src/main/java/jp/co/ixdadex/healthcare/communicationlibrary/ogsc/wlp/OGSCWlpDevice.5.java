package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.torvolio.ecg.pdf.buildconfig.ArgumentChecker;
import com.torvolio.ecg.pdf.buildconfig.BluetoothHelper;
import com.torvolio.ecg.pdf.buildconfig.BundleUtil;
import com.torvolio.ecg.pdf.buildconfig.DeviceContext;
import com.torvolio.ecg.pdf.buildconfig.DeviceProfile;
import com.torvolio.ecg.pdf.buildconfig.ErrorCodeFactory;
import com.torvolio.ecg.pdf.buildconfig.EventAction;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import java.util.ArrayList;
import java.util.Calendar;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Device object whose inner listeners record request arguments and build transfer state from the
 * memory map and stored sequence numbers.
 */
public final class OGSCWlpDevice implements OgscDevice {

    public Handler handler;
    public BluetoothHelper guard = new BluetoothHelper();
    public Bundle deviceSettings = createDeviceSettingsBundle();
    public Bundle commandConfig = createCommandConfigBundle();
    public Bundle extras = new Bundle();
    public byte[] pendingData = null;
    public boolean busy2 = false;
    public byte[] sendBuffer = null;
    public Bundle deviceBundle = null;
    public Calendar calendar = null;
    public final Bundle resultBundle = new Bundle();
    public ArrayList<Integer> blockIndexes = new ArrayList<>();
    public ArrayList<Integer> pendingIds = null;
    public Bundle pendingBundle = null;
    public final ArrayList<Integer> pendingIndexes = new ArrayList<>();
    public int currentIndex = -1;
    public int activeCommandType = -1;
    public int currentIndex2 = -1;
    public int currentTransferIndex = 0;
    public int retryCount = 0;
    public WlpMeasurement pendingCallback = null;
    public ArrayList<OGSCResume> resumeList = new ArrayList<>();
    public Integer sequenceNumber = 0;
    public ArrayList<OhqSysCommand> commandQueue = new ArrayList<>();
    public int sequenceNumber2 = 0;
    public byte[] keyBuffer = null;
    public OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;
    public OGSCOnGetVitalDataCallback vitalDataCallback = null;
    public OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;
    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;
    public OGSCEquipmentParameterSet1 equipmentParameterSet = OGSCEquipmentParameterSet1.PATTERN_0;
    public int[] indexList = null;
    public int[] blockSizes = null;
    public ErrorCode lastResult = ErrorCodeFactory.create(0);
    public final DeviceContext deviceContext;
    public final String logTag;
    public final SharedPreferences preferences;
    public final MemoryMapAnalyzer memoryMapAnalyzer;
    public int retryLimit;
    public final DeviceSettingListener deviceSettingListener = new DeviceSettingListener();
    public final VitalDataListener vitalDataListener = new VitalDataListener();
    public final ResumeListener resumeListener = new ResumeListener();
    public final ReadMeasurementListener readMeasurementListener = new ReadMeasurementListener();
    public final TransferInfoListener transferInfoListener = new TransferInfoListener();

    public final class DeviceSettingListener implements EventAction {
        private void notifyDeviceSetting(OGSCOnGetDeviceSettingCallback callback, ErrorCode result, Bundle bundle) {
            if (callback != null) {
                DebugLog.logInfo("[OGSC]", logTag, "callback.onGetDeviceSetting", DebugLog.eLogKind.START, result);
                callback.onGetDeviceSetting(bundle, result);
                DebugLog.logInfo("[OGSC]", logTag, "callback.onGetDeviceSetting", DebugLog.eLogKind.END);
            } else {
                DebugLog.logWarn("[OGSC]", logTag, "onGetDeviceSetting", DebugLog.eLogKind.MESSAGE, "callback is null.");
            }
        }

        @Override
        public final void execute(Object sender, Object... args) {
            // Fields are read into locals here so the posted callback sees the values from this
            // moment, not later changes.
            OGSCOnGetDeviceSettingCallback callback = deviceSettingCallback;
            Bundle settings = deviceBundle;
            Bundle bundle = settings != null ? convertDeviceSettings(OGSCWlpDevice.this, BundleUtil.copy(settings)) : null;
            ErrorCode result = lastResult;
            Runnable runnable = () -> notifyDeviceSetting(callback, result, bundle);
            Handler currentHandler = handler;
            // Without a handler the callback is never delivered and nothing is logged.
            if (currentHandler != null) {
                currentHandler.post(runnable);
            }
        }
    }

    public final class VitalDataListener implements EventAction {
        @Override
        public final void execute(Object sender, Object... args) {
            // Arguments of the wrong types leave every field unchanged and start no request.
            if (!ArgumentChecker.checkTypes(new Class[]{ArrayList.class, Bundle.class, OGSCOnGetVitalDataCallback.class,
                    OGSCOnGetVitalDataCompletedCallback.class, Boolean.class}, args)) {
                return;
            }
            ArrayList<Integer> userIds = (ArrayList<Integer>) args[0];
            blockIndexes = userIds;
            pendingBundle = (Bundle) args[1];
            vitalDataCallback = (OGSCOnGetVitalDataCallback) args[2];
            vitalDataCompletedCallback = (OGSCOnGetVitalDataCompletedCallback) args[3];
            pendingIds = userIds;
            // Base flag value: true maps to 0, false maps to 1. The 0x300 bits may be OR-ed in
            // below.
            sequenceNumber = ((Boolean) args[4]).booleanValue() ? 0 : 1;
            // 0x300 requests a transfer of all records
            if (deviceSettings.getBoolean("ogscForcedAllTransferForDebug")) {
                sequenceNumber = sequenceNumber.intValue() | 0x300;
            }
            // Each request starts a fresh resume list, so state from an earlier request is
            // dropped.
            resumeList = new ArrayList<>();
            ArrayList<Integer> users = blockIndexes;
            if (users != null) {
                for (Integer userId : users) {
                    OGSCResume resume = new OGSCResume(userId.intValue());
                    for (Integer index : memoryMapAnalyzer.getVitalDataIndexes(userId)) {
                        int lastSequenceNo = getSequenceNumberOf(OGSCWlpDevice.this, index);
                        int maxCount = memoryMapAnalyzer.getMaxRecordCount(index);
                        // Wraps the stored last sequence number into the range 1..maxCount, e.g.
                        // last 5 with max 100 gives 6, and last 100 with max 100 gives 1. A
                        // negative last number or a zero capacity yields -1.
                        Integer nextSequenceNo = lastSequenceNo >= 0 && maxCount != 0 ? (lastSequenceNo + maxCount) % maxCount + 1 : -1;
                        resume.putIndexValue(index.intValue(), "nextSequenceNo", nextSequenceNo);
                        resume.putMaxRecordCount(index.intValue(), maxCount);
                        // A stored sequence number above the index capacity cannot be resumed
                        // from, so the flags are widened to the same bits as the debug switch.
                        if (maxCount != 0 && lastSequenceNo > maxCount) {
                            sequenceNumber = sequenceNumber.intValue() | 0x300;
                        }
                    }
                    resumeList.add(resume);
                }
            }
            // Transfer position and retry counter restart for the new request.
            currentTransferIndex = 0;
            retryCount = 0;
        }
    }

    public final class ResumeListener implements EventAction {
        @Override
        public final void execute(Object sender, Object... args) {
            if (!ArgumentChecker.checkTypes(new Class[]{Integer.class, ArrayList.class, OGSCOnGetVitalDataResumeCallback.class}, args)) {
                return;
            }
            Integer flags = (Integer) args[0];
            // A null flag argument is treated as 0.
            sequenceNumber = flags == null ? 0 : flags.intValue();
            ArrayList resumes = (ArrayList) args[1];
            vitalDataResumeCallback = (OGSCOnGetVitalDataResumeCallback) args[2];
            resumeList = new ArrayList<>();
            ArrayList<Integer> userIds = new ArrayList<>();
            if (resumes != null) {
                for (OGSCResume resume : (ArrayList<OGSCResume>) resumes) {
                    if (resume != null) {
                        // Each resume is rebuilt from its string form instead of keeping the
                        // caller's object. Null entries are skipped and do not add a user id.
                        OGSCResume copy = new OGSCResume(resume.toString());
                        resumeList.add(copy);
                        userIds.add(Integer.valueOf(resume.getUserId()));
                    }
                }
            }
            blockIndexes = userIds;
            // A resumed request carries no settings bundle.
            pendingBundle = null;
            currentTransferIndex = 0;
            retryCount = 0;
        }
    }

    public final class ReadMeasurementListener implements EventAction {
        @Override
        public final void execute(Object sender, Object... args) {
            if (!ArgumentChecker.checkTypes(new Class[]{Integer.class, ArrayList.class, OGSCOnGetVitalDataResumeCallback.class}, args)) {
                return;
            }
            Integer flags = (Integer) args[0];
            ArrayList resumes = (ArrayList) args[1];
            OGSCOnGetVitalDataResumeCallback callback = (OGSCOnGetVitalDataResumeCallback) args[2];
            // The read-measurement event is handed to postRunnable rather than sent inside this
            // action.
            postRunnable(OGSCWlpDevice.this, () -> sendReadMeasurementResume(flags, resumes, callback));
        }

        private void sendReadMeasurementResume(Integer flags, ArrayList resumes, OGSCOnGetVitalDataResumeCallback callback) {
            sendEvent("CMD_READ_MEASUREMENT_RSM", flags, resumes, callback);
        }
    }

    public final class TransferInfoListener implements EventAction {
        @Override
        public final void execute(Object sender, Object... args) {
            try {
                MemoryMapAnalyzer analyzer = memoryMapAnalyzer;
                Bundle config = commandConfig;
                Bundle extraBundle = extras;
                Bundle equipmentInfo = deviceSettings.getBundle("ogscEquipmentDefinitionInfo");
                byte[] buffer = sendBuffer;
                DeviceProfile profile = deviceContext.getProfile();
                pendingCallback = new WlpMeasurement(analyzer, config, extraBundle, equipmentInfo, buffer, profile);
            } catch (IllegalArgumentException e) {
                pendingCallback = null;
                DebugLog.logError("[OGSC]", logTag, "makeTransferInformations", DebugLog.eLogKind.MESSAGE,
                        "fail new OGSCWlpMeasurement");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        ErrorCodeFactory.create(1, "SetMeasurementTransferInfoFailed OGSCWlpDevice.makeTransferInformations:callback"));
            }
            WlpMeasurement measurement = pendingCallback;
            if (measurement == null) {
                return;
            }
            ArrayList<OGSCResume> resumes = resumeList;
            int flags = sequenceNumber;
            // True only when bit 0x1000 (4096) is set in the flags.
            measurement.transferFlag = (flags & 0x1000) == 4096;
            ArrayList<Integer> indexes = new ArrayList<>();
            // -1 marks totals not yet computed. They are replaced only when collection finishes
            // without an abort.
            measurement.totalCount = -1;
            measurement.totalSize = -1;
            // Labelled block: any index or child that fails to build aborts collection for all
            // users. indexes becomes null and the totals stay at -1.
            collect: {
                int totalCount = 0;
                int totalSize = 0;
                if (resumes != null) {
                    for (OGSCResume resume : resumes) {
                        Integer userId = resume.getUserId();
                        WlpMeasurement.TransferContext context = measurement.context;
                        WlpMeasurement.UserTransfer userTransfer = measurement.new UserTransfer(userId, context);
                        ArrayList<Integer> userIndexes = new ArrayList<>();
                        ArrayList<Integer> vitalIndexes = userTransfer.context.memoryMapAnalyzer.getVitalDataIndexes(userTransfer.userId);
                        userTransfer.recordCount = -1;
                        userTransfer.dataSize = -1;
                        Integer recordCount = 0;
                        Integer dataSize = 0;
                        indexLoop:
                        for (Integer index : vitalIndexes) {
                            WlpMeasurement.IndexTransfer transfer;
                            try {
                                transfer = new WlpMeasurement.IndexTransfer(index, resume, flags, userTransfer.context);
                            } catch (IllegalStateException e) {
                                transfer = null;
                            }
                            // An IllegalStateException from the constructor is turned into null so
                            // that both failure paths end in the same abort.
                            if (transfer == null) {
                                userIndexes = null;
                                break;
                            }
                            // Indexes with no records are left out of the index list, and their
                            // child indexes are never built.
                            if (transfer.records.size() == 0) {
                                continue;
                            }
                            userIndexes.add(index);
                            recordCount = transfer.recordCount.intValue() + recordCount;
                            // Byte size is record size times record count, e.g. 10 records of 16
                            // bytes add 160.
                            dataSize = transfer.recordSize.intValue() * transfer.recordCount + dataSize;
                            for (Integer childIndex : userTransfer.context.memoryMapAnalyzer.getChildIndexes(index)) {
                                WlpMeasurement.IndexTransfer child;
                                try {
                                    child = new WlpMeasurement.IndexTransfer(childIndex, resume, flags, userTransfer.context);
                                } catch (IllegalStateException e) {
                                    child = null;
                                }
                                if (child == null) {
                                    userIndexes = null;
                                    break indexLoop;
                                }
                                child.parent = transfer;
                                // Child records add to the byte total only. recordCount counts
                                // parent records alone.
                                dataSize = child.recordSize.intValue() * child.recordCount + dataSize;
                                transfer.children.add(child);
                            }
                            userTransfer.indexTransfers.add(transfer);
                        }
                        if (userIndexes == null) {
                            indexes = null;
                            break collect;
                        }
                        userTransfer.recordCount = recordCount;
                        userTransfer.dataSize = dataSize;
                        indexes.addAll(userIndexes);
                        measurement.userTransfers.add(userTransfer);
                        // Totals accumulate across users. They are written to the measurement only
                        // after every user succeeds.
                        totalCount += userTransfer.recordCount.intValue();
                        totalSize += userTransfer.dataSize.intValue();
                    }
                }
                measurement.totalCount = totalCount;
                measurement.totalSize = totalSize;
            }
            if (indexes == null) {
                DebugLog.logError("[OGSC]", logTag, "makeTransferInformations", DebugLog.eLogKind.MESSAGE,
                        "fail setMeasurementTransferInfo");
                sendEvent("INNER_EVT_COMMUNICATE_ERROR",
                        ErrorCodeFactory.create(1, "IndexesIsNULL OGSCWlpDevice.makeTransferInformations:callback"));
                return;
            }
            if (indexes.size() != 0) {
                pendingIndexes.addAll(indexes);
            } else {
                DebugLog.logInfo("[OGSC]", logTag, "makeTransferInformations", DebugLog.eLogKind.MESSAGE,
                        "no unsent measurement indexes.");
            }
            // currentIndex receives the total record count and activeCommandType the total byte
            // size of the built transfer.
            currentIndex = pendingCallback.totalCount;
            activeCommandType = pendingCallback.totalSize;
            currentIndex2 = 0;
            // One slot per entry of blockIndexes. blockSizes copies each entry, and indexList
            // starts every slot at zero.
            blockSizes = new int[blockIndexes.size()];
            indexList = new int[blockIndexes.size()];
            for (int i = 0; i < blockIndexes.size(); i++) {
                blockSizes[i] = blockIndexes.get(i).intValue();
                indexList[i] = 0;
            }
            DebugLog.logInfo("[OGSC]", logTag, "makeTransferInformations", DebugLog.eLogKind.END);
        }
    }
}
