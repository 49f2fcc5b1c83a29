package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * HT25的闹钟与LED设定，进入设定模式时写入设备后清空
 */
public class AlarmConfig {
    public static String ledId = "";
    /**
     * The target steps Flutter sent with its alarms (blesync SetTargetStepsAndArlms); reported back
     * with SetTargetStepsAndArlmsBack once the watch has taken the settings.
     */
    public static String targetSteps = "";
    public static final List<String> alarmEnables = new ArrayList<>();
    public static final List<String> alarmHours = new ArrayList<>();
    public static final List<String> alarmMinutes = new ArrayList<>();
    public static final List<String> alarmRepeats = new ArrayList<>();
    public static final List<String> alarmSlots = new ArrayList<>();
}
