/*
 * Static helpers that find and create the app's storage folders and read or write report files.
 * Every folder path is computed once, at class load, through getFolderPath, which needs AppConfig
 * to hold a context before FileHelper is first used. The folder getters create missing folders on
 * demand. Report paths are built from a start time plus a suffix. The remaining methods read or
 * write raw bytes, text, big-endian float lists and an encrypted byte array produced by
 * EncryptHelper.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torvolio.encrypt.EncryptHelper;
import com.ixlevia.logger.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {




    /**
     * These fields are set during static initialization, so the external-storage check in
     * getFolderPath happens once; a later change in storage state is not seen.
     */
    private static String callLogDir = FileHelper.getFolderPath("callLog");
    private static String thumbnailDir = FileHelper.getFolderPath("thumbnail");
    private static String reportDir = FileHelper.getFolderPath("report");
    /**
     * The cache, pdf and firmware paths keep a trailing separator, so callers append names
     * directly, as getFirmwareDir does with the type number.
     */
    private static String cacheDir = FileHelper.getFolderPath("cache") + File.separator;
    private static String pdfDir = FileHelper.getFolderPath("pdf") + File.separator;
    private static String firmwareDir = FileHelper.getFolderPath("fireware") + File.separator;
    /**
     * This field comes after cacheDir, and static fields initialize in textual order, so cacheDir
     * is already set here; calling getCacheDir also creates the cache folder at class load.
     */
    private static String avatarUpdatePath = getCacheDir() + File.separator + "avatar_update.jpg";

    /**
     * Example: startTime 1700 gives the thumbnail folder path followed by 1700.png.
     */
    public static String getThumbnailPath(long startTime) {
        File file = new File(thumbnailDir);
        if(!file.exists()) {
            file.mkdirs();
        }
        return file.getPath() + File.separator +  startTime + ".png";
    }

    public static String getReportDir() {
        File file = new File(reportDir);
        if(!file.exists()) {
            file.mkdirs();
        }
        return reportDir;
    }

    public static String getReportPdfPath(long startTime) {
        return getReportDir() + File.separator + startTime + ".pdf";
    }

    /**
     * The "e" prefix keeps this file apart from getReportJsonPath's: startTime 42 gives e42.json
     * here and 42.json there, in the same report folder.
     */
    public static String getReportEJsonPath(long startTime) {
        return getReportDir() + File.separator + "e" + startTime + ".json";
    }

    public static String getReportJsonPath(long startTime) {
        return getReportDir() + File.separator + startTime + ".json";
    }

    /**
     * The lines are joined with no separator, so line breaks are dropped; if the asset can't be
     * opened or a read fails, null is returned even when part was read.
     */
    public static String readJsonFromAssets(){
        String jsonString =null;
        StringBuffer sb = new StringBuffer();
        try (InputStream inputStream = AppConfig.getInstance().getContext().getAssets().open("1649415910562.json");
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
             BufferedReader bufReader = new BufferedReader(inputStreamReader)) {
            String line;
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            jsonString = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    public static String getReportDatPath(long startTime) {
        return getReportDir() + File.separator + startTime + ".dat";
    }

    /**
     * Resolves to the call-log folder and creates it if missing.
     */
    public static String getPdfDirPath() {
        return FileHelper.getCallLogDir();
    }

    /**
     * Sums file lengths recursively; null gives 0. For a plain file, listFiles returns null and
     * the loop throws, so the exception is printed and the total so far, here 0, is returned.
     */
    public static long getFolderSize(File directory) {
        if(directory == null) {
            return 0;
        }
        long length = 0;
        try {
            File[] files = directory.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    length += getFolderSize(file);
                } else {
                    length += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Divides by 1024 until the value drops below 1 in the next unit, then rounds half-up to two
     * decimals. Example: 1536 gives 1.5 KB and "1.50KB"; 3145728 gives 3 MB and "3.00MB"; 512
     * stays in KB as "0.50KB".
     */
    public static String formatFileSize(double size) {
        double kBsize = size / 1024;
        double MBsize = kBsize / 1024;
        if (MBsize < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(kBsize));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        // kBsize and MBsize are reused from here: kBsize now holds gigabytes and, below, MBsize
        // holds terabytes.
        kBsize = MBsize / 1024;
        if (kBsize < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(MBsize));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        MBsize = kBsize / 1024;
        if (MBsize < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(kBsize));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal bigDecimal = new BigDecimal(MBsize);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    public static String getAvatarUpdatePath() {
        return avatarUpdatePath;
    }

    public static String getCallLogDir() {
        File file = new File(callLogDir);
        if(!file.exists()) {
            file.mkdirs();
        }

        return callLogDir;
    }

    public static String getCacheDir(){
        File file = new File(cacheDir);
        if(!file.exists()) {
            file.mkdirs();
        }
        return cacheDir;
    }

    /**
     * When external storage is mounted, the app-specific external directory for the name is used,
     * and if the platform gives none, the fixed "/sdcard" path is used for every folder name;
     * otherwise the name is appended to the internal files directory.
     */
    private static String getFolderPath(String folderName) {
        String pathStr = null;
        if(Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            if(AppConfig.getInstance().getContext().getExternalFilesDir(folderName) != null) {
                pathStr = AppConfig.getInstance().getContext().getExternalFilesDir(folderName).getAbsolutePath();
            } else {
                pathStr = "/sdcard";
            }
        } else {
            pathStr = AppConfig.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + folderName;
        }
        return pathStr;
    }

    /**
     * The type is appended right after the trailing separator and that folder is created: type 3
     * gives the firmware path followed by 3.
     */
    public static String getFirmwareDir(int type){
        String dir = firmwareDir + type;
        File file = new File(dir);
        if(!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }


    /**
     * 若文件的上层目录不存在，新建一个
     * @param file
     * @return
     */
    public static boolean ensureParentDir(String file) {
        // Returns false when no parent can be derived, true when it already exists as a directory,
        // otherwise the result of mkdirs, which is false if the parent path exists as a file.
        String parentPath = getParentPath(file);
        if(TextUtils.isEmpty(parentPath)) {
            return false;
        }
        File fileDir = new File(parentPath);
        if(fileDir.exists() && fileDir.isDirectory()) {
            return true;
        }
        return fileDir.mkdirs();
    }

    /**
     * 得到文件名的上层目录名
     * @param file
     * @return
     */
    public static String getParentPath(String file) {
        // Null or empty input comes back unchanged. "a/b/c.txt" gives "a/b"; "c.txt" gives "";
        // "/c.txt" also gives "", so ensureParentDir returns false for it.
        if(TextUtils.isEmpty(file)) {
            return file;
        }
        int lastIndex = file.lastIndexOf(File.separator);
        if(lastIndex == -1) {
            return "";
        }
        return file.substring(0, lastIndex);
    }

    /**
     * Null or empty content writes nothing and returns false. Parent folders are created first;
     * append false truncates the file. IO failures surface as RuntimeException instead of a false
     * return.
     */
    public static boolean writeText(String filePath, String content, boolean append) {
        if (TextUtils.isEmpty(content))
            return false;
        FileWriter fileWriter = null;
        try {
            ensureParentDir(filePath);
            fileWriter = new FileWriter(filePath, append);
            fileWriter.write(content);
            fileWriter.close();
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (fileWriter != null)
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. Any failure, such as a missing file, is
     * printed and gives null.
     */
    public static byte[] readBytes(String file){
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    /**
     * Reads 4-byte big-endian floats in order, the format writeFloats produces. On an error the
     * floats read so far are returned, so a missing file gives an empty list.
     */
    public static List<Float> readFloats(String path){
        List<Float> res = new ArrayList<>();
        try {
            long startTime = System.currentTimeMillis();
            try (FileInputStream fileInputStream = new FileInputStream(path);
                 DataInputStream dataInputStream = new DataInputStream(fileInputStream)) {
                while (dataInputStream.available() > 0) {
                    Float value = dataInputStream.readFloat();
                    res.add(value);
                }
                fileInputStream.close();
                dataInputStream.close();
            }
            Logger.R("readFloats spend:",System.currentTimeMillis() - startTime);
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 读取asset下面的文件成二进制字节数组
     * @param context
     * @param ecgDatFile
     * @return
     */
    public static byte[] readAssetBytes(Context context,String ecgDatFile){
        // The asset is read one byte at a time. Timing is logged only on success; on failure null
        // is returned.
        long startTime = System.currentTimeMillis();
        byte[] res = null;
        //获得assets的输入流
        try (InputStream inputStream = context.getResources().getAssets().open(ecgDatFile)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            //逐字节读取
            int data = inputStream.read();
            while( data != -1){
                bos.write(data);
                data = inputStream.read();
            }

            res = bos.toByteArray();
            //关闭相关的流
            bos.close();
            inputStream.close();
            Logger.R("loadFromAssetsFile duration:%s",System.currentTimeMillis() - startTime);
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Overwrites the file with 4 big-endian bytes per float, so 3 floats give 12 bytes. Parent
     * folders are not created here. A missing folder or a null element throws, and the exception
     * is caught and printed, possibly after part of the file has been written.
     */
    public static void writeFloats(String path, List<Float> floats){
        try {
            long startTime = System.currentTimeMillis();
            try (FileOutputStream outputStream = new FileOutputStream(path,false);
                 DataOutputStream dataOutputStream = new DataOutputStream(outputStream)) {
                for (int i = 0; i < floats.size(); i++) {
                    dataOutputStream.writeFloat(floats.get(i));
                }
                dataOutputStream.flush();
                outputStream.close();
                dataOutputStream.close();
            }
            Logger.R("writeFloats spend:",System.currentTimeMillis() - startTime);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the encrypted bytes are written and false after a printed IOException.
     * Exceptions of other types from encryptData are not caught here.
     */
    public static boolean writeEncryptedData(String desEcgDatFile, List<Float> allFilter, List<Float> allSignal, List<Integer> densArray, int sampleRate) {
        FileOutputStream output = null;
        try {
            long startTime = System.currentTimeMillis();
            byte[] byteData = EncryptHelper.encryptData(allFilter, allSignal, densArray, sampleRate);
            Logger.R("byteData size:",byteData.length);
            File file = new File(desEcgDatFile);
            if(!file.exists())
                file.createNewFile();
            output = new FileOutputStream(file);
            output.write(byteData, 0, byteData.length);
            output.close();
            Logger.R("生成报告文件时间:",System.currentTimeMillis() - startTime);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null)
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return false;
    }
}
