package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import com.torvolio.ecg.pdf.buildconfig.EquipmentParamSet2;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.StateMachine;
import com.torvolio.ecg.pdf.buildconfig.TimedEventHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Device-side state for one connection, shared by the event handlers below, which read and replace
 * these fields rather than passing values to one another.
 */
public final class OGSCWlpDevice implements OgscDevice {
    /**
     * LOG_TAG
     **/
    public final String logTag;
    /**
     * transport
     */
    public final ScanDevice transport;
    /**
     * memoryMapAnalyzer
     */
    public final MemoryMapAnalyzer memoryMapAnalyzer;

    public Bundle deviceSettings = initDeviceSettings();

    public Bundle commandConfig = initCommandConfig();

    public final Object lock = new Object();

    public Bundle extras = new Bundle();

    public final ArrayList<OhqSysCommand> commandQueue = new ArrayList<>();

    public boolean busy2 = false;

    public byte[] sendBuffer = null;

    public Bundle deviceBundle = null;

    public Bundle settingBundle = null;

    public OCLTimeSetting timeSetting = null;

    public Calendar calendar = null;

    public SendCommand currentCommand = null;

    public final Bundle resultBundle = new Bundle();

    public ArrayList<Integer> blockIndexes = new ArrayList<>();

    public Bundle pendingBundle = null;

    public Calendar endTime = null;

    public int currentIndex = -1;

    public WlpMeasurement pendingCallback = null;

    public ArrayList<OGSCResume> resumeList = new ArrayList<>();

    public ArrayList<OhqSysCommand> pendingCommands = new ArrayList<>();

    public int sequenceNumber2 = 0;

    public OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;

    public EquipmentParamSet2 callback;

    public DeviceRequestHandler taskCallback = null;

    public String extraInfo = "";

    /**
     * Takes the block list and the result callback. Arguments of any other count or type are
     * dropped silently and the previous values stay.
     */
    public final EventHandler deviceSettingSetup = new EventHandler() {
        @Override
        public final void onEvent(Object sender, Object... args) {
            Class[] inputTypes = new Class[]{
                    ArrayList.class,
                    OGSCOnGetDeviceSettingCallback.class
            };

            if (!StateMachine.checkArgTypes(inputTypes, args)) {
                return;
            }

            // Unchecked cast: the list elements are taken to be Integer block numbers.
            OGSCWlpDevice.this.blockIndexes = (ArrayList<Integer>) args[0];
            OGSCWlpDevice.this.deviceSettingCallback = (OGSCOnGetDeviceSettingCallback) args[1];
        }
    };

    /**
     * Must run before the first read. storeReadIndexHandler appends to sendBuffer, so a leftover
     * buffer would be prefixed to the new index data.
     */
    public final EventHandler resetBuffers = new EventHandler() {
        @Override
        public final void onEvent(Object sender, Object... args) {
            OGSCWlpDevice.this.sendBuffer = new byte[0];
            OGSCWlpDevice.this.deviceBundle = new Bundle();
        }
    };

    /**
     * Reads the index setting area as a series of memory reads. Each response arrives later
     * through storeReadIndexHandler, in send order.
     */
    public final TimedEventHandler readIndexHandler = new TimedEventHandler() {
        @Override
        public final void onEvent(TimedEventHandler.TimerHandle timerHandle, Object sender, Object... args) {
            String methodTag = "readReadIndex";
            // Largest number of bytes one read may return.
            int bufferLimit = OGSCWlpDevice.this.getDataLimit(true, OGSCWlpDevice.this.extras);
            int wordSizeInBytes = OGSCWlpDevice.this.extras.getInt("word_size_in_bytes");
            // The word size is the divisor in the address step below, so zero or a negative value
            // must stop the read before any command is sent.
            if (wordSizeInBytes <= 0) {
                DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, methodTag, DebugLog.eLogKind.M, "wordSizeInBytes is illegal.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR", new Object[]{ResultFactory.error(13, "WordSizeInBytesError OGSCWlpDevice.readReadIndex")});
                return;
            }
            int indexNumOfBlocks = OGSCWlpDevice.this.extras.getInt("index_setting_info_num_of_blocks");
            // This is a word address, since the offset added to it counts words, not bytes.
            int readAddress = OGSCWlpDevice.this.extras.getInt("index_setting_read_address");
            // The first group starts with the pointer area, so those bytes lead the buffer and the
            // block offsets follow them.
            int indexPointerSize = OGSCWlpDevice.this.extras.getInt("index_setting_pointer_unsend_size");
            // Blocks are numbered from 1.
            int blockNo = 1;

            int iByte = 0;
            int iSize;
            // Cancellation is checked only between groups. A group already being split into reads
            // is sent in full.
            while (!timerHandle.isCancelled() && blockNo <= indexNumOfBlocks) {
                // Pack as many consecutive blocks as fit, with the pending bytes, into one read of
                // at most bufferLimit bytes.
                if (OGSCWlpDevice.this.getBlockSize(blockNo) + indexPointerSize <= bufferLimit) {
                    do {
                        if (OGSCWlpDevice.this.getBlockSize(blockNo) + indexPointerSize > bufferLimit) {
                            break;
                        }

                        indexPointerSize += OGSCWlpDevice.this.getBlockSize(blockNo);
                    } while (indexNumOfBlocks >= ++blockNo);
                } else if (indexPointerSize == 0) {
                    indexPointerSize = OGSCWlpDevice.this.getBlockSize(blockNo);
                    ++blockNo;
                }

                // Splits the group into reads of at most bufferLimit bytes. With a limit of 100
                // and 250 pending bytes, that is 100, 100 and 50.
                for (iSize = 0 ; indexPointerSize > 0; indexPointerSize -= iSize) {
                    iSize = Math.min(indexPointerSize, bufferLimit);
                    int address = readAddress + iByte;
                    SendCommand cmd;
                    // The address must fit in 20 bits (0 to 0xFFFFF) and the size in one byte (0
                    // to 255). Outside these ranges no command is built and cmd stays null.
                    if (address >= 0 && iSize >= 0 && 1048575 >= address && 255 >= iSize) {
                        // 3-byte big-endian address
                        byte[] addressBytes = new byte[3];
                        for (int i = 0; i < 3; i++) {
                            // Most significant byte first. For example, 0x012345 gives 0x01, 0x23,
                            // 0x45.
                            addressBytes[i] = (byte) (address >> (2 - i) * 8 & 0xff);
                        }
                        int commandId = OGSCWlpDevice.this.getCommandId("func_READMEMORYAREA_command", 5);
                        cmd = new SendCommand(commandId, OGSCWlpDevice.this.commandConfig.getInt("ogscWlCommandSendRetryCount"));
                        cmd.setPacketData(SendCommand.buildPacket(addressBytes, null, (byte) (iSize & 0xff), true));
                    } else {
                        cmd = null;
                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, "createSingleAccessReadCommand", DebugLog.eLogKind.M,
                                "illegal argument.", " address:", address, " ,size:", iSize);
                    }
                    ErrorCode result = OGSCWlpDevice.this.sendWlCommand(cmd);
                    if (!result.isZero()) {
                        DebugLog.logError("[OGSC]", OGSCWlpDevice.this.logTag, methodTag, DebugLog.eLogKind.M, "fail send command.");
                        OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR", new Object[]{result});
                        return;
                    }

                    // The address advances in words. With a word size of 2, a 64-byte read moves
                    // it on by 32. The division truncates when the size is not a whole number of
                    // words.
                    iByte += iSize / wordSizeInBytes;
                }

                // Later groups hold block bytes only. The pointer area is read once.
                indexPointerSize = 0;
            }
        }
    };

    /**
     * Appends each read response to sendBuffer. The buffer must already exist, which resetBuffers
     * ensures.
     */
    public final EventHandler storeReadIndexHandler = new EventHandler() {
        @Override
        public final void onEvent(Object sender, Object... args) {
            String methodTag = "storeReadIndex";

            Class[] inputTypes = new Class[]{
                    ErrorCode.class,
                    SendCommand.class
            };

            if (!StateMachine.checkArgTypes(inputTypes, args)) {
                return;
            }

            SendCommand command = (SendCommand) args[1];
            byte[] data = command.getResponseData();
            if (data == null) {
                DebugLog.logError("[OGSC]",
                        OGSCWlpDevice.this.logTag,
                        methodTag, DebugLog.eLogKind.M,
                        "response data is null.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR",
                        new Object[]{ResultFactory.error(1, "GetDataFromResCommandPacketDataFailed OGSCWlpDevice.storeReadIndex:callback")});
                return;
            }

            // Responses are joined in arrival order, so the buffer layout matches the order in
            // which the reads were sent.
            byte[] indexData = OGSCWlpDevice.this.sendBuffer;
            byte[] dataBuffer = new byte[indexData.length + data.length];

            try {
                System.arraycopy(indexData, 0, dataBuffer, 0, indexData.length);
                System.arraycopy(data, 0, dataBuffer, indexData.length, data.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                DebugLog.logError("[OGSC]",
                        OGSCWlpDevice.this.logTag,
                        methodTag,
                        DebugLog.eLogKind.M,
                        "fail join command.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR",
                        new Object[]{ResultFactory.error(13, "FailedToCopyReadIndex OGSCWlpDevice.storeReadIndex:callback")});
                return;
            }

            OGSCWlpDevice.this.sendBuffer = dataBuffer;
        }
    };

    /**
     * Converts and validates the collected index, then parses the setting info from it. Any result
     * other than success or an SBCC error (17) aborts with a communicate error.
     */
    public final EventHandler parseReadIndexHandler = new EventHandler() {
        @Override
        public final void onEvent(Object sender, Object... args) {
            String methodTag = "parseReadIndex";
            // The converted data replaces the raw buffer. A null result means the conversion
            // failed.
            OGSCWlpDevice.this.sendBuffer = OGSCWlpDevice.this.convertIndexData(OGSCWlpDevice.this.sendBuffer);
            byte[] indexData = OGSCWlpDevice.this.sendBuffer;
            if (indexData == null) {
                DebugLog.logError("[OGSC]",
                        OGSCWlpDevice.this.logTag,
                        methodTag,
                        DebugLog.eLogKind.M,
                        "reverse data error.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR",
                        new Object[]{ResultFactory.error(1, "ConvertIndexDataFailed OGSCWlpDevice.parseReadIndex:callback")});
                return;
            }

            // Validates the read index against the memory map
            MemoryMapAnalyzer analyzer = OGSCWlpDevice.this.memoryMapAnalyzer;
            ErrorCode success = ResultFactory.of(0);
            Bundle memoryMap = analyzer.getMemoryMap();
            ErrorCode result;
            check:
            {
                if (memoryMap == null) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "memory map is null.");
                    result = ResultFactory.error(12, "MemoryMapIsNULL OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                int numOfBlocks = analyzer.getIntValue(memoryMap, "index_setting_info_num_of_blocks", -1);
                if (numOfBlocks < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "block num error.");
                    result = ResultFactory.error(12, "ByteSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                int unsendSize = analyzer.getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
                if (unsendSize < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "pointer unsent size error.");
                    result = ResultFactory.error(12, "UnsendSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                // A missing word size defaults to 2 bytes.
                int wordSize = analyzer.getIntValue(memoryMap, "word_size_in_bytes", 2);
                long lastBlock = numOfBlocks;
                int lastBlockSize = analyzer.getIntValue(memoryMap,
                        String.format(Locale.US, "index_setting_info_block_%d_size", lastBlock), -1);
                if (lastBlockSize < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "block size error.");
                    result = ResultFactory.error(12, "WordSizeInByteSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                int lastBlockOffset = analyzer.getIntValue(memoryMap,
                        String.format(Locale.US, "index_setting_info_block_%d_address_offset", lastBlock), -1);
                if (lastBlockOffset < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "address offset error.");
                    result = ResultFactory.error(12, "AddressOffsetSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                // The buffer must be exactly the pointer area followed by the blocks. The last
                // block's offset is in words. With word size 2, offset 40, size 16 and pointer
                // area 8, the total is 2*40 + 16 + 8 = 104 bytes. This check also guarantees the
                // pointer-area copy further down stays in bounds.
                if (lastBlockOffset * wordSize + lastBlockSize + unsendSize != indexData.length) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "read index size error: indexSize", " != ", indexData.length);
                    result = ResultFactory.error(9, "ReadIndexSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }
                int pointerSize = analyzer.getIntValue(memoryMap, "index_setting_pointer_unsend_size", -1);
                if (pointerSize < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex", DebugLog.eLogKind.M,
                            "unsentSize error.");
                    result = ResultFactory.error(12, "UnsendSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                    break check;
                }

                // Checksum slices are taken from indexCopy. The separate parityData clone goes to
                // checkParity, so the checksum input stays apart from that array.
                byte[] indexCopy = new byte[indexData.length];
                System.arraycopy(indexData, 0, indexCopy, 0, indexData.length);
                ArrayList<Integer> ignoreCheckSumBlocks = analyzer.deviceConfig.getIntegerArrayList("ignoreCheckSumBlocks");
                byte[] parityData = indexData.clone();

                // Parity of the data pointers
                Bundle dataPointerMap = analyzer.getMemoryMap();
                // In the parity passes, a missing map, layout or offset is only logged. It never
                // changes the result.
                if (dataPointerMap == null) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                            "checkParityInReadIndexDataPointer", DebugLog.eLogKind.M, "memoryMap error.");
                } else {
                    int count = analyzer.countIndexedKeys("index_%d_data_pointer_byte_offset_in_read");
                    for (int index = 1; index <= count; index++) {
                        long indexNo = index;
                        String layoutKey = String.format(Locale.US, "index_%d_data_pointer_bit_layout", indexNo);
                        String layout = dataPointerMap.getString(layoutKey);
                        if (layout == null) {
                            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                    "checkParityInReadIndexDataPointer", DebugLog.eLogKind.M,
                                    "data pointer bit layout error: ", layoutKey);
                        } else {
                            String offsetKey = String.format(Locale.US,
                                    "index_%d_data_pointer_byte_offset_in_read", indexNo);
                            int offset = analyzer.getIntValue(dataPointerMap, offsetKey, -1);
                            if (offset < 0) {
                                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                        "checkParityInReadIndexDataPointer",
                                        DebugLog.eLogKind.M, "address error: ", offsetKey);
                            } else {
                                analyzer.checkParity(layout, offset, parityData);
                            }
                        }
                    }
                }

                // Parity of the unsent pointers
                Bundle unsentPointerMap = analyzer.getMemoryMap();
                if (unsentPointerMap == null) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                            "checkParityInReadIndexUnsentPointer", DebugLog.eLogKind.M,
                            "memoryMap error.");
                } else {
                    int count = analyzer.countIndexedKeys("index_%d_num_of_unsend_byte_offset_in_read");
                    for (int index = 1; index <= count; index++) {
                        long indexNo = index;
                        String layoutKey = String.format(Locale.US, "index_%d_num_of_unsend_bit_layout", indexNo);
                        String layout = unsentPointerMap.getString(layoutKey);
                        if (layout == null) {
                            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                    "checkParityInReadIndexUnsentPointer", DebugLog.eLogKind.M,
                                    "data pointer bit layout error: ", layoutKey);
                        } else {
                            String offsetKey = String.format(Locale.US,
                                    "index_%d_num_of_unsend_byte_offset_in_read", indexNo);
                            int offset = analyzer.getIntValue(unsentPointerMap, offsetKey, -1);
                            if (offset < 0) {
                                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                        "checkParityInReadIndexUnsentPointer",
                                        DebugLog.eLogKind.M, "address error: ", offsetKey);
                            } else {
                                analyzer.checkParity(layout, offset, parityData);
                            }
                        }
                    }
                }

                // With parity mode on, the leading pointer-area bytes are stored as hex in the
                // analyzer.
                if (analyzer.checkParityMode > 0) {
                    Bundle pointerMap = analyzer.getMemoryMap();
                    if (pointerMap == null) {
                        DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkParityInReadIndex",
                                DebugLog.eLogKind.M, "memoryMap error.");
                    } else {
                        int blockSize = analyzer.getIntValue(pointerMap, "index_setting_pointer_unsend_size", -1);
                        if (blockSize == -1) {
                            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                    "checkParityInReadIndex", DebugLog.eLogKind.M,
                                    "read index block size error.");
                        } else {
                            byte[] pointerData = new byte[blockSize];
                            System.arraycopy(parityData, 0, pointerData, 0, blockSize);
                            analyzer.unsentPointerData = DataConvert.bytesToHex(pointerData);
                        }
                    }
                }

                boolean sbccError = false;
                for (int block = 1; block < numOfBlocks; block++) {
                    long blockNo = block;
                    int addressOffset = analyzer.getIntValue(memoryMap,
                            String.format(Locale.US, "index_setting_info_block_%d_address_offset", blockNo), -1);
                    if (addressOffset < 0) {
                        DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex",
                                DebugLog.eLogKind.M, "addressOffset error.");
                        result = ResultFactory.error(12,
                                "AddressOffSetErrorForCheckSum OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                        break check;
                    }
                    // Block offsets are in words and counted from the end of the pointer area.
                    // Offset 10 with word size 2 and an 8-byte pointer area starts at byte 28.
                    int start = addressOffset * wordSize + pointerSize;
                    int blockSize = analyzer.getIntValue(memoryMap,
                            String.format(Locale.US, "index_setting_info_block_%d_size", blockNo), -1);
                    if (blockSize < 0) {
                        DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "checkSettingReadIndex",
                                DebugLog.eLogKind.M, "size error.");
                        result = ResultFactory.error(12,
                                "IndexSettiingInfoBloackSizeError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                        break check;
                    }
                    byte[] blockData = new byte[blockSize];
                    System.arraycopy(indexCopy, start, blockData, 0, blockSize);
                    boolean ignoreCheckSum = ignoreCheckSumBlocks != null && ignoreCheckSumBlocks.contains(block);
                    // An ignored block is skipped only while it is still blank (0xFFFF)
                    if (!ignoreCheckSum || (blockData[0] & 0xff) != 255 || (blockData[1] & 0xff) != 255) {
                        // A checksum failure ends validation at once with code 10. An SBCC failure
                        // is only recorded, so the remaining blocks are still checksummed first.
                        if (!analyzer.verifyCheckSum(blockData, 1, 0)) {
                            DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer",
                                    "checkSettingReadIndex", DebugLog.eLogKind.M, "check sum error.");
                            result = ResultFactory.error(10,
                                    "CheckSumError OGSCMemoryMapAnalyzer.checkSettingReadIndex");
                            break check;
                        }
                        if (!analyzer.verifySbcc(blockData, 1)) {
                            sbccError = true;
                        }
                    }
                }
                // The SBCC error is reported only after every block has passed its checksum.
                result = sbccError
                        ? ResultFactory.error(17, "CheckSBCCError OGSCMemoryMapAnalyzer.checkSettingReadIndex")
                        : success;
            }

            // On a checksum error the raw buffer is dumped before the error is sent on.
            if (result.getCode() == 10L) {
                OGSCWlpDevice.this.dumpIndex(OGSCWlpDevice.this.sendBuffer, "R");
            }

            // An SBCC mismatch does not abort. busy2 is set and the index is still parsed.
            if (result.getCode() == 17L) {
                OGSCWlpDevice.this.busy2 = true;
            } else if (!result.isZero()) {
                DebugLog.logError("[OGSC]",
                        OGSCWlpDevice.this.logTag,
                        methodTag,
                        DebugLog.eLogKind.M,
                        "check readIndex error.");
                OGSCWlpDevice.this.notifyEvent("INNER_EVT_COMMUNICATE_ERROR",
                        new Object[]{result});
                return;
            }

            // Parsing uses the converted buffer, not the raw responses.
            Bundle settingBundle = OGSCWlpDevice.this.memoryMapAnalyzer.parseSettingInfo(OGSCWlpDevice.this.sendBuffer);
            OGSCWlpDevice.this.deviceBundle = OGSCWlpDevice.this.addDeviceInfoWithDictionary(settingBundle);

            // extraInfo holds the pointer-area bytes as hex, one byteToHex string per byte.
            int bufferSize = OGSCWlpDevice.this.extras.getInt("index_setting_pointer_unsend_size");
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < bufferSize; ++i) {
                builder.append(DataConvert.byteToHex(OGSCWlpDevice.this.sendBuffer[i]));
            }

            OGSCWlpDevice.this.extraInfo = builder.toString();
        }
    };

}
