/*
 * Routes log lines and numeric codes to two optional static listeners, one for BLE logs and one
 * for general logs. All methods are synchronized on the class, so they run one at a time, and a
 * call made while the matching listener is null is dropped. routeLog chooses the listener from the
 * class name of a frame on the calling thread's stack.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

public class BleLogRouter {
    public static BleLogListener bleListener;

    public static GeneralLogListener generalListener;

    public static synchronized String bundleToString(Bundle bundle){
        StringBuilder string = new StringBuilder("Bundle {");
        for(String key : bundle.keySet()){
            // Nested bundles are printed recursively and get no trailing semicolon; other values
            // go through append(Object), so a null value prints as null.
            string.append(" ").append(key).append(" => ").append(bundle.get(key) instanceof Bundle ? bundleToString(bundle.getBundle(key)) : bundle.get(key)).append(bundle.get(key) instanceof Bundle ? "" : ";");
        }
        string.append(" }  ");
        return string.toString();
    }

    public static synchronized void clearListeners(){
        bleListener = null;
        generalListener = null;
    }

    public static synchronized void routeLog(String name, String arguments){
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Frame 4 of the current thread's trace is taken as the origin of the log; a shorter trace
        // would throw.
        StackTraceElement stackTraceElement = stackTraceElements[4];
        // A class name containing "ohq" goes to the general listener unless it also contains
        // "ble", in which case the next line sends it to the BLE listener; any other class logs
        // nothing.
        if(stackTraceElement.getClassName().contains("ohq") && !(stackTraceElement.getClassName().contains("ble"))) logGeneral(name, arguments);
        if(stackTraceElement.getClassName().contains("ohq") && stackTraceElement.getClassName().contains("ble")) logBle(name, arguments);
    }

    public static synchronized void logBle(String name, String arguments){
        // Name and arguments are joined with a comma, so "connect" and "id=3" become
        // "connect,id=3".
        if (bleListener != null) bleListener.onLog(name + "," + arguments);
    }

    public static synchronized void logBleCode(int code){
        if (bleListener != null) bleListener.onCode(code);
    }

    public static synchronized void logGeneral(String name, String arguments){
        if (generalListener != null) generalListener.onLog(name + "," + arguments);
    }

    public static synchronized void logGeneralCode(int code){
        if (generalListener != null) generalListener.onCode(code);
    }

    public static synchronized void setListeners(BleLogListener listener, GeneralLogListener listenerGeneral){
        bleListener = listener;
        generalListener = listenerGeneral;
    }

    public interface BleLogListener {
        void onLog(String logString);
        void onCode(int code);
    }

    public interface GeneralLogListener {
        void onLog(String logString);
        void onCode(int code);
    }
}
