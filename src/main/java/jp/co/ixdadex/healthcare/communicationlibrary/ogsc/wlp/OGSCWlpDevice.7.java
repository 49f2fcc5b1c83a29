package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.BundleUtil;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.StateMachine;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.WlpMeasurement.IndexInfo;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.WlpMeasurement.PendingRead;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.WlpMeasurement.Snapshot;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Reads vital data records from a device, keeps per-user resume information, and reports progress,
 * records and completion through the registered callbacks on handler.
 */
public final class OGSCWlpDevice implements OgscDevice {
    public final String logTag;
    public final ScanDevice device;
    public final MemoryMapAnalyzer memoryMapAnalyzer;

    public final SharedPreferences preferences;
    public int state;
    public Handler handler;
    public MessageSink guard = new MessageSink();

    public Bundle deviceSettings = loadDeviceSettings();
    public Bundle commandConfig = loadCommandConfig();
    public final Object lock = new Object();
    public String deviceId = null;
    public boolean busy2 = false;
    public byte[] keyBuffer = null;
    public Bundle settingBundle = null;
    public OCLTimeSetting timeSetting = null;
    public Calendar calendar = null;
    public long startNanos = 0L;
    public final Bundle resultBundle = new Bundle();
    public ArrayList<Integer> pendingIds = null;
    public Bundle pendingBundle = null;
    public final ArrayList<Integer> pendingIndexes = new ArrayList<>();
    public Calendar endTime = null;
    public int currentIndex = -1;
    public int activeCommandType = -1;
    public int currentIndex2 = -1;
    public int currentTransferIndex = 0;
    public int retryCount = 0;
    public WlpMeasurement pendingCallback = null;
    public ArrayList<OGSCResume> resumeList = new ArrayList<>();
    public Integer sequenceNumber = 0;
    public ArrayList<OhqSysCommand> sysCommands = new ArrayList<>();
    public int sequenceNumber2 = 0;
    public byte[] sendBuffer = null;
    public OGSCOnGetVitalDataCallback vitalDataCallback = null;
    public OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;
    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;
    public OGSCEquipmentParameterSet1 equipmentParameterSet = OGSCEquipmentParameterSet1.PATTERN_0;
    public int[] indexList = null;
    public int[] blockSizes = null;
    public ErrorCode lastResult = ResultFactory.create(0);
    public final EventHandler vitalDataHandler = new EventHandler() {
        @Override
        public void onEvent(Object obj, Object... objArr) {
            // Events are handled only when the arguments are (ErrorCode, SendCommand). The command
            // itself may still be null.
            if (!StateMachine.matchArgTypes(new Class[]{ErrorCode.class, SendCommand.class}, objArr)) {
                return;
            }
            SendCommand iVar = (SendCommand) objArr[1];
            WlpMeasurement measurement = OGSCWlpDevice.this.pendingCallback;
            ArrayList<Snapshot> arrayList = null;
            IndexInfo indexInfo = null;
            if (iVar != null) {
                byte[] data = iVar.getData();
                byte[] indexData;
                if (data == null) {
                    DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "convertIndexData", eLogKind.M, "data is null.");
                    indexData = null;
                } else {
                    int length = data.length;
                    // Odd or empty payloads are rejected so the pair swap below never indexes past
                    // the end. For example, with reverseSendData set, {a,b,c,d} becomes {b,a,d,c}.
                    if (length % 2 == 0 && length != 0) {
                        indexData = new byte[length];
                        System.arraycopy(data, 0, indexData, 0, length);
                        MemoryMapAnalyzer analyzer = measurement.owner.analyzer;
                        // Swap the bytes of each pair when the device sends them reversed
                        if (analyzer.preferences.getInt("reverseSendData", 0) == 1) {
                            for (int i = 0; i < length; i += 2) {
                                int next = i + 1;
                                indexData[i] = data[next];
                                indexData[next] = data[i];
                            }
                        }
                    } else {
                        DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "convertIndexData", eLogKind.M, "data length error.");
                        indexData = null;
                    }
                }
                if (indexData != null) {
                    synchronized (measurement.pendingReads) {
                        // Only the head of pendingReads is matched, and only when it holds this
                        // exact SendCommand instance. Any other response leaves indexInfo null, so
                        // nothing is parsed or reported for it. Removing the entry lets the next
                        // response match the next read.
                        PendingRead pendingRead = measurement.pendingReads.get(0);
                        if (pendingRead != null && pendingRead.command == iVar) {
                            indexInfo = pendingRead.indexInfo;
                            IndexInfo.setData(indexInfo, indexData);
                            measurement.pendingReads.remove(pendingRead);
                        }
                    }
                }
            }
            if (indexInfo != null) {
                // If the read filled a sub index, splitting restarts from its main index so each
                // main block stays paired with its sub blocks.
                IndexInfo mainInfo = indexInfo.mainInfo;
                if (mainInfo != null) {
                    indexInfo = mainInfo;
                }
                arrayList = new ArrayList<>();
                // Split the read data into one main block per record, each with its sub blocks
                while (IndexInfo.hasNextBlock(indexInfo)) {
                    byte[] mainData = IndexInfo.readBlock(indexInfo);
                    ArrayList<Snapshot> subSnapshots = new ArrayList<>();
                    for (IndexInfo subInfo : indexInfo.subInfos) {
                        // Every sub index contributes count blocks to each main record.
                        for (int i = 0; i < subInfo.count.intValue(); i++) {
                            byte[] subData = IndexInfo.readBlock(subInfo);
                            subSnapshots.add(new Snapshot(subInfo, null, subData));
                        }
                    }
                    arrayList.add(new Snapshot(indexInfo, subSnapshots, mainData));
                }
            } else {
                DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "getMeasurementBlocks", eLogKind.M, "vitalDataIndexInfo is null.");
            }
            if (arrayList == null) {
                return;
            }
            OGSCWlpDevice ogscWlpDevice = OGSCWlpDevice.this;
            // Adds the raw byte length of every response that yielded a block list, including an
            // empty one.
            ogscWlpDevice.currentIndex2 = iVar.getData().length + ogscWlpDevice.currentIndex2;
            final OGSCOnGetVitalDataResumeCallback callback = OGSCWlpDevice.this.vitalDataResumeCallback;
            // Values are captured now so the posted progress reports this response, not later
            // changes.
            final int i = OGSCWlpDevice.this.currentIndex2;
            final int i2 = OGSCWlpDevice.this.activeCommandType;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    reportProgress(callback, i2, i);
                }
            };
            // Without a handler, progress is dropped silently.
            if (OGSCWlpDevice.this.handler != null) {
                OGSCWlpDevice.this.handler.post(runnable);
            }
            // Progress is reported even for an empty block list, but parsing runs only when there
            // is at least one block.
            if (arrayList.size() == 0) {
                return;
            }
            final ArrayList<Snapshot> arrayList2 = arrayList;
            OGSCWlpDevice.postOgscHandler2(OGSCWlpDevice.this, new Runnable() {
                @Override
                public void run() {
                    processBlocks(arrayList2);
                }
            });
        }

        // Turns each main block and its sub blocks into one Bundle, updates the owning user's
        // resume info, and delivers the record. parseVitalData signals a failed check by clearing
        // boolArr[0].
        private void processBlocks(ArrayList<Snapshot> lParseDatas) {
            String str;
            int indexAndCount;
            ErrorCode errorCode = ResultFactory.create(0);
            Iterator<Snapshot> lVar = lParseDatas.iterator();
            while (lVar.hasNext()) {
                Snapshot mainVitalData = lVar.next();
                Boolean[] boolArr = {Boolean.TRUE};
                OGSCResume resume = null;
                Bundle parseVitalData = OGSCWlpDevice.this.parseVitalData(mainVitalData, null, boolArr);
                if (!boolArr[0]) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseOneBlockVitalData", eLogKind.M, "mainVitalData checkDataResult error.");
                } else if (parseVitalData == null) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseOneBlockVitalData", eLogKind.M, "mainVitalData parse error.");
                } else {
                    ArrayList<Snapshot> subVitalData = mainVitalData.nextSnapshots;
                    if (subVitalData != null) {
                        Iterator<Snapshot> lVar2 = subVitalData.iterator();
                        // Sub blocks fold into the same Bundle. The first failed check or null
                        // result stops the fold.
                        while (true) {
                            if (lVar2.hasNext()) {
                                Snapshot subVitalData2 = lVar2.next();
                                parseVitalData = OGSCWlpDevice.this.parseVitalData(subVitalData2, parseVitalData, boolArr);
                                if (boolArr[0]) {
                                    if (parseVitalData == null) {
                                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseOneBlockVitalData", eLogKind.M, "subVitalData parse error.");
                                        break;
                                    }
                                } else {
                                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseOneBlockVitalData", eLogKind.M, "subVitalData checkDataResult error.");
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                // A failed check becomes error 10 with an empty Bundle, so the callback still
                // fires for this record. errorCode lives outside the loop, so later records in
                // this batch carry it too.
                if (!boolArr[0]) {
                    String str2 = OGSCWlpDevice.this.logTag;
                    eLogKind eloglrm = eLogKind.M;
                    errorCode = ResultFactory.createWithMessage(10, "ParseMeasurement(postOGSCHandler2)Error OGSCWlpDevice.parseMeasurement:callback");
                    parseVitalData = new Bundle();
                }
                // A null Bundle after a passed check is counted in retryCount and gets no
                // callback. Because the reported position is currentTransferIndex + retryCount,
                // lost records still advance it.
                if (parseVitalData == null) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "parseMeasurement(postOGSCHandler2)", eLogKind.M, "vitalData parse error.");
                    OGSCWlpDevice.this.retryCount++;
                } else {
                    parseVitalData.putString("serialId", OGSCWlpDevice.this.deviceId);
                    // The stored endTime is used when set; otherwise the current time is used.
                    if (OGSCWlpDevice.this.endTime == null) {
                        parseVitalData.putSerializable("communicationStartTime", Calendar.getInstance());
                    } else {
                        parseVitalData.putSerializable("communicationStartTime", OGSCWlpDevice.this.endTime);
                    }
                    String str3 = OGSCWlpDevice.this.logTag;
                    eLogKind eloglrm2 = eLogKind.M;
                    OGSCResume dVar = null;
                    Bundle userBundle = null;
                    // The first resume entry whose user id, as a decimal string, keys a sub-Bundle
                    // in the parsed data owns the record. If none matches, resume stays null and
                    // the record is still delivered.
                    Iterator<OGSCResume> it = OGSCWlpDevice.this.resumeList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            dVar = it.next();
                            userBundle = parseVitalData.getBundle(Integer.toString(dVar.getUserId()));
                            if (userBundle != null) {
                                break;
                            }
                        } else {
                            dVar = null;
                            break;
                        }
                    }
                    if (dVar == null) {
                        str = OGSCWlpDevice.this.logTag;
                        eLogKind eloglrm22 = eLogKind.M;
                    } else {
                        int i = OGSCWlpDevice.this.memoryMapAnalyzer.getSequenceNumber(mainVitalData.index, OGSCWlpDevice.this.keyBuffer);
                        // Resume info is updated only when the device reports a sequence number
                        // above 0 and the record carries a non-zero sequenceNo.
                        if (i > 0 && (indexAndCount = userBundle.getInt("sequenceNo")) != 0) {
                            int vitalindex = mainVitalData.index;
                            int sequenceNumber = OGSCWlpDevice.this.sequenceNumber.intValue();
                            int number = i;
                            int number2 = indexAndCount;
                            int number3 = sequenceNumber;
                            String str4 = "sentSequenceNo";
                            ArrayList<Integer> sentNumbers = (ArrayList<Integer>) dVar.getVitalData(vitalindex, str4);
                            if (sentNumbers == null) sentNumbers = new ArrayList<>();
                            // Each record's sequence number is stored at most once in the sent
                            // list.
                            if (!sentNumbers.contains(number2)) {
                                sentNumbers.add(number2);
                            }
                            Locale locale = Locale.US;
                            String str5 = "vitalDataIndex%d";
                            int index = dVar.vitalDataIndexes.getInt(String.format(locale, str5, (long) vitalindex));
                            // A zero maximum skips the whole update. The modulo steps below would
                            // otherwise divide by zero.
                            if (index == 0) {
                                DebugLog.logError("[OGSC]", "OGSCResume", "updateResumeInfo", eLogKind.M, "maxSequenceNo is zero.");
                            } else {
                                Bundle bundle2 = dVar.resumeSettingInfo;
                                int number4 = bundle2.getInt(String.format(locale, str5, (long) vitalindex));
                                int number5 = number2;
                                // Step through the ring of sequence numbers until one not yet sent is found
                                do {
                                    // When bit 0 of the sequence field is set, the walk moves
                                    // downward (1 wraps to max) until it meets the oldest
                                    // position, then jumps to latest + 1. When bit 0 is clear, it
                                    // moves upward (max wraps to 1), and bit 0x10 changes the step
                                    // taken next to the latest number. The loop ends on the first
                                    // number not in sentNumbers.
                                    boolean bVar = (number3 & 1) == 1;
                                    // numCount is the oldest position still in the ring: (max +
                                    // latest - (count - 1)) % max, with 0 mapped to max. For
                                    // example, max 100, latest 5 and count 10 give (100 + 5 - 9) %
                                    // 100 = 96, so the live range is 96..100 followed by 1..5.
                                    int numCount = (index + number - (number4 - 1)) % index;
                                    if (numCount == 0) {
                                        numCount = index;
                                    }
                                    if (!bVar) {
                                        boolean bVar2 = (number3 & 0x10) == 16;
                                        if (number5 != number || !bVar2) {
                                            numCount = (number5 % index) + 1;
                                        }
                                        if (numCount != number || !bVar2) {
                                            number5 = numCount;
                                            continue;
                                        }
                                        number5 = (number % index) + 1;
                                    } else if (number5 != numCount) {
                                        number5 = number5 == 1 ? index : number5 - 1;
                                    } else {
                                        number5 = (number % index) + 1;
                                    }
                                } while (sentNumbers.contains(number5));
                                // Keep only the sent sequence numbers that are still inside the pending range
                                ArrayList<Integer> list = new ArrayList<>();
                                // Pruning happens only when count is above 1 and the walk did not
                                // end at latest + 1. Otherwise list stays empty and the stored
                                // sent numbers are cleared.
                                if (number4 > 1 && number5 != ((number % index) + 1)) {
                                    // value is the same oldest position written as (max + latest -
                                    // count) % max + 1. With max 100, latest 5 and count 10 it is
                                    // 96. The branches below keep a sent number only if it lies in
                                    // the range bounded by value, number5 and the latest number,
                                    // with wrap-around handled case by case.
                                    int value = (index + number - number4) % index + 1;
                                    Iterator<Integer> iter = sentNumbers.iterator();
                                    while (iter.hasNext()) {
                                        Integer i4 = iter.next();
                                        boolean flag;
                                        if ((number3 & 1) == 1) {
                                            if (value <= number) {
                                                flag = !(value > i4 || i4 > number);
                                            } else {
                                                flag = !(i4 > number && value > i4);
                                            }
                                        } else if (value <= number) {
                                            flag = !(number5 >= i4 || i4 > number);
                                        } else if (number5 < number) {
                                            flag = !(number5 >= i4 || i4 > number);
                                        } else {
                                            flag = !(value > number5 || i4 > number && number5 >= i4);
                                        }
                                        if (flag) {
                                            list.add(i4);
                                        }
                                    }
                                }
                                // The sent list is replaced by the pruned list.
                                dVar.setResumeInfo(vitalindex, str4, list);
                                // nextSequenceNo is written unless bit 0 is set and sent numbers
                                // are still pending in the range.
                                if ((number3 & 1) == 0 || list.size() == 0) {
                                    dVar.setResumeInfo(vitalindex, "nextSequenceNo", number5);
                                }
                            }
                        }
                        resume = new OGSCResume(dVar.toString());
                    }
                    OGSCOnGetVitalDataResumeCallback rsmCallback = OGSCWlpDevice.this.vitalDataResumeCallback;
                    OGSCOnGetVitalDataCallback callback = OGSCWlpDevice.this.vitalDataCallback;
                    OGSCWlpDevice.this.currentTransferIndex++;
                    if (rsmCallback != null) {
                        if (!errorCode.isSuccess()) {
                            DebugLog.logTrace("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalData", eLogKind.M, "vitalData[", Integer.valueOf(OGSCWlpDevice.this.currentTransferIndex + OGSCWlpDevice.this.retryCount), "] is error. vitalData:", parseVitalData, ", errorInfo:", errorCode);
                        }
                        // The resume callback takes precedence, and the plain callback runs only
                        // when it is absent.
                        rsmCallback.onGetVitalData(parseVitalData, resume, OGSCWlpDevice.this.currentIndex, OGSCWlpDevice.this.currentTransferIndex + OGSCWlpDevice.this.retryCount, errorCode);
                    } else if (callback != null) {
                        if (!errorCode.isSuccess()) {
                            DebugLog.logTrace("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalData", eLogKind.M, "vitalData[", Integer.valueOf(OGSCWlpDevice.this.currentTransferIndex + OGSCWlpDevice.this.retryCount), "] is error. vitalData:", parseVitalData, ", errorInfo:", errorCode);
                        }
                        callback.onGetVitalData(parseVitalData, errorCode);
                    } else {
                        DebugLog.logWarning("[OGSC]", OGSCWlpDevice.this.logTag, "onReadMeasurement", eLogKind.M, "callback is null.");
                    }
                    // For each position where blockSizes equals the record's user id, the entry of
                    // indexList at the same position is incremented. indexList must be at least as
                    // long as blockSizes.
                    if (OGSCWlpDevice.this.blockSizes != null && resume != null) {
                        int userId = resume.getUserId();
                        for (int i2 = 0; i2 < OGSCWlpDevice.this.blockSizes.length; i2++) {
                            if (userId == OGSCWlpDevice.this.blockSizes[i2]) {
                                OGSCWlpDevice.this.indexList[i2] = OGSCWlpDevice.this.indexList[i2] + 1;
                            }
                        }
                    }
                }
            }
        }

        private void reportProgress(OGSCOnGetVitalDataResumeCallback callback, int activeCommandType, int currentIndex2) {
            if (callback != null) {
                callback.onReadByteProgress(activeCommandType, currentIndex2);
            }
        }
    };
    public final EventHandler finishHandler = new EventHandler() {
        @Override
        public void onEvent(Object obj, Object... objArr) {
            final OGSCWlpDevice ogscWlpDevice = OGSCWlpDevice.this;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    finishMeasurement();
                }
            };
            // Without a handler, neither the resume reset nor INNER_EVT_FINISH_MEASUREMENT
            // happens.
            if (ogscWlpDevice.handler != null) {
                OGSCWlpDevice.this.handler.post(runnable);
            }
        }

        // For every user's index with a sequence number of 0 or more, nextSequenceNo becomes the
        // one after the device's current number, wrapping at the maximum. For example, max 100 and
        // sequence 100 give 1. A maximum of 0 stores -1. The sent list is then reset.
        private void finishMeasurement() {
            Iterator<OGSCResume> it = OGSCWlpDevice.this.resumeList.iterator();
            while (it.hasNext()) {
                OGSCResume next = it.next();
                Integer userNumb = next.getUserId();
                ArrayList<Integer> vitalDataIndex = OGSCWlpDevice.this.memoryMapAnalyzer.getVitalDataIndexIDsByUser(userNumb);
                Iterator<Integer> it2 = vitalDataIndex.iterator();
                while (it2.hasNext()) {
                    Integer vitalIndex = it2.next();
                    int sequenceNo = OGSCWlpDevice.this.memoryMapAnalyzer.getSequenceNumber(vitalIndex, OGSCWlpDevice.this.keyBuffer);
                    if (sequenceNo >= 0) {
                        int maxSequenceNo = OGSCWlpDevice.this.memoryMapAnalyzer.getMaxSequenceNumber(vitalIndex);
                        int i = maxSequenceNo != 0 ? (sequenceNo % maxSequenceNo) + 1 : -1;
                        next.setResumeInfo(vitalIndex.intValue(), "nextSequenceNo", i);
                        next.resetSentSequenceNo(vitalIndex);
                    }
                }
            }
            OGSCWlpDevice.this.postInnerEvent("INNER_EVT_FINISH_MEASUREMENT", ResultFactory.create(0));
        }
    };
    public final EventHandler completionHandler = new EventHandler() {
        @Override
        public void onEvent(Object obj, Object... objArr) {
            Bundle vitalDataBundle = null;
            // The completed Bundle is built only on success. On failure the callbacks receive
            // null.
            if (OGSCWlpDevice.this.lastResult.isSuccess()) {
                vitalDataBundle = OGSCWlpDevice.buildCompletedBundle(OGSCWlpDevice.this, BundleUtil.copy(OGSCWlpDevice.this.settingBundle));
            }
            // The completed callback is suppressed whenever a resume callback is set, so exactly
            // one completion path runs.
            final OGSCOnGetVitalDataCompletedCallback callback = OGSCWlpDevice.this.vitalDataResumeCallback != null ? null : OGSCWlpDevice.this.vitalDataCompletedCallback;
            final OGSCOnGetVitalDataResumeCallback rsmCallback = OGSCWlpDevice.this.vitalDataResumeCallback;
            final ErrorCode errorCode = OGSCWlpDevice.this.lastResult;
            // This is a reference to the live resume list, not a snapshot, so later changes to it
            // are visible when the runnable runs.
            final ArrayList<OGSCResume> arrayList = OGSCWlpDevice.this.resumeList;
            final Bundle bundle = vitalDataBundle;
            final OCLTimeSetting timeSetting = OGSCWlpDevice.this.timeSetting;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    reportCompletion(callback, rsmCallback, arrayList, errorCode, bundle, timeSetting);
                }
            };
            if (OGSCWlpDevice.this.handler != null) {
                OGSCWlpDevice.this.handler.post(runnable);
            }
        }

        private void reportCompletion(OGSCOnGetVitalDataCompletedCallback callback, OGSCOnGetVitalDataResumeCallback rsmCallback, ArrayList<OGSCResume> resumeList, ErrorCode errorCode, Bundle bundle, OCLTimeSetting timeSetting) {
            if (callback == null && rsmCallback == null) {
                DebugLog.logWarning("[OGSC]", OGSCWlpDevice.this.logTag, "onFinishReadMeasurement", eLogKind.M, "callback is null.");
            } else if (rsmCallback != null) {
                DebugLog.logTrace("[OGSC]", OGSCWlpDevice.this.logTag, "rsmCallback.onGetVitalDataCompleted", eLogKind.S, resumeList, ",", Boolean.TRUE, ",", errorCode);
                DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "rsmCallback.onGetVitalDataCompleted", eLogKind.M, "VitalDataCount=", Integer.valueOf(OGSCWlpDevice.this.currentTransferIndex), ",LostVitalDataCount=", Integer.valueOf(OGSCWlpDevice.this.retryCount));
                rsmCallback.onGetVitalDataCompleted(resumeList, bundle, true, errorCode);
                DebugLog.logTrace("[OGSC]", OGSCWlpDevice.this.logTag, "rsmCallback.onGetVitalDataCompleted", eLogKind.E);
            } else if (callback != null) {
                DebugLog.logTrace("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalDataCompleted", eLogKind.S, timeSetting, ",", Boolean.TRUE, ",", errorCode);
                DebugLog.logInfo("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalDataCompleted", eLogKind.M, "VitalDataCount=", Integer.valueOf(OGSCWlpDevice.this.currentTransferIndex), ",LostVitalDataCount=", Integer.valueOf(OGSCWlpDevice.this.retryCount));
                callback.onGetVitalDataCompleted(bundle, timeSetting, true, errorCode);
                DebugLog.logTrace("[OGSC]", OGSCWlpDevice.this.logTag, "callback.onGetVitalDataCompleted", eLogKind.E);
            } else {
                DebugLog.logWarning("[OGSC]", OGSCWlpDevice.this.logTag, "onFinishReadMeasurement", eLogKind.M, "callback.onGetVitalDataCompleted is no response.");
            }
        }
    };

}
