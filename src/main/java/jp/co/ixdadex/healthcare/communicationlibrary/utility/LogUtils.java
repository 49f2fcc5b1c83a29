/*
 * Static facade that forwards each logging call to DebugLog with the fixed module tag MOD_NAME put
 * first, so utility classes pass only a file label, a log kind and the message parts. Methods
 * without a method-name parameter call DebugLog's Auto variants or take the name from
 * DebugLog.callerMethodName(). logDisabled, logQuiet, logDisabledTagged and logPairDisabled have
 * empty bodies, so calls to them produce no output, although the caller still builds their
 * arguments.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

public class LogUtils
{
    // ログライブラリのモジュール名　モジュール名はモジュールの大分類の名称文字列
    final static String MOD_NAME = "[UTIL]";

    public static void logError( String file, String met, DebugLog.eLogKind eLogKind, Object... logs){
        DebugLog.logError( MOD_NAME, file, met,
                eLogKind, logs);
    }
    public static void logInfo( String file, String met, DebugLog.eLogKind eLogKind, Object... logs){
        DebugLog.logInfo( MOD_NAME, file, met,
                eLogKind, logs);
    }
    public static void logStart( String file, String met, DebugLog.eLogKind eLogKind, Object... logs){
        DebugLog.logStart( MOD_NAME, file, met,
                eLogKind, logs);
    }
    /**
     * The wrapper names do not match their targets: log goes to logErrorAuto, logFormatted to
     * logInfoAuto, logSimple to logStartAuto and logSimpleMessage to logWarnAuto, so choose a
     * wrapper by its target, not by its name.
     */
    public static void log(String file, DebugLog.eLogKind eLogKind, Object... logs){
        DebugLog.logErrorAuto( MOD_NAME, file,
                eLogKind, logs);
    }
    public static void logFormatted( String file, DebugLog.eLogKind eLogKind, Object... logs){
        DebugLog.logInfoAuto( MOD_NAME, file,
                eLogKind, logs);
    }
    public static void logSimple( String file, DebugLog.eLogKind eLogKind, Object... logs){
        DebugLog.logStartAuto( MOD_NAME, file,
                eLogKind, logs);
    }
    public static void logSimpleMessage( String file, DebugLog.eLogKind eLogKind, Object... logs){
        DebugLog.logWarnAuto( MOD_NAME, file,
                eLogKind, logs);
    }
    public static void logDisabled( String file, DebugLog.eLogKind eLogKind, Object... logs){
    }
    public static void logQuiet( String file, DebugLog.eLogKind eLogKind, Object... logs){
    }
    /**
     * logThrowable and logThrowableEnd differ only in that the first calls logErrorThrowable and
     * the second calls logWarnThrowable.
     */
    public static void logThrowable( String file, DebugLog.eLogKind eLogKind, Throwable t, Object... logs){
        DebugLog.logErrorThrowable( MOD_NAME, file, DebugLog.callerMethodName(), eLogKind,
                t, logs);
    }
    public static void logThrowableEnd( String file, DebugLog.eLogKind eLogKind, Throwable t, Object... logs){
        DebugLog.logWarnThrowable( MOD_NAME, file, DebugLog.callerMethodName(), eLogKind,
                t, logs);
    }
    public static void logWithThrowable( String file, String met, DebugLog.eLogKind eLogKind, Throwable t, Object... logs){
        DebugLog.logErrorThrowable( MOD_NAME, file, met,
                eLogKind, t, logs);
    }
    /**
     * logPairMessage and logPairThrowable take an explicit method name and use DebugLog's warn
     * calls.
     */
    public static void logPairMessage( String file, String met, DebugLog.eLogKind eLogKind, Object... logs){
        DebugLog.logWarn( MOD_NAME, file, met,
                eLogKind, logs);
    }
    public static void logPairThrowable( String file, String met, DebugLog.eLogKind eLogKind, Throwable t, Object... logs){
        DebugLog.logWarnThrowable( MOD_NAME, file, met,
                eLogKind, t, logs);
    }
    public static void logDisabledTagged( String file, String met, DebugLog.eLogKind eLogKind, Object... logs){}
    public static void logPairDisabled( String file, String met, DebugLog.eLogKind eLogKind, Object... logs){}
}
