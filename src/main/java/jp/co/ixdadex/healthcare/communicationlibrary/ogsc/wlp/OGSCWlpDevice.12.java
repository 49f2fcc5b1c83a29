package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.AppContextHolder;
import com.torvolio.ecg.pdf.buildconfig.BundleUtil;
import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import com.torvolio.ecg.pdf.buildconfig.FirmwareKeys;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OgscManager;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public final class OGSCWlpDevice implements OgscDevice {

    public final String logTag;
    public MessageSink guard = new MessageSink();
    public final ScanDevice transport;
    public final MemoryMapAnalyzer memoryMapAnalyzer;
    public Bundle deviceSettings = createDeviceSettings();
    public Bundle commandConfig = createCommandConfig();
    public Bundle extras = new Bundle();
    public final ArrayList<OhqSysCommand> commandQueue = new ArrayList<>();
    public String deviceId = null;
    public boolean autoReconnect = true;
    public boolean busy2 = false;
    public byte[] sendBuffer = null;
    public Bundle deviceBundle = null;
    public byte[] checkMask = null;
    public Bundle settingBundle = null;
    public Calendar calendar = null;
    public SendCommand currentCommand = null;
    public final Bundle resultBundle = new Bundle();
    public ArrayList<Integer> blockIndexes = new ArrayList<>();
    public Bundle pendingBundle = null;
    public Calendar endTime = null;
    public int currentIndex = -1;
    public int retryCount = 0;
    public WlpMeasurement pendingCallback = null;
    public ArrayList<OGSCResume> resumeList = new ArrayList<>();
    public ArrayList<OhqSysCommand> pendingSends = new ArrayList<>();

    public int sequenceNumber2 = 0;

    public OGSCOnGetProductIndexCallback productIndexCallback = null;

    public DeviceRequestHandler taskCallback = null;
    public OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = null;

    public OGSCEquipmentParameterSet2 parameterSet = OGSCEquipmentParameterSet2.PATTERN_0;

    public int[] blockSizes = null;

    public int dciMode = 0;

    /* ==========================================================
     * OGSCWlpDevice OGSCDevice interface
     * ========================================================== */

    @Override
    public final ErrorCode connectCancel(boolean cancel) {
        DebugLog.logInfo("[OGSC]", this.logTag, "connectCancel", DebugLog.eLogKind.S, cancel);

        ErrorCode errCode;

        if (!OgscManager.hasBluetoothPermission()) {
            DebugLog.logWarnAuto("[OGSC]", this.logTag, DebugLog.eLogKind.M, "BluetoothPermission is insufficient.");
            errCode = ResultFactory.createError(35, "InsufficientBTPermission OGSCWlpDevice.connectCancel");
            return errCode;
        }

        if (transport.getOhqDevice() == null) {
            DebugLog.logError("[OGSC]", this.logTag, "connectCancel", DebugLog.eLogKind.M, "OHQDevice is null.");
            errCode = ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.connectCancel");
            return errCode;
        }

        // Permission is checked first (error 35), then the device (error 16). Only then is the
        // disconnect event tried, with argument 1 for cancel and 2 otherwise.
        if (canCall("CMD_DISCONNECT", cancel ? 1 : 2) != true) {
            DebugLog.logWarn("[OGSC]", this.logTag, "connectCancel", DebugLog.eLogKind.M, "can not call.");
            errCode = ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.connectCancel");
            return errCode;
        }

        errCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", this.logTag, "connectCancel", DebugLog.eLogKind.E, errCode);

        return errCode;
    }

    public static ErrorCode writeIndexBinary(OGSCWlpDevice device, byte[] data) {

        DebugLog.eLogKind logKind = DebugLog.eLogKind.S;
        ErrorCode result = ResultFactory.create(0);

        // Null or empty input reports a communicate error and returns error 11 without sending
        // anything.
        if (data == null || data.length == 0) {
            DebugLog.logError("[OGSC]", device.logTag, "writeWriteIndexBinary", DebugLog.eLogKind.M, "writeIndexBinary is null.");
            result = ResultFactory.createError(11, "WriteIndexBinaryIsNULL OGSCWlpDevice.writeWriteIndexBinary");
            device.reportEvent("INNER_EVT_COMMUNICATE_ERROR", result);
        } else {

            byte[] writeData = device.convertIndexData(data); //リバースした Write index data
            // A null result from the conversion is treated like empty input, with error 11.
            if (writeData == null) {
                DebugLog.logError("[OGSC]", device.logTag, "writeWriteIndexBinary", DebugLog.eLogKind.M, "reverse data error.");
                result = ResultFactory.createError(11, "ReverseDataError OGSCWlpDevice.writeWriteIndexBinary");
                device.reportEvent("INNER_EVT_COMMUNICATE_ERROR", result);
            } else {
                logKind = DebugLog.eLogKind.SE;

                int limitBytes = device.getTransferLimit(false, device.extras);

                // prepare to send
                int numBlocks = device.extras.getInt("index_setting_info_num_of_blocks");
                int wordSizeInBytes = device.extras.getInt("word_size_in_bytes");
                // A word size of zero or less is rejected here. This keeps the division by
                // wordSizeInBytes further down from dividing by zero.
                if (wordSizeInBytes <= 0) {
                    DebugLog.logError("[OGSC]", device.logTag, "writeWriteIndexBinary", DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
                    result = ResultFactory.createError(12, "WordSizeInBytesError OGSCWlpDevice.writeWriteIndexBinary");
                    device.reportEvent("INNER_EVT_COMMUNICATE_ERROR", result);
                } else {

                    ArrayList<Integer> updateRequiredBlocks = device.memoryMapAnalyzer.memoryMap.getIntegerArrayList("updateRequiredBlocks");
                    if (updateRequiredBlocks == null) {
                        updateRequiredBlocks = new ArrayList<>();
                    }

                    logKind = DebugLog.eLogKind.E;

                    ArrayList<Integer> updateOptionalBlocks = device.memoryMapAnalyzer.memoryMap.getIntegerArrayList("updateOptionalBlocks");
                    if (updateOptionalBlocks == null) {
                        updateOptionalBlocks = new ArrayList<>();
                    }
                    ArrayList<Integer> targetBlocks = new ArrayList<>();
                    // Block 0 and every required block are always written. Optional blocks are
                    // added only in the loop below.
                    targetBlocks.add(0);
                    targetBlocks.addAll(updateRequiredBlocks);

                    int totalNumOfBlocks = device.extras.getInt("index_setting_info_num_of_blocks");
                    // Only blocks 1..total are checked. Optional IDs outside that range are
                    // ignored.
                    for (int blockID = 1; blockID <= totalNumOfBlocks; blockID++) {

                        if (!updateOptionalBlocks.contains(blockID)) {
                            continue;
                        }

                        int blockSize = device.extras.getInt(String.format(Locale.US, "index_setting_info_block_%d_size", blockID));
                        // Byte address = word offset * word size + unsend pointer size. For
                        // example 4 * 2 + 6 = 14.
                        int startAddress = device.extras.getInt(String.format(Locale.US, "index_setting_info_block_%d_address_offset", blockID))
                                * device.extras.getInt("word_size_in_bytes")
                                + device.extras.getInt("index_setting_pointer_unsend_size");

                        // optional blocks are written only when their content differs
                        if (!device.checkByteArrayMatching(startAddress, blockSize - 2, device.checkMask, device.sendBuffer)) {
                            targetBlocks.add(blockID);
                        }
                    }

                    // Duplicates are removed in first-seen order, so block 0 stays first.
                    ArrayList<Integer> writeFixSettingIndexBlocks = new ArrayList<>(new LinkedHashSet<>(targetBlocks));

                    logKind = DebugLog.eLogKind.M;

                    int address = device.extras.getInt("index_setting_write_address");
                    int unsendSize = device.extras.getInt("index_setting_pointer_unsend_size");
                    int blockId = 1;
                    int offset = 0;

                    // This packs consecutive target blocks into one write while block sizes plus
                    // unsendSize stay within limitBytes. A gap of non-target blocks ends the
                    // group, and the offset then skips past them.
                    while (blockId <= numBlocks) {
                        if ((device.getBlockSize(blockId) + unsendSize) <= limitBytes) {
                            while ((device.getBlockSize(blockId) + unsendSize) <= limitBytes && writeFixSettingIndexBlocks.contains(blockId)) {

                                unsendSize = unsendSize + device.getBlockSize(blockId);
                                blockId++;

                                if (numBlocks < blockId) {
                                    break;
                                }
                            }

                        } else {

                            // A block larger than limitBytes cannot share a write. When nothing is
                            // pending it is taken alone and split into limit-sized chunks below.
                            if (unsendSize == 0) {

                                unsendSize = unsendSize + device.getBlockSize(blockId);

                                blockId++;
                            }
                        }

                        // 送信するデータのバッファ
                        byte[] writeBuffer = new byte[unsendSize];
                        // writeData must hold at least offset + unsendSize bytes, or arraycopy
                        // throws IndexOutOfBoundsException.
                        System.arraycopy(writeData, offset, writeBuffer, 0, unsendSize);
                        Integer.toHexString(address + offset);

                        int offsetSendBuff = 0;
                        while (unsendSize > 0) {
                            // Each send carries at most limitBytes. The loop repeats until the
                            // whole group has been sent.
                            int sendSize = Math.min(unsendSize, limitBytes);
                            int sendAddress = address + offset;
                            int sendBuffEnd = offsetSendBuff + sendSize;
                            byte[] sendData = Arrays.copyOfRange(writeBuffer, offsetSendBuff, sendBuffEnd);

                            SendCommand command;
                            // The size travels in one byte, so it must be 0..255. The address must
                            // lie in 0..1048575. Outside these ranges the command is null and
                            // sendWlCommand receives null.
                            if (sendAddress >= 0 && sendSize >= 0 && sendData != null && 1048575 >= sendAddress && 255 >= sendSize) {
                                // 3-byte big-endian address
                                byte[] addressBytes = new byte[3];
                                for (int i = 0; i < 3; i++) {
                                    // Shift binds looser than multiply and tighter than mask, so
                                    // byte i holds bits (2-i)*8 and up. For example 0x012345
                                    // becomes 0x01, 0x23, 0x45.
                                    addressBytes[i] = (byte) (sendAddress >> (2 - i) * 8 & 0xff);
                                }
                                int waitTime = device.getWaitTime("func_WRITEMEMORYAREA_command", 5);
                                command = new SendCommand(waitTime, device.commandConfig.getInt("ogscWlCommandSendRetryCount"));
                                command.setData(SendCommand.buildWriteData(addressBytes, sendData, (byte) (sendSize & 0xff), false));
                            } else {
                                DebugLog.logError("[OGSC]", device.logTag, "createSingleAccessWriteCommand", DebugLog.eLogKind.M,
                                        "illegal argument.", " address:", sendAddress, " ,size:", sendSize, " ,data:", sendData);
                                command = null;
                            }

                            result = device.sendWlCommand(command);
                            // The first failed send reports the error and stops. Later chunks and
                            // blocks are not written.
                            if (!result.isZero()) {
                                DebugLog.logError("[OGSC]", device.logTag, "writeWriteIndexBinary", DebugLog.eLogKind.M, "fail send command.");
                                device.reportEvent("INNER_EVT_COMMUNICATE_ERROR", result);
                                return result;
                            }
                            offset = offset + (sendSize / wordSizeInBytes);
                            unsendSize = unsendSize - sendSize;
                            offsetSendBuff = sendBuffEnd;
                        }

                        while (blockId <= numBlocks && !writeFixSettingIndexBlocks.contains(blockId)) {
                            offset = offset + device.getBlockSize(blockId);
                            blockId++;
                        }
                        // This clears the count so the next group starts empty.
                        unsendSize = 0;
                    }

                    logKind = DebugLog.eLogKind.E;
                }
            }
        }

        return result;
    }

    public static ErrorCode sendAccessStartCommand(OGSCWlpDevice device) {
        DebugLog.eLogKind startKind = DebugLog.eLogKind.S;
        ErrorCode result = device.sendWlCommand(device.createAccessStartCommand());
        // A failure is reported as a communicate error event, and the same code is still returned
        // to the caller.
        if (!result.isZero()) {
            DebugLog.logError("[OGSC]", device.logTag, "sendAccessStartCommand", DebugLog.eLogKind.M, "fail send command.");
            device.reportEvent("INNER_EVT_COMMUNICATE_ERROR", result);
        }
        DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
        return result;
    }

    public final int getWaitTime(String commandName, int defaultWaitTime) {
        String match;
        int waitTime;
        DebugLog.eLogKind startKind = DebugLog.eLogKind.S;
        Bundle equipmentDef = this.deviceSettings.getBundle("ogscEquipmentDefinitionInfo");
        if (equipmentDef == null) {
            return defaultWaitTime;
        } else {
            Bundle targetBundle = equipmentDef.containsKey(commandName) ? equipmentDef.getBundle(commandName) : null;
            if (targetBundle == null) {
                return defaultWaitTime;
            }
            String attr = targetBundle.getString("attr");
            if (attr == null) {
                return defaultWaitTime;
            }
            String[] split = attr.split(",");
            int length = split.length;
            boolean isMatch = false;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String elem = split[i];
                // Only the first attr element containing "wait:" followed by a digit is used. If
                // its value fails the number check, the default is returned and later elements are
                // not examined.
                Matcher matcher = Pattern.compile("wait:[0-9]").matcher(elem);
                isMatch = matcher.find();
                DebugLog.eLogKind messageKind = DebugLog.eLogKind.M;
                if (isMatch) {
                    match = elem.replace("wait:", "");
                    if (match.length() != 0) {
                        isMatch = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(match).find();
                        DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
                    } else {
                        isMatch = false;
                    }
                    if (isMatch) {
                        // The value is divided by 1000 with integer division, so "wait:2500" gives
                        // 2 and "wait:999" gives 0.
                        waitTime = Integer.parseInt(match) / 1000;
                        return waitTime;
                    }
                    return defaultWaitTime;
                }
                i++;
            }
            return defaultWaitTime;
        }
    }

    public final Bundle addDeviceInfoWithDictionary(Bundle deviceSettings) {

        if (deviceSettings == null) {
            DebugLog.logError("[OGSC]", this.logTag, "addDeviceInfoWithDictionary", DebugLog.eLogKind.M, "deviceSetting is null.");
            return null;
        }

        Bundle muid = deviceSettings.getBundle("0");
        if (muid == null) {
            muid = new Bundle();
        }

        // Both flags must be set for the "d" entry with data "0" to be added.
        if (this.autoReconnect && this.busy2) {
            Bundle success = new Bundle();
            String key = String.format(Locale.US, "%x", 13);
            success.putString("data", "0");
            success.putInt("exponent", 0);
            success.putInt("unit", 0);
            muid.putBundle(key, success);
        }

        if (this.commandConfig.getBoolean("firmware_update_support")) {
            String firmwareRevision = resultBundle.getString(FirmwareKeys.FIRMWARE_REVISION, null);
            String softwareRevision = resultBundle.getString(FirmwareKeys.SOFTWARE_REVISION, null);

            // Both revisions must be present, or neither entry is added.
            if (firmwareRevision != null && softwareRevision != null) {

                // "%x" turns 29 and 30 into the keys "1d" and "1e".
                String firmwareKey = String.format(Locale.US, "%x", 29);
                Bundle firmwareRevisionBundle = new Bundle();
                firmwareRevisionBundle.putString("data", resultBundle.getString(FirmwareKeys.FIRMWARE_REVISION));
                firmwareRevisionBundle.putInt("exponent", 0);
                firmwareRevisionBundle.putInt("unit", 0);
                muid.putBundle(firmwareKey, firmwareRevisionBundle);

                String softwareKey = String.format(Locale.US, "%x", 30);
                Bundle softwareRevisionBundle = new Bundle();
                softwareRevisionBundle.putString("data", resultBundle.getString(FirmwareKeys.SOFTWARE_REVISION));
                softwareRevisionBundle.putInt("exponent", 0);
                softwareRevisionBundle.putInt("unit", 0);
                muid.putBundle(softwareKey, softwareRevisionBundle);
            }
        }

        // The result is a copy of the input with "0" replaced by the updated bundle. A null input
        // returns null.
        Bundle newDeviceSettings = BundleUtil.copy(deviceSettings);
        newDeviceSettings.putBundle("0", muid);
        return newDeviceSettings;
    }

    public static void updateSettingWithDCI(OGSCWlpDevice device) {
        DebugLog.eLogKind startKind = DebugLog.eLogKind.S;

        // Formats give "1013" for the DCI entry and "1b" for the setting flag entry.
        String key3 = String.format(Locale.US, "%x", 4115);
        String key4 = String.format(Locale.US, "%x", 27);
        // Keys are iterated over a copy because settingBundle entries are replaced inside the
        // loop. Key "0" is never compared.
        Iterator<String> it = new HashSet<>(device.settingBundle.keySet()).iterator();
        while (true) {
            if (it.hasNext()) {
                String key = it.next();
                if (key != null && !key.equals("0")) {
                    Bundle appSettingBundle = device.settingBundle.getBundle(key);
                    if (appSettingBundle != null) {
                        Bundle deviceSettingBundle = device.deviceBundle.getBundle(key);
                        if (deviceSettingBundle != null) {
                            Bundle appFilterBundle = BundleUtil.filter(appSettingBundle, deviceSettingBundle.keySet());
                            Bundle deviceFilterBundle = BundleUtil.filter(deviceSettingBundle, appSettingBundle.keySet());
                            // When the app and device agree on every shared key, those keys are
                            // removed from the app settings, leaving only values the device lacks.
                            if (BundleUtils.isEqual(appFilterBundle, deviceFilterBundle)) {
                                Iterator<String> it2 = new HashSet<>(deviceSettingBundle.keySet()).iterator();
                                while (it2.hasNext()) {
                                    String key2 = it2.next();
                                    appSettingBundle.remove(key2);
                                }
                            } else {
                                Bundle appFlagBundle = appSettingBundle.getBundle(key3);
                                long appDCI = 0;
                                if (appFlagBundle != null) {
                                    appDCI = Long.parseLong(appFlagBundle.getString("data", "0"));
                                }
                                Bundle appSettingFlagBundle = appSettingBundle.getBundle(key4);
                                long appSettingFlag = 0;
                                if (appSettingFlagBundle != null) {
                                    // Any flag data other than "0" adds one to the app DCI.
                                    appSettingFlag = "0".equals(appSettingFlagBundle.getString("data", "0")) ? 0 : 1;
                                }
                                long totalAppDCI = appDCI + appSettingFlag;

                                Bundle deviceFlagBundle = deviceSettingBundle.getBundle(key3);
                                if (deviceFlagBundle != null) {
                                    // The device DCI data must be a decimal string. A missing or
                                    // non-numeric value makes parseLong throw
                                    // NumberFormatException.
                                    long deviceDCI = Long.parseLong(deviceFlagBundle.getString("data"));

                                    // Only in mode 0 is the DCI compared. In any other mode the
                                    // app settings always win once the device reports a DCI.
                                    if (device.dciMode == 0) {
                                        // Make libraryDCI from the value stored by the library
                                        String deviceId = device.deviceId;
                                        String dciKey = "dci" + key;
                                        long storedDCI;
                                        // The shared context is read under the holder's class
                                        // lock. Values are stored per device in preferences
                                        // "OGSC_" + deviceId, under key "dci" + setting key.
                                        synchronized (AppContextHolder.class) {
                                            if (AppContextHolder.context == null) {
                                                storedDCI = 4294967295L;
                                            } else {
                                                String prefName = "OGSC_" + deviceId;
                                                storedDCI = AppContextHolder.context.getSharedPreferences(prefName, 0).getLong(dciKey, 4294967295L);
                                            }
                                        }
                                        // With no stored value, or no context, this is 4294967295
                                        // + 1 = 4294967296. That is above any 32-bit device DCI,
                                        // so the device side cannot win until the library has
                                        // stored a value.
                                        long libraryDCI = storedDCI + 1L;

                                        DebugLog.logInfo("[OGSC]", device.logTag, "updateSettingWithDCI", DebugLog.eLogKind.M, "DCI=(app:", totalAppDCI, " ,lib:", libraryDCI, ", device:", deviceDCI, ")");

                                        // The device side wins only if its DCI is at least both
                                        // the app and library values. The app's keys that the
                                        // device also holds are then dropped, so nothing is
                                        // written for this key. continue moves on to the next key.
                                        if (deviceDCI >= Math.max(totalAppDCI, libraryDCI)) {
                                            DebugLog.logInfo("[OGSC]", device.logTag, "updateSettingWithDCI", DebugLog.eLogKind.M, "win device.");
                                            Iterator<String> it3 = new HashSet<>(deviceSettingBundle.keySet()).iterator();
                                            while (it3.hasNext()) {
                                                appSettingBundle.remove(it3.next());
                                            }
                                            continue;
                                        }
                                    }

                                    Bundle dciBundle = BundleUtil.copy(appSettingBundle);
                                    Bundle deviceDciBundle = BundleUtil.copy(deviceFlagBundle);
                                    // The app wins and the write carries the device DCI plus one,
                                    // capped at 0xFFFFFFFF. For example 7 becomes "8", while
                                    // 4294967295 stays "4294967295".
                                    deviceDciBundle.putString("data", String.format(Locale.US, "%d", Long.valueOf(Math.min(deviceDCI + 1,
                                            0xFFFFFFFFL))));
                                    dciBundle.putBundle(key3, deviceDciBundle);
                                    device.settingBundle.putBundle(key, dciBundle);
                                    DebugLog.logInfo("[OGSC]", device.logTag, "updateSettingWithDCI", DebugLog.eLogKind.M, "win app(lib).");
                                } else {
                                    DebugLog.logInfo("[OGSC]", device.logTag, "updateSettingWithDCI", DebugLog.eLogKind.M,
                                            "win app(lib), because DCI is not supported.");
                                }
                            }
                        }
                    }
                }
            } else {
                DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
                return;
            }
        }
    }

    public final int getBlockSize(int blockKey) {
        DebugLog.eLogKind startKind = DebugLog.eLogKind.S;
        DebugLog.eLogKind startEndKind = DebugLog.eLogKind.SE;
        // An unset block size reads as 0, since Bundle.getInt defaults to 0.
        int result = this.extras.getInt(String.format(Locale.US, "index_setting_info_block_%d_size", blockKey));
        DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
        return result;
    }

}
