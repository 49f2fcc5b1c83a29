package com.torvolio.ecg.pdf.buildconfig;

import com.evdabex.api.EvdaBexEcg;

import cn.com.elvodor.omronplus.App;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBpSyncSuccessCallDTO;

import java.util.HashMap;

/**
 * The ECG measurement in hand, shared by the ecg channel (EcgMeasureBridge), the ECG screens and
 * the blood-pressure sync (BpSyncManager): who is measured, with which device, the ECG, and the
 * blood pressure taken with it.
 */
public class AppStorage {
    /** The ECG device type of the measurement ("Alive", "Sakura", ...); "" when none is under way. */
    public static String ecgBpUiType = "";
    /** The ECG measured or shown; null until one is. */
    public static EvdaBexEcg ecgMeasureData;
    public static String ackUuid;
    public static String memberId;
    public static String memberName = "";
    public static String memberImg = "";
    public static long birthDayTimeStamp;
    public static Integer systolicGoal;
    public static Integer diastolicGoal;
    public static int paperSize;
    public static String reportAlias;
    public static String measureTime;
    /** The determination code (EcgHeartRateResultUtil) of the ECG last shown. */
    public static String determinationCode;

    /** The blood pressure taken with the ECG. */
    public static String ecgSystolic = "";
    public static String ecgDiastolic = "";
    public static String ecgBpMeasureTime;
    public static HashMap<String, Object> ecgBpDataMap;
    public static NativeBleBpSyncSuccessCallDTO ecgBpSyncResult = new NativeBleBpSyncSuccessCallDTO();

    /** CarePatch reports: sample rate and duration of the latest one. */
    public static int sampleRate;
    public static int duration;

    /** Where shared copies of reports are put, and where CarePatch report files are kept. */
    public static String storageDir = App.getAppContext().getCacheDir() + "/share";
    public static String thumbnailDir = App.getAppContext().getFilesDir() + "/thumbnail";
    public static String pdfDir = App.getAppContext().getFilesDir() + "/report";
    public static String originalDir = App.getAppContext().getFilesDir() + "/original";
    public static String enhancedDir = App.getAppContext().getFilesDir() + "/enhanced";
}
