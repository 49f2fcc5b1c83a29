package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.BluetoothHelper;
import com.torvolio.ecg.pdf.buildconfig.ArgumentChecker;
import com.torvolio.ecg.pdf.buildconfig.DeviceContext;
import com.torvolio.ecg.pdf.buildconfig.FirmwareEntry;
import com.torvolio.ecg.pdf.buildconfig.FirmwareKeys;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ProfileCallback;
import com.torvolio.ecg.pdf.buildconfig.ResponseCallback;
import com.torvolio.ecg.pdf.buildconfig.TimedEventHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Device handler whose callbacks share the mutable fields below, so each handler reads state left
 * by earlier ones (checkMask, settingBundle, blockIndexes, timeSetting).
 */
public final class OGSCWlpDevice implements OgscDevice {
    public WlpMeasurement pendingCallback = null;
    public BluetoothHelper guard = new BluetoothHelper();
    public Bundle deviceSettings = createSettingsBundle();
    public Bundle commandConfig = createConfigBundle();
    public byte[] pendingData = null;
    public byte[] sendBuffer = null;
    public Bundle deviceBundle = null;
    public byte[] checkMask = null;
    public Bundle settingBundle = null;
    public OCLTimeSetting timeSetting = null;
    public Calendar calendar = null;
    public long startNanos = 0;
    public ArrayList<Integer> blockIndexes = new ArrayList<>();
    public ArrayList<Integer> pendingIds = null;
    public Bundle pendingBundle = null;
    public int currentIndex2 = -1;
    public Integer sequenceNumber = 0;
    public boolean ready = false;
    public ArrayList<FirmwareEntry> firmwareList = null;
    public ArrayList<OhqSysCommand> commands = new ArrayList<>();
    public int sequenceNumber2 = 0;
    public ResponseCallback commandCallback = null;
    public OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = null;
    public OGSCEquipmentParameterSet1 equipmentParameterSet = OGSCEquipmentParameterSet1.PATTERN_0;
    public int[] blockSizes = null;
    public final DeviceContext transport;
    public final String logTag;
    public final SharedPreferences preferences;
    public final MemoryMapAnalyzer memoryMapAnalyzer;
    public final ProfileCallback deviceSettingHandler = new ProfileCallback() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            // Values must be, in order, the block index list, the setting bundle, the time setting
            // and the callback; otherwise nothing is stored.
            if (!ArgumentChecker.checkTypes(new Class[]{ArrayList.class, Bundle.class, OCLTimeSetting.class,
                    OGSCOnSetDeviceSettingCallback.class}, a_values)) {
                return;
            }

            OGSCWlpDevice.this.blockIndexes = (ArrayList) a_values[0];
            OGSCWlpDevice.this.settingBundle = (Bundle) a_values[1];
            OGSCWlpDevice.this.timeSetting = (OCLTimeSetting) a_values[2];
            OGSCWlpDevice.this.setDeviceSettingCallback = (OGSCOnSetDeviceSettingCallback) a_values[3];

            // Pending ids, when set, take precedence over the indexes passed in.
            if (null != OGSCWlpDevice.this.pendingIds) {
                OGSCWlpDevice.this.blockIndexes = OGSCWlpDevice.this.pendingIds;
            }
        }
    };

    public final ProfileCallback updateDeviceSettingHandler = new ProfileCallback() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            // sendBuffer must be non-empty because it is the fallback source for the write index
            // below.
            if (null == OGSCWlpDevice.this.deviceBundle || OGSCWlpDevice.this.deviceBundle.isEmpty()
                    || null == OGSCWlpDevice.this.sendBuffer || 0 == OGSCWlpDevice.this.sendBuffer.length) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "readIndex is null.");
                return;
            }

            // Created here so the per-block writes below always have a bundle to store into.
            if (null == OGSCWlpDevice.this.settingBundle) {
                OGSCWlpDevice.this.settingBundle = new Bundle();
            }

            OGSCWlpDevice.updateSettingWithDCI(OGSCWlpDevice.this);

            if (null != OGSCWlpDevice.this.timeSetting) {
                OGSCWlpDevice.this.guard.getClass();
                Bundle commandConfig = OGSCWlpDevice.this.commandConfig;
                boolean definedExplicitly = commandConfig.getBoolean("adjust_updateTime_support");
                Bundle timestampBundle;
                if (definedExplicitly) {
                    Calendar baseTime = OGSCWlpDevice.this.timeSetting.getSetTime();
                    int adjustMillis = 1000;
                    if (null != OGSCWlpDevice.this.preferences) {
                        int totalAdjust = 0;
                        final int maxCount = 5;
                        int counter = 0;

                        // Average the stored time setting differences, stopping at the first missing entry
                        while (counter < maxCount) {
                            String key = String.format(Locale.US, "time_setting_diff_%d", counter);
                            long storedValue = OGSCWlpDevice.this.preferences.getLong(key, -1L);
                            if (0 > storedValue) {
                                break;
                            }
                            totalAdjust += (int) storedValue;
                            ++counter;
                        }

                        // A total of zero, or no stored entries, keeps the 1000 ms default; any
                        // average is capped at 5000 ms.
                        if (0 < totalAdjust && 0 < counter) {
                            adjustMillis = totalAdjust / counter;
                            if (5000 < adjustMillis) {
                                adjustMillis = 5000;
                            }
                        }
                    }

                    String timeText;
                    if (null == baseTime) {
                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "getTimeStringWithDateOffsetMsec", DebugLog.eLogKind.M, "date error");
                        timeText = null;
                    } else {
                        Calendar adjusted = (Calendar) baseTime.clone();
                        // Calendar field 14 is MILLISECOND and 13 is SECOND, so the sent time is
                        // the set time plus the averaged delay plus one second; with a 2000 ms
                        // average it runs 3 s ahead.
                        adjusted.add(14, adjustMillis);
                        adjusted.add(13, 1);
                        // Fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH,
                        // HOUR_OF_DAY, MINUTE and SECOND; MONTH is zero-based, hence the +1. The
                        // result is 14 digits: four for the year, then two each for month, day,
                        // hour, minute and second.
                        timeText = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                                adjusted.get(1),
                                adjusted.get(2) + 1,
                                adjusted.get(5),
                                adjusted.get(11),
                                adjusted.get(12),
                                adjusted.get(13));
                        // Only the offset branch records the adjusted time; the other branch
                        // leaves calendar unchanged.
                        OGSCWlpDevice.this.calendar = adjusted;
                    }

                    // When the set time is missing the bundle still goes ahead, with null as its
                    // data.
                    timestampBundle = new Bundle();
                    timestampBundle.putString("data", timeText);
                    timestampBundle.putInt("exponent", 0);
                    timestampBundle.putInt("unit", 0);
                } else {
                    Calendar baseTime = OGSCWlpDevice.this.timeSetting.getSetTime();
                    String formatted;
                    if (null == baseTime) {
                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "getTimeStringWithDate", DebugLog.eLogKind.M, "date error");
                        formatted = null;
                    } else {
                        Calendar adjusted = (Calendar) baseTime.clone();
                        adjusted.add(13, 1);
                        formatted = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                                adjusted.get(1),
                                adjusted.get(2) + 1,
                                adjusted.get(5),
                                adjusted.get(11),
                                adjusted.get(12),
                                adjusted.get(13));
                    }

                    timestampBundle = new Bundle();
                    timestampBundle.putString("data", formatted);
                    timestampBundle.putInt("exponent", 0);
                    timestampBundle.putInt("unit", 0);
                }

                Bundle settingInfo = null;
                Bundle equipmentSegment = OGSCWlpDevice.this.deviceBundle.containsKey("0")
                        ? OGSCWlpDevice.this.deviceBundle.getBundle("0") : null;
                if (null == equipmentSegment) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "getNowDateFromEquipmentSettingInfo", DebugLog.eLogKind.M, "settingInfo error");
                } else {
                    String settingKey = Integer.toHexString(0x1001);
                    if (equipmentSegment.containsKey(settingKey)) {
                        settingInfo = equipmentSegment.getBundle(settingKey);
                    }
                }

                Bundle permissionBundle = OGSCWlpDevice.this.deviceBundle.getBundle("0");
                int dstControlFlag = 0;
                if (null != permissionBundle) {
                    Bundle authBundle = permissionBundle.getBundle("f");
                    if (null != authBundle) {
                        dstControlFlag = OGSCWlpDevice.this.readIntSetting(authBundle, "data", 0);
                    }
                }

                int result;
                // A flag of 1 skips the analyzer check and always writes the time; otherwise
                // result 0 writes it, 1 marks the time as not set, and any other value marks it
                // set without writing.
                if (1 == dstControlFlag) {
                    result = 0;
                } else {
                    // Elapsed time since startNanos, floored at zero and truncated to whole
                    // seconds; 2,500,000,000 ns gives 2.
                    long elapsed = System.nanoTime() - OGSCWlpDevice.this.startNanos;
                    long elapsedSeconds = 0 < elapsed ? elapsed / 1000000000L : 0L;
                    result = OGSCWlpDevice.this.memoryMapAnalyzer.canUpdateDate(timestampBundle, settingInfo, elapsedSeconds);
                }

                if (0 != result) {
                    if (1 == result) {
                        OGSCWlpDevice.this.timeSetting.setIsSetting(false);
                    } else {
                        OGSCWlpDevice.this.timeSetting.setIsSetting(true);
                    }
                } else {
                    // toHexString yields lowercase digits, so this key is "100e", not "100E".
                    String dateKey = Integer.toHexString(0x100E);
                    if (null != OGSCWlpDevice.this.settingBundle) {
                        Bundle segmentBundle = OGSCWlpDevice.this.settingBundle.getBundle("0");
                        // Bundle.clone is shallow: the segment's top-level map is copied, then put
                        // back under "0" with the date entry added.
                        Bundle segmentClone = null != segmentBundle ? (Bundle) segmentBundle.clone() : new Bundle();
                        segmentClone.putBundle(dateKey, timestampBundle);
                        OGSCWlpDevice.this.settingBundle.putBundle("0", segmentClone);
                    }
                    OGSCWlpDevice.this.timeSetting.setIsSetting(true);
                }
            }

            OGSCWlpDevice.this.guard.getClass();
            ArrayList<Integer> targetIndexes = new ArrayList<>();
            // With no explicit indexes, blocks are scanned from 1 (block 0 is never included) and
            // the scan stops at the first block with no items, so any block after a gap is
            // skipped.
            if (null == OGSCWlpDevice.this.blockIndexes) {
                // Collect every block index from 1 upward that still has setting items
                for (Integer blockIndex = 1; 0 != OGSCWlpDevice.this.memoryMapAnalyzer.getBlockItems(blockIndex.intValue()).size();
                        blockIndex = blockIndex.intValue() + 1) {
                    targetIndexes.add(blockIndex);
                }
            } else {
                targetIndexes = OGSCWlpDevice.this.blockIndexes;
            }

            // Formats 36 as four lowercase hex digits, giving the key "0024".
            String flagKey = String.format(Locale.US, "%04x", 36);
            for (Integer blockIndex : targetIndexes) {
                String blockKey = blockIndex.toString();
                Bundle blockBundle = OGSCWlpDevice.this.settingBundle.getBundle(blockKey);
                if (null == blockBundle) {
                    blockBundle = new Bundle();
                }
                // Every target block gets this entry set to "1", whether or not the block had
                // settings before.
                Bundle flagBundle = new Bundle();
                flagBundle.putString("data", "1");
                flagBundle.putInt("exponent", 0);
                flagBundle.putInt("unit", 0);
                blockBundle.putBundle(flagKey, flagBundle);
                OGSCWlpDevice.this.settingBundle.putBundle(blockKey, blockBundle);
            }

            // A copy is written into, so checkMask only changes after both the index write and the
            // checksum succeed; a failure leaves the previous mask in place.
            byte[] indexMask = (null != OGSCWlpDevice.this.checkMask) && (0 != OGSCWlpDevice.this.checkMask.length)
                    ? (byte[]) OGSCWlpDevice.this.checkMask.clone()
                    : (byte[]) OGSCWlpDevice.this.sendBuffer.clone();

            Bundle encoded = OGSCWlpDevice.encodeSettings(OGSCWlpDevice.this, OGSCWlpDevice.this.settingBundle);
            ErrorCode writeError = OGSCWlpDevice.this.memoryMapAnalyzer.setSettingInfoWriteIndex(indexMask, encoded);
            if (!writeError.isZero()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail set writeIndex.", " errorCode:", writeError);
                OGSCWlpDevice.this.sendInnerEvent("INNER_EVT_COMMUNICATE_ERROR", writeError);
            } else {
                ErrorCode checksumError = OGSCWlpDevice.this.memoryMapAnalyzer.writeIndexChecksum(indexMask);
                if (!checksumError.isZero()) {
                    DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "updateDeviceSetting", DebugLog.eLogKind.M, "fail set checkSum.", " errorCode:", checksumError);
                    OGSCWlpDevice.this.sendInnerEvent("INNER_EVT_COMMUNICATE_ERROR", checksumError);
                } else {
                    OGSCWlpDevice.this.checkMask = indexMask;
                }
            }
        }
    };

    public final TimedEventHandler checksumHandler = new TimedEventHandler() {
        @Override
        public final void handle(final TimedEventHandler.TimerHandle a_Handle, final Object a_Sender, final Object... a_values) {
            // Sends whatever checkMask holds when the timer fires, which is the last mask that
            // passed the write and checksum steps.
            OGSCWlpDevice.sendSettingData(OGSCWlpDevice.this, OGSCWlpDevice.this.checkMask);
        }
    };

    public final ProfileCallback readSettingHandler = new ProfileCallback() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            // Replaces the whole setting bundle with the one parsed from the current mask.
            OGSCWlpDevice.this.settingBundle = OGSCWlpDevice.this.memoryMapAnalyzer.parseSettingInfo(OGSCWlpDevice.this.checkMask);
        }
    };

    public final ProfileCallback firmwareUpdateHandler = new ProfileCallback() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            final ArrayList<String> channels = new ArrayList<>();

            Bundle config = OGSCWlpDevice.this.commandConfig;

            // Without firmware support the check is still requested, with an empty channel list.
            if (config.getBoolean("firmware_update_support")) {
                channels.add(FirmwareKeys.FIRMWARE_KEY_PRIMARY);
                channels.add(FirmwareKeys.FIRMWARE_KEY_SECONDARY);
            }

            OGSCWlpDevice.this.transport.getFirmwareManager().requestFirmwareUpdateCheck(OGSCWlpDevice.this.deviceDetailsListener, channels);
        }
    };

    public final ProfileCallback firmwareInfoHandler = new ProfileCallback() {
        @Override
        public final void handle(final Object a_Sender, final Object... a_values) {
            // Only stores the entry list and its callback; nothing is sent here.
            if (!ArgumentChecker.checkTypes(new Class<?>[]{ArrayList.class, ResponseCallback.class},
                    a_values)) {
                return;
            }
            OGSCWlpDevice.this.firmwareList = (ArrayList<FirmwareEntry>) a_values[0];
            OGSCWlpDevice.this.commandCallback = (ResponseCallback) a_values[1];
        }
    };

    public final TimedEventHandler accessStartHandler = new TimedEventHandler() {
        @Override
        public final void handle(final TimedEventHandler.TimerHandle a_Handle, final Object a_Sender, final Object... a_values) {
            // Wait time defaults to 10 when the config has no value; Bundle.getInt returns 0 for a
            // missing retry count.
            int timeoutSeconds = OGSCWlpDevice.this.getWaitTime("func_ACCESS_START_BLE_VALUE_command", 10);
            Bundle config = OGSCWlpDevice.this.commandConfig;
            int retryCount = config.getInt("ogscWlCommandSendRetryCount");
            OhqSysCommand startCommand = new OhqSysCommand(timeoutSeconds, retryCount);
            startCommand.setCommandData(OhqSysCommand.createResetCommand());

            ErrorCode error = OGSCWlpDevice.sendSysCommand(OGSCWlpDevice.this, startCommand);
            if (!error.isZero()) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "sendAccessStartBleValue", DebugLog.eLogKind.M, "fail send command.");
                OGSCWlpDevice.this.sendInnerEvent("INNER_EVT_COMMUNICATE_ERROR", error);
                return;
            }

            // Access is marked started only after the reset command was sent without error.
            OGSCWlpDevice.setAccessStarted(OGSCWlpDevice.this, true);
        }
    };

}
