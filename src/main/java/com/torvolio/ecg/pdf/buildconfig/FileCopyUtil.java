package com.torvolio.ecg.pdf.buildconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File and directory helpers for the ECG report files.
 */
public class FileCopyUtil {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Copies a file, making the destination's directory; false when the copy fails. */
    public static boolean copy(String originPath, String destinationPath) {
        try {
            File destination = new File(destinationPath);
            createDirectory(destination.getAbsoluteFile().getParent());
            Files.copy(new File(originPath).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            AppLogger.exception(e, "FileCopyUtil", "copy", originPath + " -> " + destinationPath);
            return false;
        }
    }
}
