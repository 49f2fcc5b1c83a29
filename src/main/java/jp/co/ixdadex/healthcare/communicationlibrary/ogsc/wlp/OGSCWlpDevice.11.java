package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.TimedEventHandler;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Holds the state of one device connection. The static helpers below take the device as an
 * explicit argument and read or update these public fields directly.
 */
public final class OGSCWlpDevice implements OgscDevice {

    // 以下変数定義
    public MessageSink guard = new MessageSink();
    public Bundle memoryMapSection = createMemoryMapSection();
    public Bundle modelSection = createModelSection();

    public final Object lock = new Object();

    public Bundle ogscParameterSection = new Bundle();

    /**
     * sendSysCommand appends here while holding this list's own monitor.
     */
    public final ArrayList<OhqSysCommand> commandQueue = new ArrayList<OhqSysCommand>();

    public OCLTimeSetting timeSetting = null;
    public Calendar calendar = null;

    public SendCommand lastSendCommand = null;
    public final Bundle resultSettings = new Bundle();
    public ArrayList<Integer> sizeValStack = null;

    public Bundle bundleForFlow = null;

    public int currentActivityFlow = -1;

    public WaitingTimer waitingTimerHandle = null;

    public ArrayList<OGSCResume> resumeList = new ArrayList<OGSCResume>();

    public Integer currentIndex = 0;

    public boolean addExclusionComplete = false;

    public ArrayList<OhqSysCommand> pendingSysCommand = new ArrayList<OhqSysCommand>();
    public int linkFlag = 0;

    public OGSCOnGetVitalDataCallback vitalDataCallback = null;
    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;

    public ErrorCode communicationResult = ResultFactory.create(0);
    /**
     * A value of 2 makes sendAccessEndCommand send the error end command even when
     * communicationResult is zero.
     */
    public int communicationState = 0;

    public final ScanDevice scanDevice;
    public final String logTag;
    public final SharedPreferences preferences;
    public final MemoryMapAnalyzer memoryMapAnalyzer;

    //************************************************************************
    // method:getFullDeviceDefinition
    // 機器の定義をパースし、ポインタの最大・最小値などといった定義を追加する。
    // param:bundle
    // return:bundle
    //************************************************************************
    public static Bundle getFullDeviceDefinition(OGSCWlpDevice device, Bundle definition) {
        // Fills in memory_map defaults as strings and never overwrites a key the definition
        // already has. The model bundle is changed in place, memory_map is replaced by an extended
        // copy, and the same definition object is returned. Returns null when model or memory_map
        // is missing.
        String methodName = "getFullDeviceDefinition";
        eLogKind startTag = eLogKind.START;
        Bundle result;
        Locale locale = Locale.US;

        Bundle model = definition.getBundle("model");
        Bundle memoryMap;
        String key;
        if (model == null) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "model section is null.");
        } else {
            memoryMap = definition.getBundle("memory_map");
            if (memoryMap == null) {
                DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "memoryMap section is null.");
            } else {
                result = new Bundle(memoryMap);
                Bundle ogscParam = definition.getBundle("ogsc_parameter");
                if (ogscParam == null) {
                    ogscParam = new Bundle();
                }
                int count = 0;
                // Counts data_1_address, data_2_address and so on, stopping at the first gap. Keys
                // for data_1 and data_3 without data_2 count as 1.
                for (int i = 1; true; i += 1) {
                    key = String.format(locale, "data_%d_address", i);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    count++;
                }
                // With no data addresses the key stays unset, and selectMemoryMapSection then
                // rejects the map unless the definition supplied it.
                if (count > 0) {
                    if (!memoryMap.containsKey("index_num_of_datatypes")) {
                        result.putString("index_num_of_datatypes", Integer.toString(count));
                    }
                }
                int dataNum;
                int pointerSize = 6;
                int checkPatternSize = 2;
                int indexNumOfBlock;
                for (int index = 1; true; index += 1) {
                    key = String.format(locale, "index_%d_data_num_of_memories", index);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    dataNum = device.getIntOrDefault(memoryMap, key, -1);
                    String key2 = String.format(locale, "index_%d_data_pointer_min", index);
                    if (!memoryMap.containsKey(key2)) {
                        result.putString(key2, Integer.toString(0));
                    }
                    key2 = String.format(locale, "index_%d_data_pointer_max", index);
                    // Pointers run from 0 to count - 1, so 100 memories give a max of "99". A
                    // count of 0, or one that is missing or unreadable and falls back to -1,
                    // leaves the max unset.
                    dataNum--;
                    if ((dataNum >= 0) && !memoryMap.containsKey(key2)) {
                        result.putString(key2, Integer.toString(dataNum));
                    }
                }
                // One shared byte offset is the default for both the read and the write offset. A
                // negative or unreadable offset adds neither.
                for (int index = 1; true; index += 1) {
                    key = String.format(locale, "index_%d_data_pointer_byte_offset", index);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    dataNum = device.getIntOrDefault(memoryMap, key, -1);
                    if (dataNum >= 0) {
                        key = String.format(locale, "index_%d_data_pointer_byte_offset_in_read", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, Integer.toString(dataNum));
                        }
                        key = String.format(locale, "index_%d_data_pointer_byte_offset_in_write", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, Integer.toString(dataNum));
                        }
                    }
                }
                // Same defaulting as above, for the unsent-count offset.
                for (int index = 1; true; index += 1) {
                    key = String.format(locale, "index_%d_num_of_unsend_byte_offset", index);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    dataNum = device.getIntOrDefault(memoryMap, key, -1);
                    if (dataNum >= 0) {
                        key = String.format(locale, "index_%d_num_of_unsend_byte_offset_in_read", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, Integer.toString(dataNum));
                        }
                        key = String.format(locale, "index_%d_num_of_unsend_byte_offset_in_write", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, Integer.toString(dataNum));
                        }
                    }
                }
                // Same defaulting again, for the sequence number offset.
                for (int index = 1; true; index += 1) {
                    key = String.format(locale, "index_%d_sequence_number_byte_offset", index);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    dataNum = device.getIntOrDefault(memoryMap, key, -1);
                    if (dataNum >= 0) {
                        String valueStr = Integer.toString(dataNum);
                        key = String.format(locale, "index_%d_sequence_number_byte_offset_in_read", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, valueStr);
                        }
                        key = String.format(locale, "index_%d_sequence_number_byte_offset_in_write", index);
                        if (!memoryMap.containsKey(key)) {
                            result.putString(key, valueStr);
                        }
                    }
                }
                // Each block's address offset defaults to the sum of the sizes of the blocks
                // before it. For example, sizes 4, 8 and 2 give offsets 0, 4 and 12. dataNum is
                // reused here as that running sum, and blocks are counted from 1 up to the first
                // missing size.
                int indexNumOfDataType = 0;
                dataNum = 0;
                for (indexNumOfBlock = 1; true; indexNumOfBlock += 1) {
                    key = String.format(locale, "index_setting_info_block_%d_size", indexNumOfBlock);
                    if (!memoryMap.containsKey(key)) {
                        break;
                    }
                    int blockSize = device.getIntOrDefault(memoryMap, key, -1);
                    String key2 = String.format(locale, "index_setting_info_block_%d_address_offset", indexNumOfBlock);
                    if (blockSize >= 0 && !memoryMap.containsKey(key2)) {
                        result.putString(key2, Integer.toString(dataNum));
                    }
                    dataNum += blockSize;
                    indexNumOfDataType++;
                }
                // indexNumOfDataType holds the number of blocks found here.
                if (indexNumOfDataType > 0) {
                    if (!memoryMap.containsKey("index_setting_info_num_of_blocks")) {
                        result.putString("index_setting_info_num_of_blocks", Integer.toString(indexNumOfDataType));
                    }
                }
                // The defaults are 6 for header size, 2 for check size and 1 for word size.
                // Because word size is filled here, the default of 2 in selectMemoryMapSection
                // applies only to maps that did not pass through this step.
                if (!memoryMap.containsKey("data_response_header_size")) {
                    result.putString("data_response_header_size", Integer.toString(pointerSize));
                }
                if (!memoryMap.containsKey("data_response_check_size")) {
                    result.putString("data_response_check_size", Integer.toString(checkPatternSize));
                }
                if (!memoryMap.containsKey("word_size_in_bytes")) {
                    result.putString("word_size_in_bytes", Integer.toString(1));
                }
                // The delay is copied from ogsc_parameter into model only when model has none. It
                // is rewritten as an integer string, with -1 as the fallback when it does not
                // parse.
                if (ogscParam.containsKey("ogscConnectionCancelDelayTime")
                        && !model.containsKey("ogscConnectionCancelDelayTime")) {
                    model.putString("ogscConnectionCancelDelayTime", Integer.toString(device.getIntOrDefault(ogscParam, "ogscConnectionCancelDelayTime", -1)));
                }
                definition.putBundle("model", model);
                definition.putBundle("memory_map", result);
                return definition;
            }
        }
        return null;
    }

    /**
     * Only a 16-byte input is accepted. Its first 14 bytes become a 28-character hex string and
     * the last 2 bytes are dropped. Null or any other length gives an empty string.
     */
    public static String getProductIndexString(OGSCWlpDevice device, byte[] rawdata) {
        String methodName = "getProductIndexStringWithData";
        eLogKind startTag = eLogKind.START;
        String result = "";
        if ((rawdata == null) || (rawdata.length != 16)) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "data error");
        } else {
            byte[] index = new byte[14];
            System.arraycopy(rawdata, 0, index, 0, index.length);
            result = DataConvert.bytesToHex(index);
        }
        return (result);
    }

    /**
     * Sends the end command that closes the session, ENDOK on success and ENDERR otherwise. When
     * time adjustment is supported, it first records the time-setting difference and may set a
     * wait on the timer.
     */
    public static ErrorCode sendAccessEndCommand(OGSCWlpDevice device, TimedEventHandler.TimerHandle timerHandle) {
        String methodName = "sendAccessEndCommand";

        eLogKind startTag = eLogKind.START;
        ErrorCode result = ResultFactory.create(0);
        if (device.modelSection.getBoolean("adjust_updateTime_support")) {
            device.guard.getClass();
            // 時刻合わせ時の時間差を保存
            if ((device.timeSetting != null)
                    && (device.preferences != null)) {
                // Milliseconds elapsed between when the time was set and now, kept in a ring of
                // five preference slots, time_setting_diff_0 to time_setting_diff_4.
                long timeInMillis;
                timeInMillis = Calendar.getInstance().getTimeInMillis()
                        - device.timeSetting.getSetTime().getTimeInMillis();
                int fix_time_setting_diff_Index_No
                        = device.preferences.getInt("time_setting_diff_Index_No",0);
                String timeSettingDiffXX
                        = String.format(Locale.US,"time_setting_diff_%d",
                        fix_time_setting_diff_Index_No);
                SharedPreferences.Editor ed  // 値の保存の準備
                        = device.preferences.edit();
                ed.putLong(timeSettingDiffXX,timeInMillis); // 値の保存
                // This apply already persists the difference. The second apply below persists the
                // same edit again, together with the advanced index.
                ed.apply(); // 値の保存
                // インデックスを1繰り上げ
                fix_time_setting_diff_Index_No
                        = (fix_time_setting_diff_Index_No+1)%5;
                // The index wraps after 4, so a sixth recording overwrites slot 0 again.
                ed.putInt("time_setting_diff_Index_No",
                        fix_time_setting_diff_Index_No);
                ed.apply();

            }
            // -1 means no wait, and it stays so when there is no time setting or calendar.
            long deltaTime = -1L;
            device.guard.getClass();
            if ((device.timeSetting != null) && (device.calendar != null)) {
                // time left until the set time's whole second, less 100 ms, at most 5000 ms
                deltaTime = device.calendar.getTimeInMillis() / 1000L * 1000L - Calendar.getInstance().getTimeInMillis() - 100L;
                // Example: a set time of 12:00:03.700 is truncated to 12:00:03.000. If it is now
                // 12:00:01.200, the wait is 1800 - 100 = 1700 ms.
                if (deltaTime >= 5000L) {
                    deltaTime = 5000L;
                }
            }
            // A zero or negative wait, for example when that second has already passed, leaves the
            // timer untouched.
            if (0L < deltaTime) {
                timerHandle.setDuration(deltaTime);
                // If the handle reports expiry right after its duration is set, the method returns
                // success and this call does not send the end command.
                if (timerHandle.isExpired()) {
                    return (result);
                }
            }
        }


        //end commandの送信
        //send end command
        byte[] cmdData = null;
        int waitTime = 0;
        //OKだった場合
        //in case of OK
        if ((device.communicationResult.isZero())
                && (device.communicationState != 2)) {
            // ENDOK is chosen only if communicationResult is zero and communicationState is not 2.
            // Both branches pass 10 as the default wait time.
            waitTime = device.getWaitTime("func_ENDOK_command", 10);
            cmdData = SendCommand.createEndOkCommand(true);
        } else {
            waitTime = device.getWaitTime("func_ENDERR_command", 10);
            cmdData = SendCommand.createEndErrCommand(true);
        }
        // Bundle.getInt yields 0 when the model has no retry count.
        int rsmCount = device.modelSection.getInt("ogscWlCommandSendRetryCount");
        SendCommand endCommand = new SendCommand(waitTime, rsmCount);
        endCommand.setPayload(cmdData);


        // lastSendCommand is updated only when the send succeeds. On failure, the error event is
        // raised and the failing code is returned.
        result = device.sendWlCommand(endCommand);
        if (!result.isZero()) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "fail send command.");
            //送信失敗
            //send command fail
            device.raiseEvent("INNER_EVT_COMMUNICATE_ERROR", result);
        }
        else {
            device.lastSendCommand = endCommand;
            return (result);
        }
        return (result);
    }

    /**
     * Returns error code 2 for a null command. A command is queued only after the sender accepted
     * it, so a failed send leaves the queue unchanged.
     */
    public static ErrorCode sendSysCommand(OGSCWlpDevice device, OhqSysCommand cmd) {
        String methodName = "sendSysCommand";
        eLogKind startTag = eLogKind.START;
        ErrorCode result = null;
        if (cmd == null) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "sysCommand is null.");
            result = ResultFactory.createWithMessage(2, "SysCommandIsNULL OGSCWlpDevice.sendSysCommand");
        } else {
            result = device.scanDevice.getSender().send(cmd);
            if (result.isZero()) {
                synchronized (device.commandQueue) {
                    device.commandQueue.add(cmd);
                }
            }
        }
        return (result);
    }

    /**
     * Returns a copy of memory_map whose string values are validated and turned into ints. Any
     * invalid required value logs a warning and yields null, and the definition itself is not
     * changed.
     */
    public static Bundle selectMemoryMapSection(OGSCWlpDevice device, Bundle definition) {
        String methodName = "selectMemoryMapSection";
        eLogKind startTag = eLogKind.START;
        Bundle mm = definition.getBundle("memory_map");
        if (mm == null) {
            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "memoryMap section is null.");
        } else {
            Bundle cloneMm = new Bundle(mm);

            // The word size defaults to 2 when absent and must be positive.
            int wordSizeInBytes = device.getIntOrDefault(mm, "word_size_in_bytes", 2);
            if (wordSizeInBytes <= 0) {
                DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "wordSizeInBytes error.");
            } else {
                cloneMm.putInt("word_size_in_bytes", wordSizeInBytes);
                int dataTypeNum = device.getIntOrDefault(mm, "index_num_of_datatypes", -1);
                if (dataTypeNum < 0) {
                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "data type num error.");
                } else {
                    cloneMm.putInt("index_num_of_datatypes", dataTypeNum);
                    int numOfBlocks = device.getIntOrDefault(mm, "index_setting_info_num_of_blocks", -1);
                    if (numOfBlocks < 0) {
                        DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "block num error.");
                    } else {
                        cloneMm.putInt("index_setting_info_num_of_blocks", numOfBlocks);
                        int pointerBlockSize = device.getIntOrDefault(mm, "index_setting_pointer_unsend_size", -1);
                        String key;
                        if (pointerBlockSize < 0) {
                            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "pointer block size error.");
                        } else {
                            cloneMm.putInt("index_setting_pointer_unsend_size", pointerBlockSize);
                            // Block 0 is the pointer and unsent-count area and takes its size from
                            // index_setting_pointer_unsend_size, so the block sizes in the copy
                            // run from 0 to numOfBlocks.
                            key = String.format(Locale.US, "index_setting_info_block_%d_size", 0);
                            cloneMm.putInt(key, pointerBlockSize);
                            // Every block from 1 to numOfBlocks must have a non-negative size and
                            // address offset. An absent key reads as -1 and rejects the map.
                            for (int i = 1; i <= numOfBlocks; i++) {
                                key = String.format(Locale.US, "index_setting_info_block_%d_size", i);
                                int size = device.getIntOrDefault(mm, key, -1);
                                if (size < 0) {
                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "block size error.");
                                    return (null);
                                } else {
                                    cloneMm.putInt(key, size);
                                }
                            }
                            for (int i = 1; i <= numOfBlocks; i++) {
                                key = String.format(Locale.US, "index_setting_info_block_%d_address_offset", i);
                                int addressOffset = device.getIntOrDefault(mm, key, -1);
                                if (addressOffset < 0) {
                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "address offset error.");
                                    return (null);
                                } else {
                                    cloneMm.putInt(key, addressOffset);
                                }
                            }
                            int dataResponseHeaderSize = device.getIntOrDefault(mm, "data_response_header_size", -1);
                            if (dataResponseHeaderSize < 0) {
                                DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "header size error.");
                            } else {
                                cloneMm.putInt("data_response_header_size", dataResponseHeaderSize);
                                int dataResponseCheckSize = device.getIntOrDefault(mm, "data_response_check_size", -1);
                                if (dataResponseCheckSize < 0) {
                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "check size error.");
                                } else {
                                    cloneMm.putInt("data_response_check_size", dataResponseCheckSize);
                                    Object txtRead = mm.get("index_setting_read_address");
                                    Bundle cloneTxtRead = new Bundle();
                                    // The parsed value is stored in the temporary bundle under the
                                    // raw text as its key and read back with that same text.
                                    boolean txtReadParse = device.getUIntParameter(txtRead, cloneTxtRead);
                                    int holding = cloneTxtRead.getInt((String) txtRead);
                                    // Index addresses must fit in 20 bits, at most 0xFFFFF
                                    // (1048575). A failed parse is rejected even though holding
                                    // was read before the check.
                                    if ((holding > 0xFFFFF) || (!txtReadParse)) {
                                        DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "address of readIndex error.");
                                    } else {
                                        cloneMm.putInt("index_setting_read_address", holding);
                                        Object txtWrite = mm.get("index_setting_write_address");
                                        Bundle cloneTxtWrite = new Bundle();
                                        boolean txtWriteParse = device.getUIntParameter(txtWrite, cloneTxtWrite);
                                        holding = cloneTxtWrite.getInt((String) txtWrite);
                                        if ((holding > 0xFFFFF) || (!txtWriteParse)) {
                                            DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "address of writeIndex error.");
                                        } else {
                                            cloneMm.putInt("index_setting_write_address", holding);
                                            Locale locale = Locale.US;

                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "data_%d_address", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                Object address = mm.get(key);
                                                Bundle cloneAddress = new Bundle();
                                                // Data addresses only need to parse. Unlike the
                                                // index addresses, they get no upper-bound check.
                                                boolean addressParse = device.getUIntParameter(address, cloneAddress);
                                                int addressOfBlock = cloneAddress.getInt((String) address);

                                                if (!addressParse) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "block[", i, "]", "address of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, addressOfBlock);
                                                }
                                            }
                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "data_%d_size", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                int sizeOfBlock = device.getIntOrDefault(mm, key, -1);
                                                if (sizeOfBlock < 0) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "block[", i, "]", "size of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, sizeOfBlock);
                                                }
                                                // The extended command size is optional and is
                                                // stored as -1 when absent.
                                                key = String.format(locale, "data_%d_extended_command_size", i);
                                                sizeOfBlock = device.getIntOrDefault(mm, key, -1);
                                                cloneMm.putInt(key, sizeOfBlock);
                                                key = String.format(locale, "data_%d_check_pattern", i);
                                                // A missing or negative check pattern becomes 0.
                                                int checkPattern = device.getIntOrDefault(mm, key, -1);
                                                if (checkPattern < 0) {
                                                    checkPattern = 0;
                                                }
                                                cloneMm.putInt(key, checkPattern);
                                            }
                                            int step;
                                            // Address steps and pointer limits are optional per
                                            // index, but one that is present must be non-negative.
                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "data_%d_address_step", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                step = device.getIntOrDefault(mm, key, -1);
                                                if (step < 0) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "block[", i, "]", "addressStep of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, step);
                                                }
                                            }
                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "index_%d_data_pointer_max", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                step = device.getIntOrDefault(mm, key, -1);
                                                if (step < 0) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "block[", i, "]", "data pointer max of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, step);
                                                }
                                            }
                                            for (int i = 1; true; i++) {
                                                key = String.format(locale, "index_%d_data_pointer_min", i);
                                                if (!mm.containsKey(key)) {
                                                    break;
                                                }
                                                step = device.getIntOrDefault(mm, key, -1);
                                                if (step < 0) {
                                                    DebugLog.logWarn("[OGSC]", device.logTag, methodName, eLogKind.MESSAGE, "block[", i, "]", "data pointer min of vitalBlock error.");
                                                    return (null);
                                                } else {
                                                    cloneMm.putInt(key, step);
                                                }
                                            }
                                            // This loop runs over the data type count rather than
                                            // over key presence. An absent key becomes false, and
                                            // only the text "true", in any letter case, gives
                                            // true.
                                            for (int i = 1; i <= dataTypeNum; i++) {
                                                key = String.format(locale, "index_%d_num_of_unsend_update_each_time", i);
                                                String value = mm.getString(key, Boolean.toString(false));
                                                cloneMm.putBoolean(key,Boolean.parseBoolean(value));
                                            }
                                            return cloneMm;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
