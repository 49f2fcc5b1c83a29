/*
 * Groups static entry points for starting and resetting and for setting mode, level, label and
 * gain.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class DeviceCommands {
    
    public static void start() {
    }
    
    public static void reset() {
    }
    
    public static void setMode(int mode) {
    }

    public static void setLevel(int level) {
    }

    public static void setLabel(String label) {
    }
    
    public static void setGain(int gain) {
    }
}
