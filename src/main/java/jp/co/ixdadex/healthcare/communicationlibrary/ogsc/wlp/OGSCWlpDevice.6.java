package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.TimedEventHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Connection state for one OGSC WLP device. Fields are public and are read and changed directly by
 * the timer handlers below, so a field's value after a handler runs depends on which handler ran
 * last.
 */
public final class OGSCWlpDevice implements OgscDevice {
    public Bundle deviceSettings = createDefaultSettings();
    public Bundle vitalDataSettings = new Bundle();
    public boolean busy = false;
    public int state = 1;
    public byte[] sendBuffer = null;
    public boolean autoReconnect = true;
    public byte[] originalIndexBinary = null;
    public byte[] indexBinary = null;
    public Bundle settingBundle = null;
    public Calendar calendar = null;
    public ArrayList<Integer> blockIndexes = new ArrayList<>();
    public Bundle pendingBundle = null;
    /**
     * Vital data indexes still waiting to be read. The read loop removes entries while holding
     * this list's own lock, and the loop ends only when the list is empty or the timer is
     * cancelled.
     */
    public final ArrayList<Integer> pendingIndexes = new ArrayList<>();
    public int targetIndex = -1;
    public int retryCount = 0;
    public WlpMeasurement measurement = null;
    public ArrayList<OGSCResume> resumeList = new ArrayList<>();
    public Integer sequenceNumber = 0;
    public ArrayList<OhqSysCommand> sysCommands = new ArrayList<>();
    public int commandIndex = 0;
    public OGSCEquipmentParameterSet2 equipmentParameterSet2 = OGSCEquipmentParameterSet2.PATTERN_0;
    public final ScanDevice scanDevice;
    public final String logTag;
    public final SharedPreferences preferences;
    public final MemoryMapAnalyzer memoryMapAnalyzer;
    public int retryLimit;

    // Reads the measurements of every pending vital data index, then clears the unsent counters.
    public final TimedEventHandler readMeasurementHandler = new TimedEventHandler() {
        @Override
        public final void onTimerEvent(TimedEventHandler.TimerHandle timerHandle, Object eventArgs, Object... params) {
            OGSCWlpDevice device = OGSCWlpDevice.this;
            // Each run starts again from the untouched original image. Edits from an earlier run
            // are dropped, and indexBinary becomes null when there is no original.
            byte[] original = device.originalIndexBinary;
            device.indexBinary = original != null ? (byte[]) original.clone() : null;
            byte[] current = OGSCWlpDevice.this.indexBinary;
            byte[] workBinary;
            int position;
            if (current != null) {
                // workBinary is a second copy. Counter edits stay out of indexBinary until the
                // handler assigns workBinary to it, either after a successful per-index update or
                // at the very end.
                workBinary = (byte[]) current.clone();
                position = 0;
            } else {
                position = 0;
                workBinary = null;
            }
            // In batch mode, position walks through every pending index and wraps to 0. Otherwise
            // it stays put, so the same index is asked for commands again until it returns none
            // and is removed. A cancelled timer only leaves this loop; the unsent-clearing step
            // below still runs.
            while (!timerHandle.isCancelled() && OGSCWlpDevice.this.pendingIndexes.size() != 0) {
                Integer vitalDataIndex = OGSCWlpDevice.this.pendingIndexes.get(position);
                boolean updateEachTime = OGSCWlpDevice.this.vitalDataSettings.getBoolean(
                        String.format(Locale.US, "index_%d_num_of_unsend_update_each_time", vitalDataIndex));
                WlpMeasurement measurementRef = OGSCWlpDevice.this.measurement;
                WlpMeasurement.VitalDataIndex indexInfo = measurementRef.getVitalDataIndex(vitalDataIndex);
                ArrayList<SendCommand> commands;
                if (indexInfo == null) {
                    commands = null;
                } else {
                    buildCommands: {
                        if (indexInfo.subIndexes.size() > 0) {
                            commands = new ArrayList<>();
                            if (measurementRef.batchMode) {
                                for (WlpMeasurement.VitalDataIndex subIndex : indexInfo.subIndexes) {
                                    if (subIndex.pendingRecordIndexes.size() > 0) {
                                        int subSize = subIndex.pendingRecordIndexes.size();
                                        int mainSize = indexInfo.pendingRecordIndexes.size();
                                        // In batch mode, a sub index is read first only when it
                                        // lags its main index by more than its record ratio. For
                                        // example, with ratio 4 and 2 main records pending, 9 sub
                                        // records (more than 8) are read first and 8 are not.
                                        if (subSize > subIndex.subRecordRatio.intValue() * mainSize) {
                                            ArrayList<SendCommand> subCommands =
                                                    WlpMeasurement.VitalDataIndex.makeMeasurementCommandsForIndex(subIndex);
                                            if (subCommands == null) {
                                                DebugLog.log("[OGSC]", "OGSCWlpMeasurement", "makeSubMeasurementCommands",
                                                        DebugLog.eLogKind.M,
                                                        "error of makeMeasurementCommandsForIndex(SubVitalDataIndex:",
                                                        subIndex.indexId, ").");
                                                commands = null;
                                                // This break leaves only the for loop. The null
                                                // check just below then leaves the whole
                                                // command-building block.
                                                break;
                                            }
                                            commands.addAll(subCommands);
                                            measurementRef.registerCommands(subCommands, subIndex);
                                        }
                                    }
                                }
                            }
                            // A failure, or at least one sub command, ends building here. Main
                            // commands are built only when no sub index produced any.
                            if (commands == null || commands.size() != 0) {
                                break buildCommands;
                            }
                        }
                        ArrayList<SendCommand> mainCommands =
                                WlpMeasurement.VitalDataIndex.makeMeasurementCommandsForIndex(indexInfo);
                        if (mainCommands == null) {
                            DebugLog.log("[OGSC]", "OGSCWlpMeasurement", "makeMeasurementCommands", DebugLog.eLogKind.M,
                                    "error of makeMeasurementCommandsForIndex(VitalDataIndex:", indexInfo.indexId, ").");
                            commands = null;
                            break buildCommands;
                        }
                        measurementRef.registerCommands(mainCommands, indexInfo);
                        commands = new ArrayList<>(mainCommands);
                        // Outside batch mode, one pass sends the commands of a single index. Sub
                        // indexes are tried only once the main index yields nothing.
                        if (commands.size() > 0 && !measurementRef.batchMode) {
                            break buildCommands;
                        }
                        if (indexInfo.subIndexes.size() != 0) {
                            Iterator<WlpMeasurement.VitalDataIndex> iterator = indexInfo.subIndexes.iterator();
                            while (iterator.hasNext()) {
                                WlpMeasurement.VitalDataIndex subIndex = iterator.next();
                                ArrayList<SendCommand> subCommands =
                                        WlpMeasurement.VitalDataIndex.makeMeasurementCommandsForIndex(subIndex);
                                if (subCommands == null) {
                                    DebugLog.log("[OGSC]", "OGSCWlpMeasurement", "makeMeasurementCommands",
                                            DebugLog.eLogKind.M,
                                            "error of makeMeasurementCommandsForIndex(SubVitalDataIndex:",
                                            subIndex.indexId, ").");
                                    commands = null;
                                    break buildCommands;
                                }
                                measurementRef.registerCommands(subCommands, subIndex);
                                commands.addAll(subCommands);
                                if (commands.size() > 0 && !measurementRef.batchMode) {
                                    // This break stops at the first sub index that gave commands.
                                    // The remaining sub indexes wait for the next pass.
                                    break;
                                }
                            }
                        }
                    }
                }
                // A failure to build commands posts the error and ends the handler. The unsent
                // counters are then neither updated nor cleared.
                if (commands == null) {
                    OGSCWlpDevice.this.postEvent("INNER_EVT_COMMUNICATE_ERROR",
                            ResultFactory.createError(12, "GetMeasurementCommandFailed OGSCWlpDevice.readMeasurement"));
                    return;
                }
                if (commands.size() == 0) {
                    synchronized (OGSCWlpDevice.this.pendingIndexes) {
                        // After removal, the next index moves into the same position, so position
                        // is not advanced. When it runs past the end, it is reset to 0 at the
                        // bottom of the loop.
                        OGSCWlpDevice.this.pendingIndexes.remove(position);
                    }
                    if (position < OGSCWlpDevice.this.pendingIndexes.size()) {
                        continue;
                    }
                } else {
                    for (SendCommand command : commands) {
                        // Commands go out in order. The first failed send posts its error and
                        // abandons the rest of the handler.
                        ErrorCode sendResult = OGSCWlpDevice.this.sendWlCommand(command);
                        if (!sendResult.isSuccess()) {
                            DebugLog.log("[OGSC]", OGSCWlpDevice.this.logTag, "readMeasurement", DebugLog.eLogKind.M,
                                    "fail send command.");
                            OGSCWlpDevice.this.postEvent("INNER_EVT_COMMUNICATE_ERROR", sendResult);
                            return;
                        }
                    }
                    // When this index's setting asks for it, the unsent counter on the device is
                    // rewritten after every read, not only cleared at the end.
                    if (updateEachTime) {
                        OGSCWlpDevice updateDevice = OGSCWlpDevice.this;
                        WlpMeasurement updateMeasurement = updateDevice.measurement;
                        Integer currentIndex = updateDevice.pendingIndexes.get(position);
                        ErrorCode updateResult = ResultFactory.create(1);
                        WlpMeasurement.VitalDataIndex currentInfo = updateMeasurement.getVitalDataIndex(currentIndex);
                        if (currentInfo == null) {
                            updateResult.setMessage("GetVitalDataIndexInfoFailed OGSCWlpDevice.updateUnsentVitalDataNum");
                        } else if (!currentInfo.needsUnsentUpdate(workBinary)) {
                            // Code 16 marks "no update needed". The caller below lets it through
                            // without posting an error.
                            updateResult = ResultFactory.create(16);
                            updateResult.setMessage("NoNeedToUpdate OGSCWlpDevice.updateUnsentVitalDataNum");
                        } else {
                            // Number of records from the first pending one up to the last one, on a ring buffer
                            Integer mainUnsent = 0;
                            if (currentInfo.pendingRecordIndexes.size() > 0) {
                                int distance = currentInfo.lastRecordIndex.intValue()
                                        - currentInfo.pendingRecordIndexes.get(0).intValue();
                                // Example: with maxRecordCount 100, first pending 98 and last 3,
                                // the result is (100 + 3 - 98) % 100 + 1 = 6, covering records 98,
                                // 99, 0, 1, 2 and 3. maxRecordCount must be non-zero, and both
                                // indexes must lie in 0..maxRecordCount-1.
                                mainUnsent = (currentInfo.maxRecordCount.intValue() + distance)
                                        % currentInfo.maxRecordCount.intValue() + 1;
                            }
                            Iterator<WlpMeasurement.VitalDataIndex> iterator = currentInfo.subIndexes.iterator();
                            // The starting value is the main count, so the maximum below never
                            // drops under it.
                            Integer subUnsentMax = mainUnsent;
                            while (iterator.hasNext()) {
                                WlpMeasurement.VitalDataIndex subIndex = iterator.next();
                                if (subIndex.pendingRecordIndexes.size() > 0) {
                                    int distance = subIndex.lastRecordIndex.intValue()
                                            - subIndex.pendingRecordIndexes.get(0).intValue();
                                    Integer subUnsent = (subIndex.maxRecordCount.intValue() + distance)
                                            % subIndex.maxRecordCount.intValue() + 1;
                                    int roundedUnsent;
                                    // This rounds the sub record count up to whole main records.
                                    // With ratio 4, 9 sub records give (9 + 4) / 4 = 3 and 8 give
                                    // 8 / 4 = 2. The ratio must be non-zero.
                                    if (subUnsent.intValue() % subIndex.subRecordRatio.intValue() != 0) {
                                        int subUnsentValue = subUnsent;
                                        roundedUnsent = subIndex.subRecordRatio.intValue() + subUnsentValue;
                                    } else {
                                        roundedUnsent = subUnsent;
                                    }
                                    Integer mainUnits = Integer.valueOf(roundedUnsent).intValue()
                                            / subIndex.subRecordRatio.intValue();
                                    subUnsentMax = Math.max(subUnsentMax.intValue(), mainUnits.intValue());
                                }
                            }
                            int max = Math.max(mainUnsent.intValue(), subUnsentMax.intValue());
                            Integer unsentNum;
                            // Nothing left unsent is written as null, the same value the clearing
                            // step writes for every index.
                            if (max == 0) {
                                unsentNum = null;
                            } else {
                                unsentNum = max;
                            }
                            MemoryMapAnalyzer analyzer = updateMeasurement.dataSource.memoryMapAnalyzer;
                            Bundle memoryMap = analyzer.getMemoryMap();
                            if (memoryMap == null) {
                                updateResult = ResultFactory.createError(12,
                                        "MemoryMapIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer",
                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex", DebugLog.eLogKind.M,
                                        "memoryMap error.");
                            } else if (workBinary == null) {
                                updateResult = ResultFactory.createError(2,
                                        "ByteDataIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer",
                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex", DebugLog.eLogKind.M,
                                        "byteData is null.");
                            } else {
                                int length = workBinary.length;
                                // Writes go to a scratch copy. workBinary changes only if every
                                // counter write succeeds, so a failure part way leaves it as it
                                // was.
                                byte[] workCopy = new byte[length];
                                System.arraycopy(workBinary, 0, workCopy, 0, workBinary.length);
                                int blockNum = analyzer.getMemoryMapInt(memoryMap, "index_setting_info_num_of_blocks", -1);
                                if (blockNum < 0) {
                                    updateResult = ResultFactory.createError(12,
                                            "BlockNumError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                    DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer",
                                            "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex", DebugLog.eLogKind.M,
                                            "address error.");
                                } else {
                                    int unsendSize = analyzer.getMemoryMapInt(memoryMap,
                                            "index_setting_pointer_unsend_size", -1);
                                    if (unsendSize < 0) {
                                        updateResult = ResultFactory.createError(12,
                                                "IndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                        DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                DebugLog.eLogKind.M, "address error.");
                                    } else {
                                        // When the memory map has no word size, 2 bytes per word
                                        // is assumed.
                                        int wordSize = analyzer.getMemoryMapInt(memoryMap, "word_size_in_bytes", 2);
                                        Locale locale = Locale.US;
                                        long block = blockNum;
                                        int blockSize = analyzer.getMemoryMapInt(memoryMap,
                                                String.format(locale, "index_setting_info_block_%d_size", block), -1);
                                        if (blockSize < 0) {
                                            updateResult = ResultFactory.createError(12,
                                                    "IndexSettingInfoBlockSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                            DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                    "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                    DebugLog.eLogKind.M, "block size error.");
                                        } else {
                                            int addressOffset = analyzer.getMemoryMapInt(memoryMap,
                                                    String.format(locale, "index_setting_info_block_%d_address_offset",
                                                    Long.valueOf(block)), -1);
                                            if (addressOffset < 0) {
                                                updateResult = ResultFactory.createError(12,
                                                        "AddressOffsetError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                                DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                        DebugLog.eLogKind.M, "address offset error.");
                                            } else if (addressOffset * wordSize + blockSize + unsendSize != length) {
                                                updateResult = ResultFactory.createError(9,
                                                        "ReadIndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                                DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                        DebugLog.eLogKind.M, "read index size error.");
                                            } else if (analyzer.getMemoryMapInt(memoryMap,
                                                    "index_setting_pointer_unsend_size", -1) >= 0) {
                                                Iterator<Integer> subIterator =
                                                        analyzer.getSubVitalDataIndexes(currentIndex).iterator();
                                                // Sub indexes are written before the main index, and
                                                // the loop stops at the first failed write. Only a
                                                // successful main write copies the scratch image
                                                // back.
                                                do {
                                                    if (!subIterator.hasNext()) {
                                                        updateResult = analyzer.writeUnsentNum(currentIndex, workCopy,
                                                                unsentNum);
                                                        if (updateResult.isSuccess()) {
                                                            System.arraycopy(workCopy, 0, workBinary, 0,
                                                                    workBinary.length);
                                                        }
                                                        break;
                                                    }
                                                    int subIndexId = subIterator.next().intValue();
                                                    Integer subUnsentNum;
                                                    if (unsentNum != null) {
                                                        int unsentValue = unsentNum;
                                                        // Each sub counter is the main count in sub records.
                                                        // For example, ratio 4 and 3 unsent main records
                                                        // give 12.
                                                        subUnsentNum = analyzer.getRecordRatio(subIndexId) * unsentValue;
                                                    } else {
                                                        subUnsentNum = null;
                                                    }
                                                    updateResult = analyzer.writeUnsentNum(subIndexId, workCopy,
                                                            subUnsentNum);
                                                } while (updateResult.isSuccess());
                                            } else {
                                                updateResult = ResultFactory.createError(12,
                                                        "UnsendSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsentWithMainVitalDataIndex");
                                                DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer",
                                                        "setSettingInfoWriteIndexUnsentWithMainVitalDataIndex",
                                                        DebugLog.eLogKind.M, "unsent size error.");
                                            }
                                        }
                                    }
                                }
                            }
                            if (!updateResult.isSuccess()) {
                                DebugLog.log("[OGSC]", "OGSCWlpMeasurement", "updateUnsentVitalDataNum",
                                        DebugLog.eLogKind.M, "fail update unsentNum.");
                            } else {
                                // The checksum is recomputed only after all counters are in place,
                                // so it covers the final image.
                                updateResult = updateMeasurement.dataSource.memoryMapAnalyzer.setCheckSum(workBinary);
                                if (!updateResult.isSuccess()) {
                                    DebugLog.log("[OGSC]", "OGSCWlpMeasurement", "updateUnsentVitalDataNum",
                                            DebugLog.eLogKind.M, "fail set checkSum.", " errorInfo:", updateResult);
                                }
                            }
                        }
                        if (updateResult.isSuccess()) {
                            OGSCWlpDevice writeDevice = OGSCWlpDevice.this;
                            // indexBinary and workBinary now share one array. Later edits to
                            // workBinary in this run also change indexBinary.
                            writeDevice.indexBinary = workBinary;
                            // The device gets the new image first, then access is ended and
                            // started again. Any step that fails returns at once without posting
                            // an event here.
                            if (!OGSCWlpDevice.writeIndexBinary(writeDevice, workBinary).isSuccess()) {
                                return;
                            }
                            if (!OGSCWlpDevice.sendAccessEndCommand(OGSCWlpDevice.this, timerHandle).isSuccess()) {
                                return;
                            }
                            if (!OGSCWlpDevice.sendAccessStartCommand(OGSCWlpDevice.this).isSuccess()) {
                                return;
                            }
                        } else if (updateResult.getCode() != 16L) {
                            DebugLog.log("[OGSC]", OGSCWlpDevice.this.logTag, "readMeasurement", DebugLog.eLogKind.M,
                                    "fail update unsent num.");
                            OGSCWlpDevice.this.postEvent("INNER_EVT_COMMUNICATE_ERROR", updateResult);
                            return;
                        }
                    }
                    OGSCWlpDevice nextDevice = OGSCWlpDevice.this;
                    // Outside batch mode the same position is processed again. This relies on the
                    // rebuilt commands eventually coming back empty.
                    if (!nextDevice.measurement.batchMode) {
                        continue;
                    }
                    position++;
                    if (position < nextDevice.pendingIndexes.size()) {
                        continue;
                    }
                }
                position = 0;
            }
            // Reached only when the loop ends normally or through cancellation. It clears the
            // unsent counters of every main and sub index in blockIndexes.
            OGSCWlpDevice clearDevice = OGSCWlpDevice.this;
            MemoryMapAnalyzer analyzer = clearDevice.memoryMapAnalyzer;
            ArrayList<Integer> blocks = clearDevice.blockIndexes;
            ErrorCode clearResult = ResultFactory.create(0);
            Bundle memoryMap = analyzer.getMemoryMap();
            clearUnsent: {
                if (memoryMap == null) {
                    clearResult = ResultFactory.createError(12,
                            "MemoryMapIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                    DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                            DebugLog.eLogKind.M, "memoryMap error.");
                } else if (workBinary == null) {
                    clearResult = ResultFactory.createError(2,
                            "ByteDataIsNULL OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                    DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                            DebugLog.eLogKind.M, "byteData is null.");
                } else {
                    // The same layout checks as the per-index update are applied before anything
                    // is changed.
                    int length = workBinary.length;
                    byte[] workCopy = new byte[length];
                    System.arraycopy(workBinary, 0, workCopy, 0, workBinary.length);
                    int blockNum = analyzer.getMemoryMapInt(memoryMap, "index_setting_info_num_of_blocks", -1);
                    if (blockNum < 0) {
                        clearResult = ResultFactory.createError(12,
                                "BlockNumError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                        DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                DebugLog.eLogKind.M, "address error.");
                    } else {
                        int unsendSize = analyzer.getMemoryMapInt(memoryMap, "index_setting_pointer_unsend_size", -1);
                        if (unsendSize < 0) {
                            clearResult = ResultFactory.createError(12,
                                    "IndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                            DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                    DebugLog.eLogKind.M, "address error.");
                        } else {
                            int wordSize = analyzer.getMemoryMapInt(memoryMap, "word_size_in_bytes", 2);
                            Locale locale = Locale.US;
                            long block = blockNum;
                            int blockSize = analyzer.getMemoryMapInt(memoryMap,
                                    String.format(locale, "index_setting_info_block_%d_size", block), -1);
                            if (blockSize < 0) {
                                clearResult = ResultFactory.createError(12,
                                        "IndexSettingInfoBlockSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                                DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                        DebugLog.eLogKind.M, "block size error.");
                            } else {
                                int addressOffset = analyzer.getMemoryMapInt(memoryMap,
                                        String.format(locale, "index_setting_info_block_%d_address_offset",
                                        Long.valueOf(block)), -1);
                                if (addressOffset < 0) {
                                    clearResult = ResultFactory.createError(12,
                                            "AddressOffsetError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                                    DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                            DebugLog.eLogKind.M, "address offset error.");
                                } else if (addressOffset * wordSize + blockSize + unsendSize != length) {
                                    clearResult = ResultFactory.createError(9,
                                            "ReadIndexSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                                    DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                            DebugLog.eLogKind.M, "read index size error.");
                                } else if (analyzer.getMemoryMapInt(memoryMap, "index_setting_pointer_unsend_size",
                                        -1) >= 0) {
                                    // For each main index, its sub indexes are cleared before the
                                    // main index. The first failed write abandons the clear and
                                    // leaves workBinary unchanged.
                                    for (Integer blockIndex : blocks) {
                                        ArrayList<Integer> mainIndexes = analyzer.getVitalDataIndexes(blockIndex);
                                        for (Integer mainIndex : mainIndexes) {
                                            int mainIndexId = mainIndex;
                                            Iterator<Integer> subIterator =
                                                    analyzer.getSubVitalDataIndexes(mainIndexId).iterator();
                                            while (subIterator.hasNext()) {
                                                clearResult = analyzer.writeUnsentNum(subIterator.next().intValue(),
                                                        workCopy, null);
                                                if (!clearResult.isSuccess()) {
                                                    break clearUnsent;
                                                }
                                            }
                                            clearResult = analyzer.writeUnsentNum(mainIndexId, workCopy, null);
                                            if (!clearResult.isSuccess()) {
                                                break clearUnsent;
                                            }
                                        }
                                    }
                                    // Copied back only after every index in every block was
                                    // cleared.
                                    System.arraycopy(workCopy, 0, workBinary, 0, workBinary.length);
                                } else {
                                    clearResult = ResultFactory.createError(12,
                                            "UnsendSizeError OGSCMemoryMapAnalyzer.setSettingInfoWriteIndexUnsend");
                                    DebugLog.log("[OGSC]", "OGSCMemoryMapAnalyzer", "setSettingInfoWriteIndexUnsent",
                                            DebugLog.eLogKind.M, "unsent size error.");
                                }
                            }
                        }
                    }
                }
            }
            if (!clearResult.isSuccess()) {
                DebugLog.log("[OGSC]", OGSCWlpDevice.this.logTag, "readMeasurement", DebugLog.eLogKind.M,
                        "fail clear unsentNum. errorCode:", clearResult);
                OGSCWlpDevice.this.postEvent("INNER_EVT_COMMUNICATE_ERROR", clearResult);
                return;
            }
            // Only indexBinary takes the cleared image. This handler sends nothing to the device
            // after the clear.
            OGSCWlpDevice.this.indexBinary = workBinary;
        }
    };

    // Parses the setting information out of the current index binary.
    public final TimedEventHandler readSettingHandler = new TimedEventHandler() {
        @Override
        public final void onTimerEvent(TimedEventHandler.TimerHandle timerHandle, Object eventArgs, Object... params) {
            OGSCWlpDevice device = OGSCWlpDevice.this;
            OGSCWlpDevice current;
            // Parses indexBinary as it currently stands, so after the measurement handler it shows
            // any rewritten or cleared unsent counters. The parsed bundle is copied into a new
            // Bundle.
            device.settingBundle = new Bundle(
                    (current = OGSCWlpDevice.this).memoryMapAnalyzer.parseSettingInfo(current.indexBinary));
        }
    };
}
