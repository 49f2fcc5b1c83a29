/*
 * Static StatFs helpers that report free bytes, either on external storage or on the data
 * partition. Both subtract four blocks from the available block count before multiplying by the
 * block size.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    private StorageUtils() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static long getAvailableBytesAt(String path) {
        String dir;
        // The root path ends with a separator, so only paths inside external storage match. Any
        // other path, including the root without its trailing separator, is measured on the data
        // directory.
        if (path.startsWith(getExternalRootPath())) {
            dir = getExternalRootPath();
        } else {
            dir = Environment.getDataDirectory().getAbsolutePath();
        }
        StatFs stat = new StatFs(dir);
        // For example, 1000 free blocks of 4096 bytes give 996 × 4096 = 4,079,616 bytes.
        long sdAvailSize = (long) stat.getAvailableBlocks()
                - 4;
        return sdAvailSize * stat.getBlockSize();
    }

    public static long getAvailableExternalBytes() {
        long result = 0;
        // Returns 0 when external storage is not mounted.
        if (isExternalMounted()) {
            StatFs stat = new StatFs(getExternalRootPath());
            long availableBlocks = (long) stat.getAvailableBlocks() - 4;
            result = availableBlocks * stat.getBlockSize();
        }
        return result;
    }

    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
    }

    public static boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
