/*
 * Reads and writes raw byte files in the app's private internal storage through the context from
 * App.getAppContext(). One variant encodes text with ByteUtil and ByteCipher before writing it.
 * Failures come back as null or false rather than as exceptions.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import cn.com.elvodor.omronplus.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileStorage {
    /**
     * Returns null for a null key, a missing context, any exception such as a missing file, or a
     * read that yields zero bytes; the buffer is sized from available().
     */
    public static byte[] readFileBytes(String key) {
        byte[] content = null;
        if (key == null) {
            return null;
        }

        if (App.getAppContext() != null) {
            try (FileInputStream fis = App.getAppContext().openFileInput(key)) {
                if (fis != null) {
                    byte[] bytes = new byte[fis.available()];
                    if (fis.read(bytes) > 0) {
                        content = bytes;
                    }
                    fis.close();
                }
            } catch (Exception ignored) {
            }
        }

        return content;
    }

    public static boolean saveEncodedFile(String key, String text) {
        byte[] bStringKey = ByteUtil.toBytes(text);
        byte[] encryptedKey = ByteCipher.encrypt(App.getAppContext(), bStringKey);
        boolean result = false;
        // Nothing is written when encryption returns null, and the method then reports false.
        if (encryptedKey != null) {
            result = writeFile(key, encryptedKey, Context.MODE_PRIVATE);
        }

        return result;
    }

    public static boolean writeFile(String key, byte[] content, int mode) {
        boolean suc = false;
        if (App.getAppContext() != null) {
            // mode goes straight to openFileOutput, so MODE_PRIVATE replaces the file while
            // MODE_APPEND adds to it.
            try (FileOutputStream fos = App.getAppContext().openFileOutput(key, mode)) {
                if (fos == null) {
                    return false;
                }
                fos.write(content);
                fos.close();
                suc = true;
            } catch (Exception e) {
                return suc;
            }
        }

        return suc;
    }

    public static File getFile(String key, Context context) {
        // The file name comes from getFileName, so the path under the files directory carries the
        // suffix added there.
        return new File(context.getFilesDir() + "/" + getFileName(key));
    }

    public static String getFileName(String key) {
        return key + "LTK";
    }
}
