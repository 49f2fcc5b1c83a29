/*
 * Plans and tracks reads of measurement records from a device memory area, with one
 * MeasurementBlock per data index. A block's constructor decodes its mode and direction flags and
 * then runs makeInfo. makeInfo reads sizes and addresses from the dataInfo bundle and the memory
 * map, works out how many records are still unsent from the device sequence numbers and the resume
 * state, and lists their ring positions. makeCommands turns those positions into read commands
 * sized to one transfer unit, saving currentAddress so that the next call resumes where it
 * stopped. Bytes given to appendData build up in the block's buffer and extractBytes takes them
 * out one record at a time, while addCommands queues commands with their block under a lock on
 * pendingCommands.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.DeviceManagerApi;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Holds one measurement run: the shared context, the groups of blocks searched by findBlock, and
 * the queue of commands filled by addCommands.
 */
public final class WlpMeasurement {
    public Integer firstIndex;
    public Integer lastIndex;
    /**
     * Commands paired with the block whose records they read. addCommands appends to this list
     * while holding a lock on the list itself, so other code that touches it needs the same lock
     * to stay consistent.
     */
    public final ArrayList<PendingCommand> pendingCommands = new ArrayList<>();
    /**
     * Groups of blocks. findBlock scans them in list order and stops at the first block whose
     * index matches.
     */
    public final ArrayList<DataIndex> indexGroups = new ArrayList<>();
    public boolean complete = false;
    public MeasurementContext context;

    /**
     * Inputs shared by every block of the run. The constructor rejects any null with
     * IllegalArgumentException, so blocks read each field without checking it.
     */
    public static final class MeasurementContext {
        public final MemoryMapAnalyzer memoryMap;
        public final Bundle config;
        public final Bundle dataInfo;
        public final Bundle infoBundle;
        public final byte[] buffer;
        public final DeviceManagerApi protocol;

        public MeasurementContext(MemoryMapAnalyzer memoryMap, Bundle config, Bundle dataInfo, Bundle infoBundle,
                                  byte[] buffer, DeviceManagerApi protocol) {
            if (memoryMap == null) {
                throw new IllegalArgumentException("argument is illegal.");
            }

            if (config == null) {
                throw new IllegalArgumentException("argument is illegal.");
            }

            if (dataInfo == null) {
                throw new IllegalArgumentException("argument is illegal.");
            }

            if (infoBundle == null) {
                throw new IllegalArgumentException("argument is illegal.");
            }

            if (buffer == null) {
                throw new IllegalArgumentException("argument is illegal.");
            }

            if (protocol == null) {
                throw new IllegalArgumentException("argument is illegal.");
            }

            this.memoryMap = memoryMap;
            this.config = config;
            this.dataInfo = dataInfo;
            this.infoBundle = infoBundle;
            this.buffer = buffer;
            this.protocol = protocol;
        }
    }

    /**
     * A group of blocks for one index. currentIndex and maxCount start at -1, and nothing in this
     * class changes them afterwards.
     */
    public static final class DataIndex {
        public final ArrayList<MeasurementBlock> blocks;
        public Integer currentIndex;
        public Integer maxCount;
        public final Integer index;
        public final MeasurementContext context;

        public DataIndex(Integer index, MeasurementContext context) {
            this.blocks = new ArrayList<>();
            this.currentIndex = -1;
            this.maxCount = -1;
            this.index = index;
            this.context = context;
        }
    }

    /**
     * Read plan for one data index. makeInfo fills in the record geometry and the queue of ring
     * positions still to read, makeCommands consumes those positions, and buffer collects the
     * bytes handed to appendData.
     */
    public static final class MeasurementBlock {
        /**
         * isOverwritten returns false for any block that has a parent set.
         */
        public MeasurementBlock parent = null;
        /**
         * Vital data ratio from the memory map, meaning how many records form one group. A
         * makeCommands batch ends once its commands cover this many records' words.
         */
        public Integer repeatCount;
        /**
         * Blocks whose buffers isDataReady also checks before reporting this block ready.
         */
        public final ArrayList<MeasurementBlock> dependents;
        /**
         * The device's latest record pointer, taken from getDataPointer; it is negative when that
         * lookup failed.
         */
        public Integer startPosition;
        /**
         * Highest sequence number; makeInfo wraps nextSequenceNo inside 1..windowSize.
         */
        public Integer windowSize;
        /**
         * Addresses here are in the same units as word counts, because makeCommands adds word
         * counts directly to addresses.
         */
        public Integer baseAddress;
        public Integer endAddress;
        public Integer addressStep;
        public Integer wordCount;
        public Integer pointerMax;
        public Integer pointerRange;
        /**
         * Most words that a single read command may cover.
         */
        public Integer unitCount;
        /**
         * Where the next makeCommands call starts. It can lie inside a record when the previous
         * command cut that record at a unit boundary.
         */
        public Integer currentAddress;
        /**
         * Ring positions of the records still to read, oldest first. makeCommands removes each
         * position once a command covers it.
         */
        public final ArrayList<Integer> positions;
        public byte[] buffer;
        /**
         * Incremented by every successful extractBytes, so it counts records taken out of the
         * buffer; Snapshot copies it.
         */
        public Integer retryCount;
        /**
         * Records due in this run minus those already listed as sent in the resume data.
         */
        public Integer pendingCount;
        /**
         * Stays -1 unless dataInfo holds an extended command size for the index. A positive value
         * selects the extended read with 4-byte address and size, and is also used as unitCount.
         */
        public Integer extendedSize;
        /**
         * Set when one record is larger than the single-read payload. It stops makeCommands from
         * merging neighbouring records into one command.
         */
        public boolean clipped;
        public final MeasurementContext context;
        public final Integer index;
        /**
         * Bits 0x300 of the constructor flags. makeInfo handles 0, 256 and 768 separately, and the
         * only other value, 512, takes the remaining branch.
         */
        public final Integer mode;
        /**
         * Bit 0x01: reads run from the newest position towards lower addresses, so appendData
         * prepends and extractBytes takes from the end.
         */
        public final boolean reverse;
        /**
         * Bit 0x10: a forward read starts from the last queued position when that position is the
         * device pointer.
         */
        public final boolean alternate;

        /**
         * Takes one record, word size times wordCount bytes, out of the buffer and keeps the rest.
         * Forward blocks take from the front and reverse blocks from the end, matching how
         * appendData joins data. Example: word size 2, wordCount 4 and a 20-byte buffer return 8
         * bytes and leave 12. If the buffer is null or too short, the result is an empty array and
         * the block is left unchanged.
         */
        public static byte[] extractBytes(MeasurementBlock block) {
            Integer wordSize = block.context.dataInfo.getInt("word_size_in_bytes");
            int words = block.wordCount;
            int length = wordSize.intValue() * words;
            byte[] result = new byte[0];
            byte[] data = block.buffer;
            if (data != null && data.length >= length) {
                result = new byte[length];
                byte[] rest = new byte[data.length - length];
                if (block.reverse) {
                    System.arraycopy(data, data.length - length, result, 0, length);
                    byte[] current = block.buffer;
                    System.arraycopy(current, 0, rest, 0, current.length - length);
                } else {
                    System.arraycopy(data, 0, result, 0, length);
                    byte[] current = block.buffer;
                    System.arraycopy(current, length, rest, 0, current.length - length);
                }
                block.retryCount = block.retryCount.intValue() + 1;
                block.buffer = rest;
            }
            return result;
        }

        /**
         * Builds the next batch of read commands from the remaining positions, starting at
         * currentAddress. Neighbouring records are merged into one command while they fit in
         * unitCount words, and a record is split across commands when it does not fit. The batch
         * ends at a gap in the positions, when the positions run out, or once the commands cover
         * repeatCount records; currentAddress is then saved for the next call. Returns an empty
         * list when nothing is queued and null when a command cannot be built.
         */
        public static ArrayList makeCommands(MeasurementBlock block) {
            ArrayList list = new ArrayList<>();
            if (block.positions.size() != 0) {
                Integer wordSize = block.context.dataInfo.getInt("word_size_in_bytes");
                Integer step = block.addressStep;
                Integer words = block.wordCount;
                // Words between the end of one record and the start of the next, e.g. step 8 with
                // 6-word records gives 2. limit is therefore the end of the last record slot in
                // the ring.
                Integer gap = step.intValue() - words.intValue();
                Integer base = block.baseAddress;
                Integer limit = block.endAddress.intValue() - gap.intValue();
                Integer address = block.currentAddress;
                Integer lastPointer = block.pointerMax;
                Integer unit = block.unitCount;
                Integer ratio = block.repeatCount;
                boolean clipped = block.clipped;
                ArrayList<Integer> positions;
                Integer position;
                // Reverse reads start from the newest (last) position. An alternate forward read
                // starts from the last position only when it equals startPosition, which matches
                // the currentAddress chosen in makeInfo.
                if (!block.reverse) {
                    if (block.alternate) {
                        ArrayList<Integer> current = block.positions;
                        if (current.get(current.size() - 1).equals(block.startPosition)) {
                            positions = block.positions;
                            position = positions.get(positions.size() - 1);
                        } else {
                            position = block.positions.get(0);
                        }
                    } else {
                        position = block.positions.get(0);
                    }
                } else {
                    positions = block.positions;
                    position = positions.get(positions.size() - 1);
                }
                // Example, forward: base 0x1000, 8-word records with no gap, unitCount 20,
                // repeatCount 1, positions [2, 3], currentAddress 0x1010. Record 2 gives size 8.
                // Record 3 is adjacent, so size becomes 16 and the positions run out: one command
                // reads 16 words at 0x1010 and currentAddress becomes 0x1020. With unitCount 12,
                // record 3 overflows instead: the command reads 12 words at 0x1010, currentAddress
                // becomes 0x101C, and the next call reads the remaining 4 words.
                Integer current = position;
                boolean finished = false;
                Integer readAddress = address;
                // Each pass builds one read command covering consecutive positions that fit into one unit.
                while (true) {
                    Integer size = 0;
                    Integer nextPosition;
                    ready: {
                        nextFound: {
                            Integer nextAddress;
                            emptied: {
                                overflow: {
                                    // In reverse, readAddress is the exclusive end of what is
                                    // still to read. (readAddress - base) % step is therefore the
                                    // part of a split record still left below it; at a record end
                                    // this equals the record's words, and when it is 0 (no gap) a
                                    // whole record is added.
                                    if (block.reverse) {
                                        nextPosition = current;
                                        while (true) {
                                            int offset = (readAddress.intValue() - base.intValue()) % step.intValue();
                                            size = size.intValue() + (offset != 0 ? offset : words.intValue());
                                            // The record no longer fits, so the command reads one
                                            // full unit ending at address, and the next pass
                                            // continues below it, wrapped into the ring by clamp.
                                            // With no gap the batch also ends once the commands
                                            // cover repeatCount records.
                                            if (size.intValue() > unit.intValue()) {
                                                address = address.intValue() - unit.intValue();
                                                nextAddress = block.clamp(address, base, limit);
                                                if (gap.intValue() == 0
                                                        && unit.intValue() * (list.size() + 1) >= words.intValue() * ratio.intValue()) {
                                                    break;
                                                }
                                                break overflow;
                                            }
                                            // Start of the read for the records gathered so far.
                                            readAddress = address.intValue() - size.intValue();
                                            block.positions.remove(nextPosition);
                                            // No positions left: read what was gathered and finish
                                            // the batch.
                                            if (block.positions.isEmpty()) {
                                                current = nextPosition;
                                                address = block.clamp(readAddress, base, limit);
                                                nextPosition = position;
                                                finished = true;
                                                break ready;
                                            }
                                            nextPosition = block.positions.get(block.positions.size() - 1);
                                            int nextEnd = step.intValue() * nextPosition.intValue() + base.intValue()
                                                    + words.intValue();
                                            // The next queued record is the ring predecessor of
                                            // the current one (0 wraps to pointerMax) and the read
                                            // has not reached base, so the two records touch. They
                                            // are merged only when records have no gap, clipped is
                                            // off and the unit is not yet full. Otherwise the next
                                            // command starts at that record's end, and the batch
                                            // ends if repeatCount records are covered.
                                            if (readAddress.intValue() > base.intValue() && (position.intValue() == 0
                                                    ? lastPointer.intValue() : position.intValue() - 1) == nextPosition.intValue()) {
                                                if (!size.equals(unit) && gap.intValue() == 0 && !clipped) {
                                                    position = nextPosition;
                                                    continue;
                                                }
                                                address = nextEnd;
                                                if (size.intValue() + unit.intValue() * list.size()
                                                        >= ratio.intValue() * words.intValue()) {
                                                    finished = true;
                                                }
                                                break nextFound;
                                            }
                                            // The next queued record is not adjacent, so the batch
                                            // ends and the next call starts at that record's end.
                                            address = nextEnd;
                                            finished = true;
                                            break nextFound;
                                        }
                                    } else {
                                        Integer cursor = address;
                                        while (true) {
                                            int previousSize = size;
                                            // Adds the words from cursor to the end of its record:
                                            // a whole record at a record start, or the remainder
                                            // after a split. Example: with 8-word records at step
                                            // 8 from 0x1000, a cursor of 0x1014 adds 8 - 4 = 4
                                            // words.
                                            size = words.intValue()
                                                    - (cursor.intValue() - base.intValue()) % step.intValue() + previousSize;
                                            // Overflow forward: the command reads one full unit
                                            // from address, and the next one starts unit words
                                            // further on, wrapped into the ring by clamp.
                                            if (size.intValue() > unit.intValue()) {
                                                nextAddress = block.clamp(unit.intValue() + address.intValue(), base, limit);
                                                nextPosition = current;
                                                if (gap.intValue() == 0
                                                        && unit.intValue() * (list.size() + 1) >= words.intValue() * ratio.intValue()) {
                                                    break;
                                                }
                                                break overflow;
                                            }
                                            // Start of the record following the words counted so
                                            // far.
                                            cursor = gap.intValue() + size.intValue() + address.intValue();
                                            block.positions.remove(current);
                                            if (block.positions.isEmpty()) {
                                                nextAddress = block.clamp(cursor, base, limit);
                                                nextPosition = position;
                                                readAddress = address;
                                                finished = true;
                                                break emptied;
                                            }
                                            current = block.positions.get(0);
                                            readAddress = address;
                                            // The next queued record follows the current one in
                                            // the ring (pointerMax wraps to 0) and starts before
                                            // limit, so the two records touch. Merging follows the
                                            // same rules as in the reverse branch.
                                            if (cursor.intValue() < limit.intValue() && (Objects.equals(position, lastPointer)
                                                    ? 0 : position.intValue() + 1) == current.intValue()) {
                                                if (!size.equals(unit) && gap.intValue() == 0 && !clipped) {
                                                    position = current;
                                                    address = readAddress;
                                                    continue;
                                                }
                                                if (size.intValue() + unit.intValue() * list.size()
                                                        >= ratio.intValue() * words.intValue()) {
                                                    finished = true;
                                                }
                                                nextPosition = current;
                                                address = cursor;
                                                break nextFound;
                                            }
                                            // A gap in the positions: the next call starts at the
                                            // next queued record, and this batch ends.
                                            address = step.intValue() * current.intValue() + base.intValue();
                                            nextPosition = current;
                                            finished = true;
                                            break nextFound;
                                        }
                                    }
                                    // Reached only through the plain breaks of the overflow
                                    // checks, when the split command fills the batch.
                                    finished = true;
                                }
                                // A split command always covers exactly one full unit beginning at
                                // readAddress.
                                readAddress = address;
                                size = unit;
                                current = nextPosition;
                                nextPosition = position;
                            }
                            address = nextAddress;
                            break ready;
                        }
                        current = nextPosition;
                    }
                    SendCommand command;
                    // Extended read: the address and the byte count each go into four big-endian
                    // bytes, so address 0x00012345 becomes 00 01 23 45. Byte counts outside
                    // 0..2147483632 are logged and produce no command.
                    if (block.extendedSize.intValue() > 0) {
                        int addressValue = readAddress;
                        int byteSize = size.intValue() * wordSize.intValue();
                        if (byteSize >= 0 && 2147483632 >= byteSize) {
                            byte[] addressBytes = new byte[4];
                            for (int shift = 0; shift < 4; shift++) {
                                addressBytes[shift] = (byte) (addressValue >> (3 - shift) * 8 & 0xff);
                            }
                            byte[] sizeBytes = {(byte) (byteSize >> 24 & 0xff), (byte) (byteSize >> 16 & 0xff),
                                    (byte) (byteSize >> 8 & 0xff), (byte) (byteSize & 0xff)};
                            // The wait comes from the device information and the retry count from
                            // config, the same for every command.
                            int waitTime = block.getCommandWait();
                            Integer retryCount = block.context.config.getInt("ogscWlCommandSendRetryCount");
                            command = new SendCommand(waitTime, retryCount);
                            command.setData(SendCommand.createExReadData(addressBytes, sizeBytes));
                        } else {
                            DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "createSingleAccessExReadCommand",
                                    DebugLog.eLogKind.M, "illegal argument.", " address:", addressValue, " ,size:", byteSize);
                            command = null;
                        }
                    } else {
                        // Single-access read: the address must fit in three big-endian bytes (at
                        // most 0xFFFFF) and the byte count in one byte (at most 255). For example,
                        // 16 words of 2 bytes give a size byte of 32.
                        int addressValue = readAddress;
                        int sizeValue = size;
                        int byteSize = wordSize.intValue() * sizeValue;
                        if (addressValue >= 0 && byteSize >= 0 && 1048575 >= addressValue && 255 >= byteSize) {
                            byte[] addressBytes = new byte[3];
                            for (int shift = 0; shift < 3; shift++) {
                                addressBytes[shift] = (byte) (addressValue >> (2 - shift) * 8 & 0xff);
                            }
                            int waitTime = block.getCommandWait();
                            Integer retryCount = block.context.config.getInt("ogscWlCommandSendRetryCount");
                            command = new SendCommand(waitTime, retryCount);
                            command.setData(SendCommand.buildPacket(addressBytes, null, (byte) (byteSize & 0xff), true));
                        } else {
                            DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "createSingleAccessReadCommand",
                                    DebugLog.eLogKind.M, "illegal argument.", " address:", addressValue, " ,size:", byteSize);
                            command = null;
                        }
                    }
                    // One unbuildable command drops the whole batch. The positions already removed
                    // in this call stay removed, and currentAddress keeps its old value.
                    if (command == null) {
                        DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "makeMeasurementCommandsForIndex",
                                DebugLog.eLogKind.E, "fail create command.");
                        return null;
                    }
                    list.add(command);
                    // Without a configured extended size, the next address must still fit in three
                    // bytes; past 0xFFFFF the loop stops and null is returned.
                    if (block.extendedSize.intValue() == -1 && address.intValue() > 1048575) {
                        break;
                    }
                    // The address where this batch stopped becomes the start of the next call.
                    if (finished) {
                        block.currentAddress = address;
                        block.positions.toString();
                        return list;
                    }
                    // The next command in the same batch continues from the record the loop
                    // stopped at.
                    position = nextPosition;
                }
                DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "makeMeasurementCommandsForIndex", DebugLog.eLogKind.E,
                        "address data error.");
                return null;
            }
            // With no positions left, the list is empty rather than null.
            return list;
        }

        /**
         * Reads the wait for read commands from the attr string of the READMEMORYAREA command in
         * infoBundle, a comma-separated list, where the first item containing "wait:" followed by
         * a digit decides. Example: "x,wait:2500" gives 2500 / 1000 = 2 with integer division. The
         * result is 5 when the bundle, command or attribute is missing, when the value is not
         * numeric, or when it is a decimal such as 1.5, which the pattern accepts but parseInt
         * rejects.
         */
        public final int getCommandWait() {
            Bundle info = context.infoBundle;
            int waitTime = 5;
            if (info == null) {
                return 5;
            }
            Bundle command;
            if (info.containsKey("func_READMEMORYAREA_command")) {
                command = info.getBundle("func_READMEMORYAREA_command");
            } else {
                command = null;
            }
            if (command == null) {
                return 5;
            }
            String attr = command.getString("attr");
            if (attr == null) {
                return 5;
            }
            String[] items = attr.split(",");
            int length = items.length;
            boolean numeric = false;
            int itemIndex = 0;
            while (itemIndex < length) {
                String item = items[itemIndex];
                boolean found = Pattern.compile("wait:[0-9]").matcher(item).find();
                if (!found) {
                    itemIndex++;
                    continue;
                }
                String value = item.replace("wait:", "");
                if (value != null && value.length() != 0) {
                    numeric = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(value).find();
                }
                if (numeric) {
                    // The attribute is given in milliseconds.
                    try {
                        waitTime = Integer.parseInt(value) / 1000;
                    } catch (NumberFormatException e) {
                        waitTime = 5;
                    }
                }
                break;
            }
            return waitTime;
        }

        /**
         * Builds a mask from the '0' and '1' characters of the index's bit layout, read left to
         * right as binary with any other character skipped, and ANDs it with the clear value
         * parsed as hex. Example: layout "0000 0011" and clear value "0F" give mask 3 and result
         * 3. Returns -1 when either string is missing; a clear value that is not valid hex counts
         * as 0.
         */
        public final int getUnsentClearValue(int dataIndex) {
            Bundle info = context.dataInfo;
            Locale locale = Locale.US;
            long indexKey = dataIndex;
            String bitLayout = info.getString(String.format(locale, "index_%d_num_of_unsend_bit_layout",
                    Long.valueOf(indexKey)));
            if (bitLayout == null) {
                DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "getUnsentClearValue", DebugLog.eLogKind.M,
                        "bitLayout error.");
                return -1;
            }
            String clearValueText = context.dataInfo.getString(String.format(locale,
                    "index_%d_num_of_unsend_clear_value", Long.valueOf(indexKey)));
            if (clearValueText == null) {
                DebugLog.logWarn("[OGSC]", "OGSCWlpMeasurement", "getUnsentClearValue", DebugLog.eLogKind.M,
                        "clearValue is null.");
                return -1;
            }
            long clearValue = 0L;
            long mask = 0L;
            for (int pos = 0; pos < bitLayout.length(); pos++) {
                String bit = bitLayout.substring(pos, pos + 1);
                if (bit.equals("0") || bit.equals("1")) {
                    mask = (mask << 1) + Integer.parseInt(bit);
                }
            }
            try {
                clearValue = Long.parseLong(clearValueText, 16);
            } catch (NumberFormatException e) {
                DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "getUnsentClearValue", DebugLog.eLogKind.M,
                        "convert Hex error clearValueLayout.");
            }
            long result = clearValue & mask;
            return (int) result;
        }

        /**
         * Reads the device's latest write pointer for the index from data. It looks up the layout
         * and offset under the base index, masks the raw value, adds the latest-position
         * correction, wraps the result into [min, max] and scales it by the vital data ratio.
         * Returns -1, or the negative raw value, when a setting is missing. It also returns -1
         * when the corrected pointer is negative and the record area is not full.
         */
        private int getDataPointer(MemoryMapAnalyzer memoryMap, int dataIndex, byte[] data) {
            Locale locale = Locale.US;
            Bundle memoryMapBundle = memoryMap.getMemoryMap();
            if (memoryMapBundle == null) {
                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointer", DebugLog.eLogKind.M,
                        "memoryMap error.");
                return -1;
            }
            int baseIndex = memoryMap.getBaseVitalDataIndex(dataIndex);
            int vitalRatio = memoryMap.getVitalDataRatio(dataIndex);
            if (vitalRatio <= 0) {
                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointer", DebugLog.eLogKind.M,
                        "getRatioOfVitalDataNum error: ", dataIndex);
                return -1;
            }
            long baseKey = baseIndex;
            String layoutKey = String.format(locale, "index_%d_data_pointer_bit_layout", Long.valueOf(baseKey));
            String layout = memoryMapBundle.getString(layoutKey);
            if (layout == null) {
                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointer", DebugLog.eLogKind.M,
                        "data pointer bit layout error: ", layoutKey);
                return -1;
            }
            // One layout character per bit, so a 16-character layout means a 2-byte pointer.
            int byteLength = layout.length() / 8;
            String offsetKey = String.format(locale, "index_%d_data_pointer_byte_offset_in_read", Long.valueOf(baseKey));
            int offset = memoryMap.getIntOrDefault(memoryMapBundle, offsetKey, -1);
            if (offset < 0) {
                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointer", DebugLog.eLogKind.M,
                        "address error: ", offsetKey);
                return -1;
            }
            int mask = memoryMap.createBitMask(layout, (byte) 49);
            int rawPointer = memoryMap.readDataPointer(data, byteLength, offset);
            if (rawPointer < 0) {
                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointer", DebugLog.eLogKind.M,
                        "dataPointer error: ", offset);
                return rawPointer;
            }
            int pointer = mask & rawPointer;
            Integer correction = memoryMap.getLatestPosCorrection(baseIndex);
            if (correction == null) {
                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointer", DebugLog.eLogKind.M,
                        "latestPosCorrection error");
                return -1;
            }
            int corrected = correction.intValue() + pointer;
            // A negative corrected pointer is accepted only when the record area is full, because
            // the wrap below then brings it back into the ring.
            if (corrected >= 0 || memoryMap.getRecordDataFullFlag(dataIndex, data)) {
                String maxKey = String.format(locale, "index_%d_data_pointer_max", Long.valueOf(baseKey));
                int maxPointer = memoryMap.getIntOrDefault(memoryMapBundle, maxKey, -1);
                if (maxPointer < 0) {
                    DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointer", DebugLog.eLogKind.M,
                            "data pointer max error: ", maxKey);
                    return -1;
                }
                String minKey = String.format(locale, "index_%d_data_pointer_min", Long.valueOf(baseKey));
                int minPointer = memoryMap.getIntOrDefault(memoryMapBundle, minKey, -1);
                if (minPointer >= 0) {
                    int span = maxPointer - minPointer + 1;
                    // Bring the pointer back into the ring [min, max].
                    while (true) {
                        // Example: min 0 and max 99 give span 100, so a corrected value of -1
                        // becomes 99 and 102 becomes 2.
                        if (corrected < minPointer) {
                            corrected += span;
                            continue;
                        }
                        if (corrected <= maxPointer) {
                            break;
                        }
                        corrected -= span;
                    }
                    // Scales a group pointer to the last record of that group: pointer 99 with
                    // ratio 2 gives (99 + 1) * 2 - 1 = 199.
                    return (corrected + 1) * vitalRatio - 1;
                }
                DebugLog.logError("[OGSC]", "OGSCMemoryMapAnalyzer", "getDataPointer", DebugLog.eLogKind.M,
                        "data pointer min error: ", minKey);
                return -1;
            }
            return -1;
        }

        /**
         * Fills the block from the configuration and the device state: record geometry, unit size,
         * how many records to read given the mode and the resume data, their ring positions, and
         * the start address. It writes nextSequenceNo, the filtered sent list and the pending
         * count back into resume, or removes the index from resume when the sequence number is
         * negative. Returns false when the ratio or unit is negative, or when records are due but
         * the device pointer is unknown.
         */
        public final boolean makeInfo(Integer dataIndex, OGSCResume resume) {
            int ratio = repeatCount = this.context.memoryMap.getVitalDataRatio(dataIndex);
            Integer limitCount = 0;
            if (ratio < 0) {
                DebugLog.logError("[OGSC]", "OGSCWlpMeasurement", "makeInfo", DebugLog.eLogKind.E, "ratio error.");
                return false;
            }
            Bundle dataInfo = this.context.dataInfo;
            Integer wordSize = dataInfo.getInt("word_size_in_bytes");
            Locale locale = Locale.US;
            baseAddress = dataInfo.getInt(String.format(locale, "data_%d_address", Long.valueOf(dataIndex.intValue())));
            addressStep = dataInfo.getInt(String.format(locale, "data_%d_address_step",
                    Long.valueOf(dataIndex.intValue())));
            // Record size in words: the data size in bytes divided by the word size.
            wordCount = dataInfo.getInt(String.format(locale, "data_%d_size", Long.valueOf(dataIndex.intValue())))
                    / wordSize.intValue();
            String extendedKey = String.format(locale, "data_%d_extended_command_size", Long.valueOf(dataIndex.intValue()));
            if (dataInfo.containsKey(extendedKey)) {
                extendedSize = dataInfo.getInt(extendedKey) / wordSize.intValue();
            }
            if (extendedSize.intValue() > 0) {
                unitCount = extendedSize;
            } else {
                int indexValue = dataIndex;
                MeasurementContext measurementContext = this.context;
                Bundle info = measurementContext.dataInfo;
                // Payload of a single read is the smaller of the protocol and the configured frame
                // length, minus the response header and check bytes, rounded down to an even
                // number. Example: 128 - (6 + 2) = 120 bytes.
                Integer frameLength = Math.min(Integer.valueOf(measurementContext.protocol.getMaxPayloadLength()).intValue(),
                        this.context.config.getInt("single_access_read_frame_length"));
                Integer headerSize = info.getInt("data_response_header_size");
                Integer checkSize = info.getInt("data_response_check_size");
                int frameValue = frameLength;
                int headerValue = headerSize;
                Integer readSize = frameValue - (checkSize.intValue() + headerValue);
                if (readSize.intValue() % 2 != 0) {
                    readSize = readSize.intValue() - readSize.intValue() % 2;
                }
                clipped = false;
                int unitBytes;
                // Without split support a read holds only whole records, so 120 bytes with 16-byte
                // records become 112. A record larger than the payload sets clipped instead, and a
                // data size of 0 or less gives -1 bytes.
                if (!this.context.config.getBoolean("split_vital_block_support")) {
                    Integer dataSize = info.getInt(String.format(locale, "data_%d_size", Integer.valueOf(indexValue)));
                    if (dataSize.intValue() <= 0) {
                        unitBytes = -1;
                    } else {
                        if (dataSize.intValue() <= readSize.intValue()) {
                            readSize = readSize.intValue() - readSize.intValue() % dataSize.intValue();
                        } else {
                            clipped = true;
                        }
                        unitBytes = readSize;
                    }
                } else {
                    unitBytes = readSize;
                }
                // In words: 112 bytes with 2-byte words give a unitCount of 56.
                unitCount = unitBytes / wordSize.intValue();
            }
            Integer baseIndex = this.context.memoryMap.getBaseVitalDataIndex(dataIndex);
            Integer sequenceNumber = this.context.memoryMap.getSequenceNumber(baseIndex, this.context.buffer);
            Integer maxSequence = this.context.memoryMap.getMaxSequenceNumber(baseIndex);
            Integer pointerMaxValue = dataInfo.getInt(String.format(locale, "index_%d_data_pointer_max",
                    Long.valueOf(dataIndex.intValue())));
            Integer range = pointerMaxValue.intValue() + 1;
            Integer pointerMin = dataInfo.getInt(String.format(locale, "index_%d_data_pointer_min",
                    Long.valueOf(dataIndex.intValue())));
            resume.setVitalDataIndex(dataIndex.intValue(), maxSequence.intValue());
            this.windowSize = maxSequence;
            this.pointerMax = pointerMaxValue;
            pointerRange = range;
            int base = baseAddress;
            int rangeValue = range;
            // Address just past the last record slot, e.g. base 0x1000, step 8 and range 100 give
            // 0x1320.
            this.endAddress = addressStep.intValue() * rangeValue + base;
            this.startPosition = getDataPointer(this.context.memoryMap, dataIndex, this.context.buffer);
            addressStep.intValue();
            wordCount.intValue();
            int sequence = sequenceNumber;
            Integer blockIndex = this.index;
            Integer unsentCount = this.context.memoryMap.getUnsentCount(blockIndex, this.context.buffer);
            Integer nextSequenceNo = (Integer) resume.getVitalData(blockIndex.intValue(), "nextSequenceNo");
            Integer windowSizeValue = this.windowSize;
            Integer lastPointer = this.pointerMax;
            boolean full = this.context.memoryMap.getRecordDataFullFlag(blockIndex, this.context.buffer);
            // Records stored on the device: every slot when the area is full, otherwise the slots
            // up to and including the latest pointer. With no correction and clear value 0, the
            // pointer slot itself is not counted. With no unsent records and clear value 1,
            // nothing is counted.
            Integer recordCount = (!full ? this.startPosition : lastPointer).intValue() + 1;
            if (recordCount.intValue() > 0) {
                Integer correction = this.context.memoryMap.getLatestPosCorrection(blockIndex);
                int clearValue = getUnsentClearValue(blockIndex);
                if (!full && correction != null && correction.intValue() == 0 && clearValue == 0) {
                    recordCount = recordCount.intValue() - 1;
                } else if (unsentCount.intValue() == 0 && clearValue == 1) {
                    recordCount = limitCount;
                }
            }
            int modeValue = mode;
            if (modeValue != 0) {
                // Mode 256 reads one group of repeatCount records when at least one full group is
                // stored, and restarts the sequence at the device's number; otherwise it reads the
                // device's unsent count.
                if (modeValue == 256) {
                    if (recordCount.intValue() / repeatCount.intValue() > 0) {
                        unsentCount = repeatCount.intValue() * 1;
                        if (sequence > 0) {
                            nextSequenceNo = sequence;
                            resume.resetSentSequenceNo(blockIndex);
                        }
                    }
                    recordCount = unsentCount;
                } else if (modeValue != 768) {
                    if (sequence > 0) {
                        nextSequenceNo = sequence % windowSizeValue.intValue() + 1;
                        resume.resetSentSequenceNo(blockIndex);
                    }
                    recordCount = limitCount;
                } else if (sequence > 0) {
                    nextSequenceNo = (windowSizeValue.intValue() + sequence - (recordCount.intValue() - 1))
                            % windowSizeValue.intValue();
                    if (nextSequenceNo.intValue() == 0) {
                        nextSequenceNo = windowSizeValue;
                    }
                    resume.resetSentSequenceNo(blockIndex);
                } else {
                    limitCount = recordCount;
                    recordCount = limitCount;
                }
            } else if (sequence <= 0) {
                recordCount = unsentCount;
            } else {
                Integer storedNext = (Integer) resume.getVitalData(blockIndex.intValue(), "nextSequenceNo");
                if (storedNext == null) {
                    storedNext = -1;
                }
                int maxValue;
                // Mode 0 takes the larger of the oldest stored sequence and the saved next number,
                // lifts both by windowSize + 1, then reduces the result modulo windowSize + 1 with
                // 0 mapped to 1. A saved value above sequence + 1, or -1 when none is saved,
                // competes unlifted. Example: window 100, sequence 50, 30 records, ratio 1 and
                // saved 45 give max(121, 146) % 101 = 45.
                if (storedNext.intValue() > 0 && storedNext.intValue() <= sequence + 1) {
                    int candidate = windowSizeValue.intValue() + 1 + sequence
                            - recordCount.intValue() / repeatCount.intValue();
                    int storedValue = storedNext;
                    maxValue = Math.max(candidate, windowSizeValue.intValue() + 1 + storedValue);
                } else {
                    maxValue = Math.max(windowSizeValue.intValue() + 1 + sequence
                            - recordCount.intValue() / repeatCount.intValue(), storedNext.intValue());
                }
                Integer wrapped = maxValue % (windowSizeValue.intValue() + 1);
                nextSequenceNo = wrapped.intValue() == 0 ? Integer.valueOf(1) : wrapped;
                int indexValue = blockIndex;
                int nextValue = nextSequenceNo;
                ArrayList sentList = new ArrayList<>();
                Bundle pendingBundle = resume.pendingBundle;
                Locale usLocale = Locale.US;
                long indexKey = indexValue;
                // Keeps only previously sent numbers that are still in the range to read: after
                // nextSequenceNo up to sequence, or, when next is above sequence, 1..sequence plus
                // the part after next up to the value saved for this index in pendingBundle.
                // Everything else, or the whole list when next is sequence + 1, is dropped.
                if (pendingBundle.containsKey(String.format(usLocale, "vitalDataIndex%d", Long.valueOf(indexKey)))) {
                    limitCount = recordCount;
                    Integer latestIndex = resume.pendingBundle.getInt(String.format(usLocale, "vitalDataIndex%d",
                            Long.valueOf(indexKey)));
                    ArrayList previous = (ArrayList) resume.getVitalData(indexValue, "sentSequenceNo");
                    if (previous != null && nextValue != sequence + 1) {
                        for (int i = 0; i < previous.size(); i++) {
                            int sent = (Integer) previous.get(i);
                            if (nextValue <= sequence
                                    ? nextValue < sent && sent <= sequence
                                    : 1 <= sent && sent <= sequence || nextValue < sent && sent <= latestIndex.intValue()) {
                                sentList.add((Integer) previous.get(i));
                            }
                        }
                    }
                } else {
                    limitCount = recordCount;
                }
                resume.setResumeInfo(indexValue, "sentSequenceNo", sentList);
                // Records from nextSequenceNo through sequence: next 45 and sequence 50 in a
                // window of 100 give (100 + 50 - 44) % 100 = 6.
                Integer previousSequence = nextSequenceNo.intValue() == 1
                        ? windowSizeValue.intValue() : nextSequenceNo.intValue() - 1;
                recordCount = (windowSizeValue.intValue() + sequence - previousSequence.intValue())
                        % windowSizeValue.intValue();
                // A zero distance falls back to the unsent clear value, or 0 when that is
                // unavailable, and rewinds nextSequenceNo by that many, mapping 0 to windowSize.
                if (recordCount.intValue() == 0) {
                    int clearValue = getUnsentClearValue(blockIndex);
                    recordCount = clearValue == -1 ? 0 : clearValue;
                    if (recordCount.intValue() > 0) {
                        int nextInt = nextSequenceNo;
                        nextSequenceNo = (windowSizeValue.intValue() + nextInt - recordCount.intValue())
                                % windowSizeValue.intValue();
                        if (nextSequenceNo.intValue() == 0) {
                            nextSequenceNo = windowSizeValue;
                        }
                    }
                } else if (recordCount.intValue() <= 0 || recordCount.intValue() > limitCount.intValue()) {
                    recordCount = limitCount;
                }
            }
            // A negative device sequence number removes the index from the resume info, pending
            // data and index list instead of saving progress.
            if (sequence < 0) {
                Integer removedIndex = this.index;
                String key = String.format(Locale.US, "vitalDataIndex%d", Long.valueOf(removedIndex.intValue()));
                resume.resumeBundle.getBundle("info").remove(key);
                resume.pendingBundle.remove(key);
                resume.vitalDataIndexes.remove(key);
            } else {
                resume.setResumeInfo(blockIndex.intValue(), "nextSequenceNo", nextSequenceNo);
                int indexValue = blockIndex;
                int countValue = recordCount;
                resume.pendingBundle.putInt(String.format(Locale.US, "vitalDataIndex%d", Long.valueOf(indexValue)),
                        countValue);
            }
            Integer count = recordCount.intValue();
            ArrayList sentForCount = (ArrayList) resume.getVitalData(dataIndex.intValue(), "sentSequenceNo");
            // Pending records are the due count minus the numbers already recorded as sent.
            this.pendingCount = count.intValue() - (sentForCount != null ? sentForCount.size() : 0);
            Integer storedSequence = (Integer) resume.getVitalData(dataIndex.intValue(), "nextSequenceNo");
            Integer sequenceNo = storedSequence != null ? storedSequence.intValue() : 0;
            ArrayList sentNumbers = (ArrayList) resume.getVitalData(dataIndex.intValue(), "sentSequenceNo");
            Integer pointer = this.startPosition;
            // Steps back count - 1 slots from the latest pointer around the ring, so range 50,
            // pointer 3 and 10 records give (50 + 3 - 9) % 50 = 44.
            if (count.intValue() > 0) {
                int offset = pointer.intValue() - (count.intValue() - 1);
                pointer = (range.intValue() + offset) % range.intValue();
            }
            // Due records with an unknown device pointer, or a negative unit, make the block
            // unusable.
            if (count.intValue() > 0 && this.startPosition.intValue() < 0 || unitCount.intValue() < 0) {
                return false;
            }
            if (count.intValue() > 0) {
                // Walks from the oldest slot to the newest, wrapping from pointerMax to
                // pointerMin. With a device sequence number, slots whose current sequence number
                // is already in the sent list are skipped. The number advances whenever i is a
                // multiple of repeatCount, wrapping from maxSequence to 1.
                for (int i = 0; i < count.intValue(); i++) {
                    if (sequenceNumber.intValue() < 0) {
                        this.positions.add(pointer);
                    } else {
                        if (sentNumbers == null || !sentNumbers.contains(sequenceNo)) {
                            this.positions.add(pointer);
                        }
                        if (i % repeatCount.intValue() == 0) {
                            sequenceNo = sequenceNo.equals(maxSequence) ? 1 : sequenceNo.intValue() + 1;
                        }
                    }
                    pointer = pointer.equals(pointerMaxValue) ? pointerMin.intValue() : pointer.intValue() + 1;
                }
                if (this.positions.size() > 0) {
                    int startAddress;
                    if (reverse) {
                        // Reverse reads begin at the exclusive end of the newest record: position
                        // 4, step 8, 6-word records and base 0x1000 give 5 * 8 + 0x1000 - 2 =
                        // 0x1026.
                        startAddress = (this.positions.get(this.positions.size() - 1).intValue() + 1)
                                * addressStep.intValue() + baseAddress.intValue()
                                - (addressStep.intValue() - wordCount.intValue());
                    } else if (alternate && this.positions.get(this.positions.size() - 1).equals(this.startPosition)) {
                        startAddress = this.positions.get(this.positions.size() - 1).intValue() * addressStep.intValue()
                                + baseAddress.intValue();
                    } else {
                        startAddress = this.positions.get(0).intValue() * addressStep.intValue() + baseAddress.intValue();
                    }
                    currentAddress = startAddress;
                }
            }
            this.positions.toString();
            return true;
        }

        /**
         * Reports whether records queued for a forward read may already have been overwritten,
         * judged from the unsent count in data. It returns false for blocks with a parent and for
         * reverse blocks of mode 0 or 768, and true for other modes or an empty queue. Example:
         * range 50, startPosition 10 and first queued position 5 span 6 slots, so an unsent count
         * of 8 reports true.
         */
        public final boolean isOverwritten(byte[] data) {
            MeasurementBlock parentBlock = parent;
            boolean result = false;
            if (parentBlock != null) {
                return false;
            }
            int modeValue = mode;
            if ((modeValue == 0 || modeValue == 768) && positions.size() != 0) {
                if (!reverse) {
                    int unsent = context.memoryMap.getUnsentCount(index, data);
                    int distance = startPosition.intValue() - positions.get(0).intValue();
                    if (unsent > (pointerRange.intValue() + distance) % pointerRange.intValue() + 1) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
            return result;
        }

        /**
         * Decodes flags first, because makeInfo reads mode, reverse and alternate; e.g. 0x311
         * gives mode 768 with reverse and alternate set. extendedSize starts at -1 so that only a
         * configured size makes it positive. A false result from makeInfo becomes
         * IllegalStateException, so a constructed block always has a complete plan.
         */
        public MeasurementBlock(Integer index, OGSCResume resume, Integer flags, MeasurementContext context) {
            this.repeatCount = 1;
            this.dependents = new ArrayList<>();
            Integer zero = 0;
            this.startPosition = zero;
            this.windowSize = zero;
            this.baseAddress = zero;
            this.endAddress = zero;
            this.addressStep = zero;
            this.wordCount = zero;
            this.pointerMax = zero;
            this.pointerRange = zero;
            this.unitCount = zero;
            this.currentAddress = zero;
            this.positions = new ArrayList<>();
            this.buffer = null;
            this.retryCount = zero;
            this.pendingCount = zero;
            this.extendedSize = -1;
            this.clipped = false;
            this.context = context;
            this.index = index;
            this.mode = flags.intValue() & 0x300;
            this.reverse = (flags.intValue() & 1) == 1;
            this.alternate = (flags.intValue() & 0x10) == 16;
            if (!makeInfo(index, resume)) {
                throw new IllegalStateException();
            }
        }

        public static Integer getRetryCount(MeasurementBlock block) {
            return block.retryCount;
        }

        /**
         * Joins data to the buffer, with a null buffer treated as empty. Forward blocks append at
         * the end, while reverse blocks put new bytes in front because their reads move to lower
         * addresses. A null data argument throws NullPointerException.
         */
        public static void appendData(MeasurementBlock block, byte[] data) {
            byte[] current = block.buffer;
            if (current == null) {
                current = new byte[0];
            }
            byte[] combined = new byte[data.length + current.length];
            if (block.reverse) {
                System.arraycopy(data, 0, combined, 0, data.length);
                System.arraycopy(current, 0, combined, data.length, current.length);
            } else {
                System.arraycopy(current, 0, combined, 0, current.length);
                System.arraycopy(data, 0, combined, current.length, data.length);
            }
            block.buffer = combined;
        }

        /**
         * True when the buffer holds at least wordCount bytes and every dependent's buffer is
         * non-null and holds at least repeatCount * wordCount bytes. The loop leaves at the first
         * dependent that falls short or has no buffer; with no dependents, only the block's own
         * buffer counts.
         */
        public static boolean isDataReady(MeasurementBlock block) {
            byte[] data = block.buffer;
            if (data != null && data.length >= block.wordCount.intValue()) {
                Iterator<MeasurementBlock> iterator = block.dependents.iterator();
                MeasurementBlock dependent;
                int length;
                int words;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }
                    dependent = iterator.next();
                    byte[] dependentData = dependent.buffer;
                    if (dependentData == null) {
                        break;
                    }
                    length = dependentData.length;
                    words = dependent.wordCount;
                } while (length >= dependent.repeatCount.intValue() * words);
            }
            return false;
        }

        public static Integer getIndex(MeasurementBlock block) {
            return block.index;
        }

        public static Integer getPendingCount(MeasurementBlock block) {
            return block.pendingCount;
        }

        // Wraps around: at or below the lower bound the value jumps to the upper bound and the other way round.
        public final int clamp(int value, int lower, int upper) {
            // Example: with lower 0x1000 and upper 0x1320, 0x1320 becomes 0x1000 and 0x0FF4
            // becomes 0x1320, which is how makeCommands wraps reads around the ring.
            if (value <= lower) {
                value = upper;
            } else if (upper <= value) {
                value = lower;
            }
            return value;
        }
    }

    /**
     * Pairs a queued command with the block whose records it reads; addCommands fills both fields.
     */
    public static final class PendingCommand {
        public SendCommand command;
        public MeasurementBlock block;

        public PendingCommand() {
            this.command = null;
            this.block = null;
        }
    }

    /**
     * Captures a block's index, its pending count as sentCount and its extraction count as
     * retryCount, together with a byte array and any further snapshots.
     */
    public static final class Snapshot {
        public int index = 0;
        public int sentCount = 0;
        public int retryCount = 0;
        public ArrayList<Snapshot> nextSnapshots = null;
        public byte[] data;

        public Snapshot(MeasurementBlock block, ArrayList<Snapshot> nextSnapshots, byte[] data) {
            this.data = data;
            this.index = MeasurementBlock.getIndex(block).intValue();
            this.sentCount = MeasurementBlock.getPendingCount(block).intValue();
            this.retryCount = MeasurementBlock.getRetryCount(block).intValue();
            this.nextSnapshots = nextSnapshots;
        }
    }


    /**
     * Rejects any null argument with IllegalArgumentException before building the context. If the
     * context constructor throws anyway, context is reset to null and the exception is logged and
     * rethrown.
     */
    public WlpMeasurement(MemoryMapAnalyzer memoryMap, Bundle config, Bundle dataInfo, Bundle infoBundle, byte[] buffer,
                          DeviceManagerApi protocol) {
        if ((memoryMap != null) && (config != null) && (dataInfo != null) && (infoBundle != null) && (buffer != null)
                && (protocol != null)) {
            try {
                this.context = new MeasurementContext(memoryMap, config, dataInfo, infoBundle, buffer, protocol);
            } catch (IllegalArgumentException e) {
                this.context = null;
                LogUtils.logInfo("OGSCWlpMeasurement", "constructor", DebugLog.eLogKind.M, "fail new OGSCWlpMapController");
                throw e;
            }

            return;
        }

        throw new IllegalArgumentException("argument is illegal.");
    }

    /**
     * Returns the first block, in group order, whose index equals the given one, or null. found is
     * reset for each group, so a miss in every group yields null. A null index throws
     * NullPointerException once any group exists.
     */
    public final MeasurementBlock findBlock(Integer index) {
        MeasurementBlock found = null;
        for (DataIndex group : indexGroups) {
            int indexValue = index;
            found = null;
            for (MeasurementBlock block : group.blocks) {
                if (block.index.intValue() == indexValue) {
                    found = block;
                    break;
                }
            }
            if (found != null) {
                break;
            }
        }
        return found;
    }

    /**
     * Wraps each command with its block and appends it to pendingCommands in the given order. An
     * empty list returns before taking the lock and leaves the queue unchanged.
     */
    public final void addCommands(ArrayList<SendCommand> commands, MeasurementBlock block) {
        if (commands.isEmpty()) {
            return;
        }
        synchronized (pendingCommands) {
            for (SendCommand command : commands) {
                PendingCommand pending = new PendingCommand();
                pending.block = block;
                pending.command = command;
                pendingCommands.add(pending);
            }
            pendingCommands.toString();
        }
    }
}
