/*
 * Provides file-system helpers: making a directory chain, deleting a tree depth first, and
 * extracting a zip stream into a directory. unzip calls prepareDirectory to create each entry's
 * folders before writing the entry's bytes.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 目录准备、删除与zip解压
 */
public class FileUtil {
    /**
     * Makes the directory (and its parents) if it does not exist.
     */
    public static void prepareDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void deleteDirectory(File dir) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion. Children are deleted first because a directory must be empty before it can be
        // deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        dir.delete();
    }

    /**
     * Unpacks the zip under targetDir.
     */
    public static void unzip(InputStream inputStream, String targetDir) throws IOException {
        File root = new File(targetDir);
        // Canonical paths resolve ".." segments and links, so the containment test below compares
        // real locations.
        String rootPath = root.getCanonicalPath();
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                String outPath = out.getCanonicalPath();
                // Example: root /data/x with entry ../y resolves to /data/y, which fails both
                // tests and aborts the unzip. Appending the separator keeps /data/xy from passing
                // as inside /data/x.
                if (!outPath.equals(rootPath) && !outPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Zip entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    prepareDirectory(out);
                    continue;
                }
                // Parent folders are made here even when the zip lists no directory entry for
                // them.
                prepareDirectory(out.getParentFile());
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry's bytes.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
