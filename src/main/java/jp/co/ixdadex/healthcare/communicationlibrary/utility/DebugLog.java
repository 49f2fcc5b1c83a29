/*
 * Writes tagged log lines to Android logcat and to a set of rotating files in the app's files
 * directory. Each public log call checks logLevel, builds the message with formatMessage and the
 * tag with buildTag on the calling thread, and then posts to a lazily created handler thread that
 * writes to logcat and calls writeLogEntry. writeLogEntry timestamps the line and appends it to
 * pendingLogs under lock, and it schedules flushLogQueue on logExecutor when the queue was empty.
 * flushLogQueue drains the queue into the current file and moves among three numbered files once
 * one reaches 1 MB. setContext must be called before anything reaches disk; until then, flushes
 * discard queued lines.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * <p>DebugLog</p>
 * ログ出力クラス
 */
@SuppressLint("SimpleDateFormat")
public class DebugLog{
    /**
     * ログ出力用ハンドラ
     */
    public static Handler handler;

    /**
     * ログレベル(初期値：INFO)
     */
    public static int logLevel = Log.INFO;

    /**
     * log file size threshold (bytes)
     */
    private static final int LOG_FILE_TH = 1024 * 1024; //1MB

    /**
     * log files
     */
    public static File logFile;
    /**
     * Index of the current log file. The first flush loads it from the SharedPreferences key
     * "FileNumber" (default 0), and rotation advances it modulo 3, so file names cycle through
     * suffixes 0, 1 and 2.
     */
    public static int fileNumber = 1;
    /**
     * Preferences file "prefer", assigned on the first flush that resolves logFile; rotation in
     * flushLogQueue persists fileNumber through it.
     */
    public static SharedPreferences prefs;
    public static final boolean debugEnabled = false;

    /**
     * log files
     */
    public static final LinkedList<String> pendingLogs = new LinkedList<String>();
    /**
     * Guards pendingLogs. Producers offer lines and the flush task polls them under this lock,
     * while file writing happens outside it, so callers never wait on disk I/O while holding it.
     */
    public static final Object lock = new Object();
    /**
     * Single worker thread at minimum priority, so submitted flush tasks run one after another and
     * never overlap on logFile, fileNumber or the open stream.
     */
    public static final ExecutorService logExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public final Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(Thread.MIN_PRIORITY);
            return (thread);
        }
    });
    /**
     * Lists the files in the ocl folder under the app's files directory. context must already be
     * set, and File.listFiles returns null if that folder does not exist.
     */
    public static synchronized File[] listLogFiles() {
        final Context context1 = context;
        String separator = File.separator;
        return new File(context1.getFilesDir().getPath() + separator + "ocl").listFiles();
    }
    /**
     * Builds the File for the current fileNumber, for example ogsc_ble_debug_2.log, inside
     * files/ocl, creating that folder if needed. If the folder cannot be created, the file goes
     * directly in the files directory. Returns null when no context is set, and only the path is
     * built here, not the file itself.
     */
    public static File createLogFile() throws Exception {
        String fileName = String.format(Locale.US, "ogsc_ble_debug_%d.log", fileNumber);

        File readFile = null;
        final Context context1 = context;
        if (context1 == null) {
            return readFile;
        }
        File dir = context1.getFilesDir();
        String separator = File.separator;
        // /oclディレクトリを設定
        String rootPathString = dir.getPath() + separator + "ocl";
        File file = new File(rootPathString);

        // ログ用フォルダが存在しない場合、ログを保存するフォルダを作成
        if (!file.exists()) {
            if (file.mkdir()) {
                // ログ保存フォルダを設定
                dir = file;
            } else {
                Log.w("[DebugLog]", "create dir error: " + rootPathString);
            }
        } else {
            dir = file;
        }
        readFile = new File(dir, fileName);
        return readFile;
    }
    /**
     * Opens in append mode and creates the file if it is absent. Returns null for a null file, an
     * existing path that is not a writable regular file, or a failed create; callers then skip
     * writing.
     */
    public static FileOutputStream openLogStream(File file) throws Exception {
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        if (file.exists()) {
            if (file.isFile() && file.canWrite()) {
                fos = new FileOutputStream(file, true);
            }
        } else if (file.createNewFile()) {
            fos = new FileOutputStream(file, true);
        }
        return fos;
    }
    /**
     * On the first run, while logFile is unset, this loads fileNumber from preferences and
     * resolves the file path. With no context, the queued lines are dropped, which also keeps the
     * queue from growing.
     */
    public static void flushLogQueue() {
        OutputStreamWriter out = null;
        FileOutputStream fos = null;
        PrintWriter pw = null;
        try {
            if (logFile == null) {
                final Context context1 = context;
                if (context1 == null) {
                    synchronized (lock) {
                        pendingLogs.clear();
                    }
                    return;
                }
                prefs = context1.getSharedPreferences("prefer", 0);
                fileNumber = prefs.getInt("FileNumber", 0);
                logFile = createLogFile();
            }
            fos = openLogStream(logFile);
            out = null;

            String log = null;
            // Polls one line at a time under lock and writes it outside the lock, ending when the
            // queue is empty. Lines that writeLogEntry queues during the loop are picked up by
            // this same loop.
            while (true) {
                synchronized (lock) {
                    log = pendingLogs.poll();
                }
                if (log == null) {
                    //loop end
                    break;
                }

                //log file size check
                long total = 0;
                // The size check counts the file's current length plus this line's UTF-8 byte
                // length, so a line that would bring the file to 1 MB or more triggers rotation
                // before it is written.
                if (logFile != null) {
                    total = logFile.length();
                    try {
                        int logLen = log.getBytes("UTF-8").length;
                        total += logLen;
                    } catch (UnsupportedEncodingException e) {
                        //nop
                    }
                }

                if (LOG_FILE_TH <= total) {
                    //change log file
                    fileNumber = (fileNumber+1) % 3;
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("FileNumber", fileNumber);
                    edit.commit();

                    logFile = createLogFile();
                    if (logFile != null) {
                        boolean bDeleReslt = logFile.delete();
                        if (!bDeleReslt) {
                            Log.e("[UTIL]", "DebugLog#outputLog: delete is failed");
                        }
                    }
                    logFile = createLogFile();

                    //close before file
                    if (pw != null) {
                        pw.close();
                        pw = null;
                        out = null;
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    //open log file
                    fos = openLogStream(logFile);
                }

                // The writer chain is created on the first line that has an open stream. If the
                // stream is null, the line is dropped.
                if (fos != null) {
                    if (pw == null) {
                        out = new OutputStreamWriter(fos, "UTF-8");
                        pw = new PrintWriter(out);
                    }
                    pw.append(log);
                }
            }
        } catch (Exception e) {
            // Any exception, including one during rotation, ends this flush; the finally block
            // then closes whatever was opened.
            e.printStackTrace();
        } finally {
            // Closing the PrintWriter also closes the OutputStreamWriter and stream beneath it.
            // The later closes cover paths where no writer was ever created.
            if (pw != null) {
                pw.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ログ出力用コンテキスト
     */
    public static Context context = null;

    /**
     * 各VERBOSEログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param method ログ実行対象メソッド
     * @param logKind ログ種別
     * @param logValues ログ内容
     */
    public static void logVerbose(String subTag, String className, String method, eLogKind logKind, Object... logValues) {
        // Log priorities rise from VERBOSE to ERROR, so a message is formatted and posted only
        // when logLevel is at or below its priority. With the default INFO, verbose and debug
        // calls do nothing, not even formatting.
        if (logLevel <= Log.VERBOSE) {
            String log = formatMessage(logKind, logValues);
            verboseLog(subTag, className, method, log);
        }
    }
    /**
     * 各VERBOSEログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param logKind ログ種別
     * @param args ログ文字列
     *
     * <p>メソッド名自動出力対応</p>
     */
    public static void logVerboseAuto(String subTag, String className, eLogKind logKind,  Object... args) {
        // The Auto variants differ only in taking the method name from the stack through
        // callerMethodName instead of from a parameter.
        if (logLevel <= Log.VERBOSE) {
            String logString = formatMessage(logKind, args);
            verboseLog(subTag, className, callerMethodName(), logString);
        }
    }

    /**
     * 各DEBUGログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param method ログ実行対象メソッド
     * @param logKind ログ種別
     * @param logValues ログ内容
     */
    public static void logDebug(String subTag, String className, String method, eLogKind logKind, Object... logValues) {
        if (logLevel <= Log.DEBUG) {
            String log = formatMessage(logKind, logValues);
            debugLog(subTag, className, method, log);
        }
    }

    /**
     * 各DEBUGログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param logKind ログ種別
     * @param args ログ文字列
     *
     * <p>メソッド名自動出力対応</p>
     */
    public static void logDebugAuto(String subTag, String className, eLogKind logKind, Object... args) {
        if (logLevel <= Log.DEBUG) {
            String logString = formatMessage(logKind, args);
            debugLog(subTag, className, callerMethodName(), logString);
        }
    }

    /**
     * 各INFOログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param method ログ実行対象メソッド
     * @param logKind ログ種別
     * @param logValues ログ内容
     */
    public static void logInfo(String subTag, String className, String method, eLogKind logKind, Object... logValues) {
        if (logLevel <= Log.INFO) {
            String log = formatMessage(logKind, logValues);
            infoLog(subTag, className, method, log);
        }
    }
    /**
     * 各INFOログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param logKind ログ種別
     * @param args ログ文字列
     *
     * <p>メソッド名自動出力対応</p>
     */
    public static void logInfoAuto(String subTag, String className, eLogKind logKind,  Object... args) {
        if (logLevel <= Log.INFO) {
            String logString = formatMessage(logKind, args);
            infoLog(subTag, className, callerMethodName(), logString);
        }
    }

    /**
     * 各WARNログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param method ログ実行対象メソッド
     * @param logKind ログ種別
     * @param logValues ログ内容
     */
    public static void logWarn(String subTag, String className, String method, eLogKind logKind, Object... logValues) {
        if (logLevel <= Log.WARN) {
            // The WARN and ERROR variants without a throwable pass null, so logcat and the file
            // receive only the message.
            final Throwable tr = null;
            String log = formatMessage(logKind, logValues);
            warnLog(subTag, className, method, tr, log);
        }
    }
    /**
     * 各WARNログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param logKind ログ種別
     * @param args ログ文字列
     *
     * <p>メソッド名自動出力対応</p>
     */
    public static void logWarnAuto(String subTag, String className, eLogKind logKind,  Object... args) {
        if (logLevel <= Log.WARN) {
            String logString = formatMessage(logKind, args);
            final Throwable tr = null;
            warnLog(subTag, className, callerMethodName(), tr ,logString);
        }
    }
    /**
     * 各WARNログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param method ログ実行対象メソッド
     * @param logKind ログ種別
     * @param tr throwable
     * @param logValues ログ内容
     */
    public static void logWarnThrowable(String subTag, String className, String method, eLogKind logKind, Throwable tr , Object... logValues) {
        // The throwable is handed to logcat, which prints its stack trace, while the file entry
        // receives only tr.getMessage() on a separate line.
        if (logLevel <= Log.WARN) {
            String log = formatMessage(logKind, logValues);
            warnLog(subTag, className, method, tr ,log);
        }
    }


    /**
     * 各ERRORログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param method ログ実行対象メソッド
     * @param logKind ログ種別
     * @param logValues ログ内容
     */
    public static void logError(String subTag, String className, String method, eLogKind logKind, Object... logValues) {
        if (logLevel <= Log.ERROR) {
            final Throwable tr = null;
            String log = formatMessage(logKind, logValues);
            errorLog(subTag, className, method, tr, log);
        }
    }
    /**
     * 各ERRORログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param logKind ログ種別
     * @param args ログ文字列
     *
     * <p>メソッド名自動出力対応</p>
     */
    public static void logErrorAuto(String subTag, String className, eLogKind logKind,  Object... args) {
        if (logLevel <= Log.ERROR) {
            String logString = formatMessage(logKind ,args);
            final Throwable tr = null;
            errorLog(subTag, className, callerMethodName(), tr ,logString);
        }
    }


    /**
     * 各ERRORログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param method ログ実行対象メソッド
     * @param logKind ログ種別
     * @param tr throwable
     * @param logValues ログ内容
     */
    public static void logErrorThrowable(String subTag, String className, String method, eLogKind logKind, Throwable tr, Object... logValues) {
        if (logLevel <= Log.ERROR) {
            String log = formatMessage(logKind, logValues);
            errorLog(subTag, className, method, tr, log);
        }
    }


    /**
     * 各Startログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param method ログ実行対象メソッド
     * @param logKind ログ種別
     * @param logValues ログ内容
     */
    public static void logStart(String subTag, String className, String method, eLogKind logKind, Object... logValues) {
        // Start logs skip the logLevel check entirely; they always go to logcat at INFO priority
        // and to the file with an S/ prefix.
        String log = formatMessage(logKind, logValues);
        startLog(subTag, className, method, log);
    }
    /**
     * 各Startログ
     * @param subTag タグ
     * @param className ログ出力対象クラス
     * @param logKind ログ種別
     * @param args ログ文字列
     *
     * <p>メソッド名自動出力対応</p>
     */
    public static void logStartAuto(String subTag, String className, eLogKind logKind,  Object... args) {
        String logString = formatMessage(logKind, args);
        startLog(subTag, className, callerMethodName(), logString);
    }


    /**
     * デバッグログ出力
     * @param subTag タグ
     * @param className String
     * @param method String
     * @param strMessage ログ文字列
     */
    public static void debugLog(String subTag, String className, String method, String strMessage) {
        // The tag and timestamp are captured on the calling thread before posting, so the thread
        // name and file time reflect the caller rather than the handler thread.
        String logTag = buildTag(subTag, className, method);
        final Calendar now = Calendar.getInstance();
        getHandler().post(() -> {
            Log.d(logTag, strMessage, null);
            writeLogEntry("D/" + logTag, strMessage, null, now);
        });
    }

    /**
     * エラーログ出力
     * @param subTag タグ
     * @param className String
     * @param method String
     * @param tr throwable
     * @param strMessage ログ文字列
     */
    public static void errorLog(String subTag, String className, String method, Throwable tr ,String strMessage) {
        String logTag = buildTag(subTag, className, method);
        final Calendar now = Calendar.getInstance();
        getHandler().post(() -> {
            Log.e(logTag, strMessage, tr);
            writeLogEntry("E/" + logTag, strMessage, tr, now);
        });
    }

    /**
     * ログ出力用ハンドラ取得
     * @return ハンドラ
     */
    public static synchronized Handler getHandler() {
        // Lazily starts one HandlerThread at the lowest priority, and synchronization makes
        // concurrent first calls share one handler. Posted entries run in posting order on its
        // looper.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("DebugLog", Process.THREAD_PRIORITY_LOWEST);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * コンテキスト設定
     */
    public synchronized static void setContext(Context cContext) {
        // Must be set before any file output: createLogFile and flushLogQueue return early or drop
        // lines while context is null.
        context = cContext;
    }

    /**
     * ログレベル設定
     * @param iLevel Log.XXX
     */
    public static synchronized void setLogLevel(int iLevel) {
        // Takes an android.util.Log priority constant; the logXxx methods drop any message below
        // it.
        logLevel = iLevel;
    }

    /**
     * インフォログ出力
     * @param subTag タグ
     * @param className String
     * @param method String
     * @param strMessage ログ文字列
     */

    public static void infoLog(String subTag, String className, String method, String strMessage) {
        String logTag = buildTag(subTag, className, method);
        final Calendar now = Calendar.getInstance();
        getHandler().post(() -> {
            Log.i(logTag, strMessage, null);
            writeLogEntry("I/" + logTag, strMessage, null, now);
        });
    }

    /**
     * 警告ログ出力
     * @param subTag タグ
     * @param className String
     * @param method String
     * @param tr throwable
     * @param strMessage ログ文字列
     */
    public static void warnLog(String subTag, String className, String method, Throwable tr , String strMessage) {
        String logTag = buildTag(subTag, className, method);
        final Calendar now = Calendar.getInstance();
        getHandler().post(() -> {
            Log.w(logTag, strMessage, tr);
            writeLogEntry("W/" + logTag, strMessage, tr, now);
        });
    }

    /**
     * Startログ出力
     * @param subTag タグ
     * @param className String
     * @param method String
     * @param strMessage ログ文字列
     */
    public static void startLog(String subTag, String className, String method, String strMessage) {
        String logTag = buildTag(subTag, className, method);
        final Calendar now = Calendar.getInstance();
        getHandler().post(() -> {
            Log.i(logTag, strMessage, null);
            writeLogEntry("S/" + logTag, strMessage, null, now);
        });
    }

    /**
     * VERBOSEログ出力
     * @param subTag タグ
     * @param className String
     * @param method String
     * @param strMessage ログ文字列
     */
    public static void verboseLog(String subTag, String className, String method, String strMessage) {
        String logTag = buildTag(subTag, className, method);
        final Calendar now = Calendar.getInstance();
        getHandler().post(() -> {
            Log.v(logTag, strMessage, null);
            writeLogEntry("V/" + logTag, strMessage, null, now);
        });
    }


    /**
     * 配列⇒String変換
     * @param objects オブジェクト配列
     * @return String
     */
    public static String arrayToString(Object[] objects)
    {
        // Recursively renders nested arrays; for example {1, {2, 3}} becomes "[1, [2, 3]]".
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("[");

        for (Object obj: objects) {
            if (obj instanceof Object[]) {
                stringBuilder.append(arrayToString((Object[])obj));
            } else {
                stringBuilder.append(obj);
            }
            stringBuilder.append(", ");
        }
        // The trailing ", " is trimmed only when at least one element was appended, so an empty
        // array gives "[]".
        if (objects.length > 0) {
            stringBuilder.setLength(stringBuilder.length() - 2);
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * ログタグ作成
     * @param subTag タグ
     * @param className String
     * @param method String
     * @return String result
     */
    public static String buildTag(String subTag, String className, String method) {
        // カレントスレッド名を装飾
        Thread currentThread = Thread.currentThread();
        String threadName = currentThread.getName();
        // Keeps only the part of the thread name after the last dot, or uses the thread id when
        // the name is empty. Example: tag "BLE", thread "main", class "Foo" and method "bar" give
        // "BLE [main] Foo#bar".
        if (!TextUtils.isEmpty(threadName)) {
            int index = threadName.lastIndexOf(".");
            threadName = threadName.substring((index + 1));
        } else {
            threadName = Long.toString(currentThread.getId());
        }

        return subTag + " [" + threadName + "] " + className + "#" + method;
    }

    /**
     * ログ文字列作成
     * @param eLogKind eLogKind項目
     * @param logValues String
     */
    public static String formatMessage(eLogKind eLogKind, Object... logValues) {
        // eLogKind must not be null, because the switch below dereferences it.
        String logString = "";
        if (logValues != null) {
            // A single non-null value is rendered alone, with Object arrays expanded. A single
            // byte[] is rendered by its toString here, because the 0x hex form applies only when
            // several values are given.
            if (logValues.length == 1 && logValues[0] != null) {
                // 項目が1つの場合の文字列変換
                if (logValues[0] instanceof Object[]) {
                    logString += arrayToString((Object[])logValues[0]);
                } else {
                    logString += logValues[0].toString();
                }
            } else {
                // 文字列変換
                StringBuilder strBuilder = new StringBuilder();
                // Values are concatenated with no separator, nulls appear as "null", and byte
                // arrays appear as 0x followed by hex. Example: ("len=", 3, new byte[]{1, 2})
                // gives "len=30x0102".
                for (Object param : logValues) {
                    if (param instanceof Object[]) {
                        strBuilder.append(arrayToString((Object[])param));
                    } else if (param instanceof byte[]) {
                        strBuilder.append("0x").append(DataConvert.bytesToHex((byte[])param));
                    } else {
                        strBuilder.append(param);
                    }
                }
                logString += strBuilder.toString();
            }
        }
        String logMessagePrifix = "";
        // S, E and SE wrap the text: S with "abc" gives "Start(abc)", and E with no text gives
        // just "End". M and LogKindNum leave the text unchanged.
        switch (eLogKind) {
            case S:     logMessagePrifix = "Start";      break;
            case E:     logMessagePrifix = "End";        break;
            case SE:    logMessagePrifix = "Start/End";  break;
            default:                                     break;
        }
        if (!logMessagePrifix.equals("")) {
            if (!logString.equals("")) {
                logString = logMessagePrifix + "(" + logString + ")";
            } else {
                logString = logMessagePrifix ;
            }
        }
        return logString;
    }

    /**
     * 呼び出し元メソッド名取得
     *
     * @return 呼び出し元メソッド名
     */
    public static String callerMethodName() {
        //スタックトレースのインデックス5の要素のメソッド名を取得
        int elementNum = 5;
        // Index 5 is a fixed depth, so the returned name is the intended caller only when this is
        // reached through the same chain of frames as in the Auto log methods. A shorter stack
        // would throw ArrayIndexOutOfBoundsException.
        StackTraceElement[] stacElements = Thread.currentThread().getStackTrace();
        return stacElements[elementNum].getMethodName();
    }

    /**
     * ログエントリ出力
     *
     * @param subTag ログ出力対象タグ
     * @param strMessage ログ文字列
     * @param tr スローワブル
     * @param now 現在時刻
     *
     */
    public synchronized static void writeLogEntry(String subTag, String strMessage, Throwable tr, Calendar now) {
        // Builds one line in the form "MM-dd HH:mm:ss.SSS: I/BLE [main] Foo#bar: text" plus a
        // newline. Calendar.MONTH is zero-based, hence the +1.
        StringBuilder logString = new StringBuilder();
        Locale l = Locale.US;
        logString.append(String.format(l, "%1$02d", (now.get(Calendar.MONTH) + 1)));
        logString.append("-");
        logString.append(String.format(l, "%1$02d", now.get(Calendar.DATE)));
        logString.append(" ");
        logString.append(String.format(l, "%1$02d", now.get(Calendar.HOUR_OF_DAY)));
        logString.append(":");
        logString.append(String.format(l, "%1$02d", now.get(Calendar.MINUTE)));
        logString.append(":");
        logString.append(String.format(l, "%1$02d", now.get(Calendar.SECOND)));
        logString.append(".");
        logString.append(String.format(l, "%1$03d", now.get(Calendar.MILLISECOND)));//ミリ秒を追加
        logString.append(": ").append(subTag).append(": ");
        if (strMessage != null) logString.append(strMessage);
        logString.append("\n");

        // Only the throwable's message goes to the file, on its own line; a null message is
        // written as "null".
        if (tr != null) {
            String strThrowable = tr.getMessage();
            logString.append(strThrowable);
            logString.append("\n");
        }

        boolean bScheduled;
        // A size below 2 after the offer means the queue was empty, so this entry submits a new
        // flush task. Otherwise it relies on the flush that an earlier entry scheduled.
        synchronized(lock){
            pendingLogs.offer(logString.toString());
            bScheduled = pendingLogs.size() < 2;
        }
        if (bScheduled){
            logExecutor.submit(DebugLog::flushLogQueue);
        }
    }


    /**
     * ログ種別
     */
    public enum eLogKind {
        S,
        E,
        SE,
        M,
        LogKindNum
    }
}
