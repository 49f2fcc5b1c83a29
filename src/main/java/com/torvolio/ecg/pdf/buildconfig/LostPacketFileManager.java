/*
 * Stores one lost-packet record per device as a little-endian binary file in the app's private
 * files directory, named from the MAC address with its colons removed. saveRecord writes a
 * LostPacketRecord as a fixed header followed by one 4-byte int per lost sequence. loadRecord
 * parses that layout back and returns null on any read or format problem, and deleteRecord removes
 * the file. All three get the path from getRecordFile, so callers must spell the MAC string the
 * same way each time, apart from colons.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import com.ixlevia.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class LostPacketFileManager {

    private static final String LOG_TAG = "PATCH_P01M01 History LostPacketFileManager";
    private static final String FILE_PREFIX = "lost_packet_";
    private static final String EMPTY_SUFFIX = "";

    private static final byte[] MAGIC = {};

    private Context context;

    public LostPacketFileManager(Context context) {
        // The application context is kept so the manager does not hold on to a caller's Activity.
        this.context = context.getApplicationContext();
    }

    private File getRecordFile(String macAddress) {
        // Only colons are removed, so a MAC written with dashes or in a different letter case maps
        // to a different file.
        String fileName = FILE_PREFIX + macAddress.replaceAll(":", "") + EMPTY_SUFFIX;
        return new File(context.getFilesDir(), fileName);
    }

    public boolean deleteRecord(String macAddress) {
        File file = getRecordFile(macAddress);
        if (file.exists()) {
            //直接删除对应的文件
            boolean isDeleted = file.delete();
            if (isDeleted) {
                Logger.d(LOG_TAG, "Lost packet record file deleted: " + file.getAbsolutePath());
            } else {
                Logger.m(LOG_TAG, "Failed to delete lost packet record file: " + file.getAbsolutePath());
            }
            // false comes back only when the file existed and File.delete failed.
            return isDeleted;
        }
        // 文件原本就不存在时返回true
        return true;
    }

    public LostPacketRecord loadRecord(String macAddress) {
        File file = getRecordFile(macAddress);
        if (!file.exists()) {
            Logger.y(LOG_TAG, "Lost packet record file does not exist for " + macAddress);
            // Callers must treat null as "no usable record", since every failure below also
            // returns null.
            return null;
        }

        byte[] content;
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            //将文件内容按照 1KB 的大小分块读取，并把所有块拼接成一个完整的文件内容字节数组。
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            content = bos.toByteArray();
        } catch (IOException e) {
            Logger.m(LOG_TAG, "Error reading lost packet record file: " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        // 内容至少要容纳32字节的固定头部
        if (content == null || content.length < 32) {
            Logger.m(LOG_TAG, "Loaded file content is null or too short for fixed header.");
            return null;
        }

        LostPacketRecord record = new LostPacketRecord();
        ByteBuffer buffer = ByteBuffer.wrap(content);
        //按小端序解读数字
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        try {
            // The layout read is 4 magic bytes, a 2-byte version, 6 MAC bytes, an 8-byte
            // timestamp, then writtenPacks, totalPacks and lostCount as 4-byte ints, which adds up
            // to the 32 bytes checked above.
            byte[] readMagic = new byte[4];
            buffer.get(readMagic);
            if (!Arrays.equals(readMagic, MAGIC)) {
                Logger.m(LOG_TAG, "Magic number mismatch in lost packet file.");
                return null;
            }

            //魔数的4个字节按小端序组成无符号整数
            record.magic = (readMagic[0] & 0xFFL) |
                    ((readMagic[1] & 0xFFL) << 8) |
                    ((readMagic[2] & 0xFFL) << 16) |
                    ((readMagic[3] & 0xFFL) << 24);
            // The mask makes the version unsigned, so stored bytes FF FF read as 65535 rather than
            // -1.
            record.version = buffer.getShort() & 0xFFFF;
            byte[] macBytes = new byte[6];
            buffer.get(macBytes);
            record.macBytes = macBytes;
            record.timestamp = buffer.getLong();
            record.writtenPacks = buffer.getInt();
            record.totalPacks = buffer.getInt();
            record.lostCount = buffer.getInt();

            record.lostPackets = new ArrayList<>();
            // 一个int是4字节，检查一下剩余的数据，够不够lostCount个int的。
            if (buffer.remaining() < record.lostCount * 4) {
                Logger.m(LOG_TAG, "File content corrupted: Not enough data for lost sequence numbers.");
                return null;
            }
            // 循环读取lostCount个整数，存入列表
            for (int i = 0; i < record.lostCount; i++) {
                record.lostPackets.add(buffer.getInt());
            }
            Logger.Q("PATCH_P01M01 " + "Lost record:"+record.toString());
            return record;
        } catch (Exception e) {
            Logger.m(LOG_TAG, "Error parsing lost packet record from file: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存丢包记录到文件
     *
     * @param macAddress 设备MAC地址
     * @param record     要保存的丢包记录
     * @return 是否保存成功
     */
    public boolean saveRecord(String macAddress, LostPacketRecord record) {
        // A null record is rejected before any file is opened, so an existing record file is left
        // untouched.
        if (record == null) {
            Logger.m(LOG_TAG, "Attempted to save a null LostPacketRecord.");
            return false;
        }

        File file = getRecordFile(macAddress);

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // 32字节的固定头部，加上每个丢失序号4字节
            int requiredBufferSize = record.lostPackets.size() * 4 + 32;
            ByteBuffer buffer = ByteBuffer.allocate(requiredBufferSize);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // 写入 MAGIC
            buffer.put(MAGIC);

            // 写入 version (2 bytes)
            buffer.putShort((short) record.version);

            // 写入 macBytes (6 bytes)
            buffer.put(record.macBytes);

            // 写入 timestamp (8 bytes)
            buffer.putLong(record.timestamp);

            // 写入 startSequence (4 bytes)
            buffer.putInt(record.writtenPacks);

            // 写入 endSequence (4 bytes)
            buffer.putInt(record.totalPacks);

            // 写入 lostCount (4 bytes)
            buffer.putInt(record.lostCount);

            // 写入 lostSequences (每个4 bytes)
            for (int val : record.lostPackets) {
                buffer.putInt(val);
            }

            bos.write(buffer.array());

            // 写入到文件
            try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file))) {
                fileOut.write(bos.toByteArray());
            }

            // true means the bytes were written and the stream closed without an IOException.
            return true;
        } catch (IOException e) {
            Logger.m(LOG_TAG, "Error saving lost packet record: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
