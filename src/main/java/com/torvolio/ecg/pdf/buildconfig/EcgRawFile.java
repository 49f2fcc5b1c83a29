/*
 * Keeps one append-only file of raw ECG bytes per device in the app's files directory, named
 * ecg_raw_ plus the MAC address without colons plus .dat. The constructor resolves and opens that
 * file. appendData writes and flushes through the buffered stream, while writeAt patches bytes in
 * place through its own RandomAccessFile. The verification methods reread the file as 2048-byte
 * pages, where each page's last byte must equal the low 8 bits of the sum of its first 2047 bytes.
 * computeFileChecksum sums the whole file without those check bytes. deleteFile sets the file
 * reference to null, and the reading methods then throw or return null until openFile runs again.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import com.ixlevia.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages the local storage of ECG raw data, including writing, reading, page checksum validation, data filtering, and file deletion.
 */
public class EcgRawFile {
    private static final String LOG_TAG = "PATCH_P01M01 History ";
    private File file;
    /**
     * Null whenever no writer is open; appendData checks it before writing.
     */
    private BufferedOutputStream outputStream;
    private Context context;
    private String deviceId;
    private static final String FILE_PREFIX = "ecg_raw_";
    private static final String FILE_EXTENSION = ".dat";
    private ExecutorService executor;

    // 每页 2048 字节：前 2047 字节参与累加，最后一个字节存放校验和
    private static final int PAGE_SIZE = 2048;
    private static final int CHECKSUM_INDEX = PAGE_SIZE - 1; // 校验和在2047索引处


    public EcgRawFile(Context context, String macId) {
        this.context = context.getApplicationContext(); // 使用 Application Context
        // e.g. AA:BB:CC:DD:EE:FF yields the file ecg_raw_AABBCCDDEEFF.dat.
        this.deviceId = macId.replaceAll(":", ""); // 移除冒号
        this.executor = Executors.newSingleThreadExecutor(); // 初始化单线程池

        // Opening here lets appendData work right after construction; a failed open leaves
        // outputStream null, and appends are then dropped with a log.
        openFile();
    }

    /**
     * 关闭 ECG 数据写入器。
     */
    public void closeWriter() {
        // Clearing the reference after close lets openFileExpectingSize and appendData treat the
        // writer as closed.
        if (outputStream != null) {
            try {
                outputStream.flush(); // 确保所有数据都写入
                outputStream.close();
                outputStream = null;
                Logger.d(LOG_TAG, "ECG data file closed.");
            } catch (IOException e) {
                Logger.m(LOG_TAG, "Error closing ECG data file: " + e.getMessage());
                e.printStackTrace();
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 计算 ECG 原始数据文件的字节累加和，并以 8 字节小端序返回。
     * 文件按包读取，每第 9 个包为 208 字节，其余为 230 字节；第 9 个包的最后一个字节是页校验字节，不参与累加。
     *
     * @return    8 字节小端序的累加和
     * @throws IOException 文件不存在或读取失败时抛出
     */
    public byte[] computeFileChecksum() throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("ECG file not found for checksum.");
        }

        // Kept in a long so the sum does not wrap; at most 255 per byte, it stays exact for files
        // below about 3.6×10^16 bytes.
        long checksum = 0;

        try (FileInputStream fis = new FileInputStream(file)) {
            int indexOfPage = 0;  // 当前包的序号
            // Sized for the larger packet; eight packets of 230 plus one of 208 make 2048 bytes,
            // so every ninth packet ends exactly at a page boundary.
            byte[] buf = new byte[230];
            int readSize;

            while (true) {
                indexOfPage++;
                int bytesToRead = (indexOfPage % 9 == 0) ? 208 : 230;  // 当前包需要读取的字节数
                readSize = readFully(fis, buf, bytesToRead);

                // A result of 0 means the previous packet ended exactly at the end of the file.
                if (readSize <= 0) {
                    Logger.d(LOG_TAG, "End of file reached while computing checksum.");
                    break;
                }

                // Example: a single 2048-byte page is read as eight 230-byte packets and one
                // 208-byte packet whose last byte, page offset 2047, is skipped, so the sum covers
                // 2047 bytes.
                for (int i = 0; i < readSize; i++) {
                    // 校验字节是每一页的第2048个字节（按照从1开始的页计算）  Checksum Byte is the 2048th byte of each page (counting from 1)
                    if (indexOfPage % 9 == 0 && i == readSize - 1) {
                        continue;  // Skip checksum byte
                    }
                    checksum = checksum + (buf[i] & 0xFFL);  // 按字节累加  Accumulate checksum by byte
                }

                // 如果读取的字节数小于本包定义的字节数，说明文件结束
                if (readSize < bytesToRead) {
                    break;  // Incomplete packet, end of file reached
                }
            }
        }

        // 返回 checksum 校验和  Convert checksum to byte array and return in little-endian order
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES)
                .order(ByteOrder.LITTLE_ENDIAN);
        // e.g. a sum of 0x0102 is returned as the bytes 02 01 00 00 00 00 00 00.
        buffer.putLong(checksum);
        return buffer.array();
    }


    /**
     * 删除 ECG 数据文件。
     *
     * @return true 如果文件成功删除，否则 false。
     */
    public boolean deleteFile() {
        // Opening first re-resolves file even if an earlier delete set it to null, and append mode
        // creates the file when it is absent, so the exists check below normally succeeds.
        openFile();
        // The writer is closed before the delete so that no open stream remains on the file.
        closeWriter();

        if (file != null && file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Logger.d(LOG_TAG, "ECG data file deleted: " + file.getAbsolutePath());
                // Cleared so the reading and checking methods report the file as missing until
                // openFile is called again.
                file = null; // 清空文件引用
            } else {
                Logger.R(LOG_TAG, "Failed to delete ECG data file: " + file.getAbsolutePath());
            }
            return deleted;
        }
        Logger.R(LOG_TAG, "No ECG data file to delete.");
        return false;
    }

    /**
     * Open the ECG file and validate its length against an expected size.
     *
     * @param expectedSize Expected file size in bytes. If not positive, no length validation is applied.
     * @return true if the file was successfully opened, false otherwise.
     */
    public boolean openFileExpectingSize(long expectedSize) {
        // Any previous writer is closed first, so only the stream created below appends
        // afterwards.
        if (outputStream != null) {
            closeWriter(); // Automatically close previous writer
        }

        try {
            // 生成文件名
            String fileName = FILE_PREFIX + deviceId + FILE_EXTENSION;
            // The size check runs only when expectedSize is positive and the file already exists;
            // otherwise the append stream below simply creates or reuses the file.
            file = new File(context.getFilesDir(), fileName);

            // 验证文件大小
            if (file.exists() && expectedSize > 0) {
                long currentSize = file.length();

                // Example: expected 4096 with 6144 bytes on disk truncates the file to 4096, and
                // new data is then appended after byte 4095.
                if (currentSize > expectedSize) {
                    // 文件比预期大，移除多余部分（可能是重复传输的数据）
                    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                        raf.setLength(expectedSize);
                        Logger.R(LOG_TAG, "Truncated ECG file from " + currentSize + " to "
                                + expectedSize + " bytes to prevent duplicate data");
                    }
                } else if (currentSize < expectedSize) {
                    // 文件比预期小
                    Logger.R(LOG_TAG, "ECG file size (" + currentSize + ") is less than expected ("
                            + expectedSize + "), continuing write");
                    // Returns before any writer is created, so outputStream stays null and
                    // appendData drops data until a later open succeeds.
                    return false;
                }
                // 如果相等，无需处理
            }

            // Initialize output stream (append mode enabled)
            outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            Logger.d(LOG_TAG, "ECG data file opened: " + file.getAbsolutePath() + ", size: " + file.length());
            return true; // Open success
        } catch (IOException e) {
            Logger.m(LOG_TAG, "Error creating new ECG data file: " + e.getMessage());
            e.printStackTrace();
            return false; // open failed
        }
    }

    /**
     * 页级校验：快速定位失败页
     * Page-level checksum: quickly locate failed pages
     */
    public List<Integer> findInvalidPages() throws IOException {
        // Unlike readFileBytes, a missing file is an error here.
        if (file == null || !file.exists()) {
            throw new IOException("ECG file not found for page checksum validation.");
        }

        final List<Integer> invalidPageList = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(this.file)) {
            int indexOfPage = 0;
            long fileSize = file.length();
            final int PAGE_SIZE = 2048;

            // The long cast keeps the offset product from overflowing int on large files.
            while ((long) indexOfPage * PAGE_SIZE < fileSize) {
                final byte[] currentPageData = new byte[PAGE_SIZE];
                int bytesRead = readFully(fis, currentPageData, PAGE_SIZE);

                // Example: a 5000-byte file checks pages 0 and 1, then stops at page 2, which has
                // only 904 bytes.
                if (bytesRead < PAGE_SIZE) {
                    Logger.R(LOG_TAG, String.format(
                            "Page %d is incomplete (%d bytes), skipping validation",
                            indexOfPage, bytesRead
                    ));
                    break;
                }

                // 校验当前页
                if (!isPageValid(currentPageData)) {
                    // Indices are zero-based, so page n starts at byte n × 2048.
                    invalidPageList.add(indexOfPage); // 记录失败页的索引
                }
                indexOfPage++;
            }

            // 输出校验结果日志
            if (invalidPageList.isEmpty()) {
                Logger.d(LOG_TAG, String.format(
                        "Page checksum validation passed: all %d pages are valid",
                        indexOfPage
                ));
            } else {
                Logger.m(LOG_TAG, String.format(
                        "Page checksum validation failed: %d pages failed out of %d total pages, failed pages: %s",
                        invalidPageList.size(), indexOfPage, invalidPageList
                ));
            }
        }
        return invalidPageList;
    }

    /**
     * 校验单页：前 2047 字节累加和的低 8 位须等于最后一个字节
     */
    private boolean isPageValid(byte[] pageData) {
        long sum = 0L;

        // Only the first 2047 bytes are summed; index 2047 holds the expected low byte.
        for (int i = 0; i < CHECKSUM_INDEX; i++) {
            sum += pageData[i] & 0xFFL;
        }

        // A page of all zero bytes would otherwise pass with check byte 0, so it is rejected
        // explicitly.
        if (sum == 0L) {
            Logger.R(LOG_TAG, "ECG page checksum raw sum is 0, page data is invalid");
            return false;
        }

        // 2047 个字节全部为 0xFF
        if (sum == 521985L) {
            Logger.R(LOG_TAG, "Axis page checksum raw sum is 0, page data is invalid");
            return false;
        }

        // Example: a sum of 0x1F3A requires the last byte to be 0x3A.
        return (int) (sum & 0xFFL) == (pageData[CHECKSUM_INDEX] & 0xFF);
    }

    /**
     * 读取文件的完整字节内容 get content of file
     *
     * @return 文件字节数组，文件不存在时为 null
     * @throws IOException 文件读取异常
     */
    public byte[] readFileBytes() throws IOException {
        // Returns null rather than throwing, so callers must check for null.
        if (file == null || !file.exists()) {
            return null;
        }

        try (FileInputStream fis = new FileInputStream(file);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies in 1024-byte chunks until end of stream, so the whole file ends up in memory.
            while ((bytesRead = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            return bos.toByteArray();
        }
    }

    /**
     * Remove ECG pages that don't meet checksum rule.
     * An incomplete last page is kept.
     *
     * @return file data without the full pages whose checksum is invalid, or null if the file does not exist
     */
    public byte[] getValidPagesData() throws IOException {
        // A missing file gives null, as in readFileBytes, rather than an exception.
        if (file == null || !file.exists()) {
            return null;
        }

        long fileSize = file.length();
        ByteArrayOutputStream validPagesOutputStream = new ByteArrayOutputStream();

        try (FileInputStream fis = new FileInputStream(this.file)) {
            long currentOffset = 0;
            int bytesRead;
            int invalidPageCount = 0;
            int pageCounter = 0;

            while (currentOffset < fileSize) {
                final byte[] currentPageData = new byte[PAGE_SIZE];

                bytesRead = readFully(fis, currentPageData, PAGE_SIZE);

                if (bytesRead <= 0) {
                    break;
                }

                // Only a trailing partial page can be short, because readFully returns fewer bytes
                // only at end of file.
                final boolean isIncompletePage = bytesRead < PAGE_SIZE;
                // A partial tail skips the checksum and is always kept.
                final boolean isValidPage = isIncompletePage || isPageValid(currentPageData);

                if (isValidPage) {
                    validPagesOutputStream.write(currentPageData, 0, bytesRead);
                } else {
                    invalidPageCount++;
                    Logger.R(LOG_TAG, "ECG page " + pageCounter + " checksum invalid, removed");
                }

                // Example: three full pages with page 1 invalid plus a 100-byte tail return 2 ×
                // 2048 + 100 = 4196 bytes.
                currentOffset += bytesRead;
                pageCounter += 1;
            }

            // 输出日志
            Logger.R(LOG_TAG, "ECG getHistoryDataWithValidPagesOnly: " +
                    invalidPageCount + " bad page(s) removed");
        }

        // 返回处理后的数据
        return validPagesOutputStream.toByteArray();
    }

    // 检查整个文件中每一页是否符合checksum规则
    public boolean validatePageChecksums() throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("ECG file not found for page checksum validation.");
        }

        try (FileInputStream fis = new FileInputStream(this.file)) {
            int indexOfPage = 0;
            long fileSize = file.length();
            int invalidPageCount = 0;

            // Same page walk as findInvalidPages, but only a failure count is kept and the result
            // is a single pass or fail.
            while (indexOfPage * PAGE_SIZE < fileSize) {
                final byte[] currentPageData = new byte[PAGE_SIZE];
                int bytesRead = readFully(fis, currentPageData, PAGE_SIZE);

                // 如果未读满一页，说明文件不完整，直接结束（剩余内容不校验）
                if (bytesRead < PAGE_SIZE) {
                    Logger.R(LOG_TAG, String.format(
                            "Page %d is incomplete (%d bytes), skipping validation",
                            indexOfPage, bytesRead
                    ));
                    break;
                }

                // 计算当前页的校验和
                int sum = 0;
                int packetIndex = 0;
                // The 2047 summed bytes are walked as eight 230-byte windows and a final 207-byte
                // window clipped at CHECKSUM_INDEX, so each byte is added once.
                for (int winStart = 0; winStart < CHECKSUM_INDEX;) {
                    packetIndex++;
                    int packetSize = (packetIndex % 9 == 0) ? 208 : 230;
                    int winEnd = Math.min(winStart + packetSize, CHECKSUM_INDEX);  // 确保范围不越界
                    // 计算实际需要处理的字节数量
                    int length = winEnd - winStart;
                    // Masking after each add gives the same value as the low 8 bits of the full
                    // sum computed in isPageValid.
                    for (int i = 0; i < length; i++) {
                        int byteIndex = winStart + i;
                        if (packetIndex % 9 == 0 && byteIndex == CHECKSUM_INDEX) {
                            continue;  // 跳过校验字节
                        }
                        sum += (currentPageData[byteIndex] & 0xFF); // 按字节累加并确保无符号
                        sum = sum & 0xFF;                     // 对累加结果取低8位，避免累计溢出
                    }
                    winStart += packetSize;
                }

                // 获取校验和字节的值
                final byte expectedChecksum = currentPageData[CHECKSUM_INDEX];

                // 验证校验和是否匹配
                if (sum != (expectedChecksum & 0xFF)) {
                    // A page of all zero bytes with check byte 0 counts as valid here, whereas
                    // isPageValid rejects it.
                    invalidPageCount++;
                }
                indexOfPage++;
            }

            // 输出校验结果日志
            if (invalidPageCount > 0) {
                Logger.m(LOG_TAG, String.format(
                        "Page checksum validation failed: %d pages failed out of %d total pages",
                        invalidPageCount, indexOfPage
                ));
                // false when any full page failed; a trailing partial page never affects the
                // result.
                return false;
            } else {
                Logger.d(LOG_TAG, String.format(
                        "Page checksum validation passed: all %d pages are valid",
                        indexOfPage
                ));
                return true;
            }
        }
    }

    /**
     * Write data in the specified location within the file.
     *
     */
    public void writeAt(byte[] data, long position) throws IOException {
        // Needs an existing file; unlike appendData, this does not go through outputStream.
        if (file == null || !file.exists()) {
            Logger.R(LOG_TAG, "File does not exist or is not initialized.");
            throw new IOException("File does not exist or is not initialized.");
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Bytes at position are overwritten in place; a position past the end makes the file
            // longer.
            raf.seek(position);
            raf.write(data);
            Logger.d(LOG_TAG, "Data written at position: " + position);
        }
    }

    /**
     * Appends ECG data to the file and flushes it.
     */
    public void appendData(final byte[] content) {
        // A missing writer or null data is logged and ignored rather than thrown.
        if (outputStream == null || content == null) {
            Logger.R(LOG_TAG, "Output stream is null or data is null. Cannot write ECG data.");
            return;
        }
        try {
            outputStream.write(content);
            // Flushing on each call puts the bytes in the file before the readers, which open
            // their own streams, look at it.
            outputStream.flush();
        } catch (IOException e) {
            Logger.m(LOG_TAG, "Error writing ECG data: " + e.getMessage());
            // Write errors are only logged, so the caller cannot tell that an append failed.
            e.printStackTrace();
        }
    }


// 在当前的输入流 FileInputStream 中读取数据，读取指定长度的数据到缓冲区 buffer 中，并返回实际读取到的字节数。
    // 如果读取到的字节数小于指定长度，则说明已经读取到文件末尾

    /**
     * Read data in the buffer
     */
    private int readFully(FileInputStream fis, byte[] buffer, int maxLength) throws IOException {
        int bytesRead = 0;
        int remaining = maxLength;

        // A single read may return fewer bytes than asked for, so the loop continues until
        // maxLength is filled or the file ends.
        while (remaining > 0) {
            int read = fis.read(buffer, bytesRead, remaining);
            if (read == -1) {
                break; // End of file
            }
            bytesRead += read;
            remaining -= read;
        }

        // Less than maxLength only at end of file, and 0 when the stream was already at its end.
        return bytesRead;
    }

    /**
     * 获取 ECG 数据文件
     *
     * @return File 对象
     */
    public File getFile() {
        // Null after a successful deleteFile until the file is opened again.
        return file;
    }

    public boolean openFile() {
        return openFileExpectingSize(-1); // -1 means no expected size validation
    }
}
