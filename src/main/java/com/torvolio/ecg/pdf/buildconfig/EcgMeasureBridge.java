/*
 * Connects the Flutter method channel "com.elvodor.omronplus/ecg" to the native ECG screens and to
 * the CarePatch measurement manager. setupChannel must run first: it stores the context and
 * handler, creates the channel, registers one broadcast receiver per application context, and
 * installs the handler that dispatches each incoming method by name. Data for the native screens
 * is written into static AppStorage fields before each activity is started. Results go back to
 * Flutter in two ways: through handler-posted calls on this same channel, or, for CarePatch
 * measurements and complaints, through BpChannelManager. The ackUuid field is shared by the
 * CarePatch report callback and the complaint callback.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBpSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.utils.ecg.EcgAliveConfigUtil;
import cn.com.elvodor.omronplus.utils.ecg.EcgHeartRateResultUtil;
import cn.com.elvodor.omronplus.view.ecg.EcgSyncActivity;
import cn.com.elvodor.omronplus.view.ecg.LastResultActivity;

import com.evdabex.api.EvdaBexDevice;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.EcgEvaluation;
import com.evdabex.api.FilterType;
import com.evdabex.api.LeadConfiguration;
import com.evdabex.api.RecordingConfiguration;
import com.evdabex.api.RecordingDeviceInfo;
import com.torvolio.common.bean.CarePatchECGReport;
import com.torvolio.common.bean.CarePatchUserInfo;
import com.torvolio.common.bean.NSError;
import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton bridge. context, handler and channel stay null until setupChannel runs, so every path
 * that starts an activity or posts to Flutter depends on that call having happened first.
 */
public class EcgMeasureBridge {
    private Context context;
    private Handler handler;
    MethodChannel channel;
    /**
     * UUID of the latest CarePatch report. It is cleared when a measurement starts, set in
     * onSuccess from the PDF file name, and read by the complaint callback so that a complaint is
     * sent with that report's UUID.
     */
    String ackUuid = "";

    /**
     * Log tag used for every log line here. getTag exposes it to the anonymous callbacks.
     */
    private static final String TAG = "uo1";

    /**
     * Rebuilds a stored measurement from the Flutter argument map. It then either uploads it again
     * through CarePatchManager, or stores it in AppStorage and opens LastResultActivity.
     */
    private void showEcgDetailPage(Map arguments) {
        String time = (String) arguments.get("measureTime");
        long milliseconds = 0L;
        try {
            // The time is parsed in the device's default time zone. If parsing fails, milliseconds
            // stays 0 and the rest of the method still runs with that value.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            milliseconds = date.getTime();
        } catch (ParseException e) {
            AppLogger.exception(e, TAG, "checkEcgDetailPage", e.getMessage());
            e.printStackTrace();

        }
        String deviceType = (String) arguments.get("deviceType");
        // deviceType must be non-null. CarePatch and ChoiceMMed results are rebuilt and uploaded
        // again; every other type opens the EvdaBex result page.
        if (deviceType.equals("CarePatch") || deviceType.equals("ChoiceMMed")) {
            CarePatchECGReport report = new CarePatchECGReport();
            report.setStartTime(milliseconds);
            // Duration and sample rate are not taken from the arguments. They come from
            // AppStorage, so they hold the last values written there, for example by the CarePatch
            // onSuccess callback below.
            report.setDuration(AppStorage.duration);
            report.setMemo((String) arguments.get("cpmemo"));
            report.setLabel((String) arguments.get("cplabel"));
            report.setSampleRate(AppStorage.sampleRate);
            final String imgPathName = (String) arguments.get("imgPathName");
            final String pdfPathName = (String) arguments.get("pdfPathName");
            String hrStr = (String) arguments.get("ackaverageHeartRate");
            // 获取内部存储文件地址
            File filesDir = context.getFilesDir();
            System.out.println("[Oplus] file is " + filesDir.getPath().toString());
            // Only file names come from Flutter; the directories are rebuilt here. For example,
            // pdfPathName "abc.pdf" becomes filesDir + "/report/abc.pdf".
            report.setPdfFilePath(filesDir.getPath() + "/report/" + pdfPathName);
            report.setThumbnailFilePath(filesDir.getPath() + "/thumbnail/" + imgPathName);
            AlgorithmOutput algorithmOutput = new AlgorithmOutput();
            // ackaverageHeartRate must be an integer string. A null value or a value such as
            // "72.0" makes parseInt throw NumberFormatException.
            algorithmOutput.setAveHR(Integer.parseInt(hrStr));
            // These two codes are the ones onSuccess produced from AlgorithmOutput flags, and the
            // chains below map them back. Because onSuccess defaults to NORMAL, a report with no
            // flag set comes back here with other set to true. Both strings must be non-null.
            String kaiResult = (String) arguments.get("ackkaiResult");
            String sinus = (String) arguments.get("cpsinus");
            // 设置报告数据
            if (kaiResult.equals(EcgHeartRateResultUtil.EcgEvdaBexDetermination.UNREADABLE.getCode())) {
                // 不可读
                algorithmOutput.setNs(true);
            } else if (kaiResult.equals(EcgHeartRateResultUtil.EcgEvdaBexDetermination.AFIB.getCode())) {
                // afib
                algorithmOutput.setAf(true);
            } else if (kaiResult.equals(EcgHeartRateResultUtil.EcgEvdaBexDetermination.NORMAL.getCode())) {
                // 正常窦性
                algorithmOutput.setOther(true);
            } else {
                // For an unrecognised code, af and other are set false. ns keeps whatever a new
                // AlgorithmOutput holds.
                algorithmOutput.setAf(false);
                algorithmOutput.setAf(false);
                algorithmOutput.setOther(false);
            }
            // sinus
            if (sinus.equals(EcgHeartRateResultUtil.Sinus.SYCHNOSPHYGMIA.getCode())) {
                // 窦速
                algorithmOutput.setSinusT(true);
            } else if (sinus.equals(EcgHeartRateResultUtil.Sinus.BRADYCARDIA.getCode())) {
                //窦缓
                algorithmOutput.setSinusB(true);
            } else {
                algorithmOutput.setSinusT(false);
                algorithmOutput.setSinusB(false);
            }
            report.setResult(algorithmOutput);
            AppLogger.info(TAG, "checkEcgDetailPage", "22报告详细数据：" + report.toString());
            // The complaint callback passed here is empty, so complaints raised during this upload
            // are not forwarded to Flutter, unlike in measureWithCarePatch.
            CarePatchManager.getInstance().uploadReport(report, new SyncResultCallback() {
                @Override
                public void onComplaintSubmitted(String label, String memo) {

                }
            });
        } else {
            AppLogger.info(TAG, "checkEcgDetailPage", "[Flutter Oplus] 获取到的时间戳是 " + milliseconds);
            String ackUuid = (String) arguments.get("ackUuid");

            EvdaBexEcg ecg = new EvdaBexEcg();
            ecg.setUuid(ackUuid);
            // Recording files are addressed by UUID. For example, uuid "abc" gives
            // ecgs/ecg-abc.atc for raw data and ecgs/ecg-enhanced-abc.atc for enhanced data.
            ecg.setFilesDirectory(new File(context.getFilesDir() + "/ecgs"));
            ecg.setRawAtcPath(context.getFilesDir() + "/ecgs/ecg-" + ackUuid + ".atc");
            ecg.setEnhancedAtcPath(context.getFilesDir() + "/ecgs/ecg-enhanced-" + ackUuid + ".atc");

            ecg.setRecordedAtMs(milliseconds);

            // Going through String.valueOf accepts either a string or a boxed number. A missing
            // value becomes "null" and makes parseLong throw.
            ecg.setDurationMs(Long.parseLong(String.valueOf(arguments.get("ackduration"))));

            // Device info is fixed to IXDADEX_COMPLETE, single lead, with no identity fields,
            // whatever device actually recorded the ECG.
            RecordingDeviceInfo deviceInfo = new RecordingDeviceInfo();
            deviceInfo.setDevice(EvdaBexDevice.IXDADEX_COMPLETE);
            deviceInfo.setDeviceUuid(null);
            deviceInfo.setHardwareVersion(null);
            deviceInfo.setFirmwareVersion(null);
            deviceInfo.setSerialNumber(null);
            deviceInfo.setBatteryLevel(null);
            deviceInfo.setLeadConfiguration(LeadConfiguration.SINGLE);
            ecg.setDeviceInfo(deviceInfo);

            RecordingConfiguration config = new RecordingConfiguration(EvdaBexDevice.IXDADEX_COMPLETE, LeadConfiguration.SINGLE);
            config.setDevice(EvdaBexDevice.IXDADEX_COMPLETE);
            config.setLeads(LeadConfiguration.SINGLE);
            // Any value other than ENHANCED's server code gives ORIGINAL. A missing value, null or
            // the string "null" also falls back to ORIGINAL.
            int lvboType = hasValue(arguments, "ackfilterType") ? Integer.parseInt((String) arguments.get("ackfilterType")) : EcgAliveConfigUtil.LvBoType.ORIGINAL.getServerType();
            FilterType filterType = lvboType == EcgAliveConfigUtil.LvBoType.ENHANCED.getServerType() ? FilterType.ENHANCED : FilterType.ORIGINAL;
            config.setFilterType(filterType);
            // Recording limits are fixed rather than read from the arguments: a 30-second maximum
            // from SECONDS_30 and a 10-second reset.
            config.setMaxDurationSeconds(EcgAliveConfigUtil.DurationSeconds.SECONDS_30.getDurationSeconds());
            config.setResetDurationSeconds(10);
            int lv = hasValue(arguments, "ackfrequency") ? Integer.parseInt((String) arguments.get("ackfrequency")) : EcgAliveConfigUtil.LvBo.MAINS_FREQUENCY_60Hz.getServerType();
            // Only the 60 Hz server code gives 60; every other code gives 50. When ackfrequency is
            // absent the default is the 60 Hz code, so the result is 60.
            int mainsFrequency = lv == EcgAliveConfigUtil.LvBo.MAINS_FREQUENCY_60Hz.getServerType() ? 60 : 50;
            config.setMainsFrequency(mainsFrequency);
            int leads = hasValue(arguments, "leadsConfig") ? Integer.parseInt((String) arguments.get("leadsConfig")) : EcgAliveConfigUtil.LeadsConfig.SINGLE.getServerType();
            // Only SIX's server code gives six leads; any other value, or none, gives a single
            // lead. This overrides the SINGLE leads set at construction.
            LeadConfiguration leadsValue = leads == EcgAliveConfigUtil.LeadsConfig.SIX.getServerType() ? LeadConfiguration.SIX : LeadConfiguration.SINGLE;
            config.setLeads(leadsValue);
            ecg.setRecordingConfiguration(config);

            EcgEvaluation evaluation = buildEvaluation(arguments);
            ecg.setEcgEvaluation(evaluation);
            // Blood pressure values are stored as strings, or "" when absent. measurementMap sends
            // them back unchanged.
            if (arguments.get("diastolic") != null) {
                AppStorage.ecgDiastolic = String.valueOf(arguments.get("diastolic"));
            } else {
                AppStorage.ecgDiastolic = "";
            }
            if (arguments.get("systolic") != null) {
                AppStorage.ecgSystolic = String.valueOf(arguments.get("systolic"));
            } else {
                AppStorage.ecgSystolic = "";
            }
            // These AppStorage fields are written before LastResultActivity starts.
            // AppStorage.ackUuid is read from the map directly, not from the local variable or the
            // field of the same name.
            AppStorage.ackUuid = (String) arguments.get("ackUuid");
            AppStorage.ecgMeasureData = ecg;
            AppStorage.memberId = (String) arguments.get("memberId");
            AppStorage.memberName = (String) arguments.get("name");
            AppStorage.memberImg = (String) arguments.get("memberImg");
            // Stored as a millisecond string, for example "0" when the time failed to parse.
            AppStorage.measureTime = String.valueOf(milliseconds);
            Object stampObj = arguments.get("birthDayTimeStamp");
            // The Flutter standard codec delivers integers that fit in 32 bits as Integer and
            // larger ones as Long, so both are unboxed here. Any other type throws
            // ClassCastException.
            long stamp = hasValue(arguments, "birthDayTimeStamp") ? (stampObj instanceof Integer ? (Integer) arguments.get("birthDayTimeStamp") : (Long) arguments.get("birthDayTimeStamp")) : 0L;
            AppStorage.birthDayTimeStamp = stamp;
            // The paper size defaults to A_4's server code when absent.
            int paperSize = hasValue(arguments, "ackpaperSize") ? Integer.parseInt((String) arguments.get("ackpaperSize")) : EcgAliveConfigUtil.PaperSize.A_4.getServerType();
            AppStorage.paperSize = paperSize;
            AppStorage.ecgBpUiType = deviceType;
            AppStorage.reportAlias = (String) arguments.get("reportAlias");
            Intent intent = new Intent(context, LastResultActivity.class);
            intent.putExtra("token", "1");
            intent.putExtra("user_id", "1");
            intent.putExtra("ecg_type", 0);
            context.startActivity(intent);
        }

    }

    private static EcgMeasureBridge instance = null;

    private EcgMeasureBridge() {
    }

    /**
     * Lazily creates the single bridge. The same instance must receive setupChannel before any
     * other use.
     */
    public static EcgMeasureBridge getInstance() {
        if (instance == null) {
            synchronized (EcgMeasureBridge.class) {
                if (instance == null) {
                    instance = new EcgMeasureBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards a submitted complaint to Flutter through BpChannelManager, not through this
     * bridge's channel. Code 200 is sent together with the report UUID, memo and label.
     */
    private void sendEcgComplaint(String uuid, String label, String memo) {
        AppLogger.info(TAG, "insertEcgComplaint", "心电触发主诉流程 成功：label = " + label + " memo = " + memo);
        Map resultMap = new HashMap();
        resultMap.put("code", 200);
        resultMap.put("ackUuid", uuid);
        resultMap.put("cpmemo", memo);
        resultMap.put("cplabel", label);
        AppLogger.info(TAG, "insertEcgComplaint", "心电触发主诉流程 下发数据：resultMap = " + resultMap);

        BpChannelManager.getInstance().notifyEcgComplaintData(resultMap);
    }

    /**
     * True only when the key is present, its value is non-null, and the value is not the literal
     * string "null". For example, {"ackfrequency": "null"} counts as absent. A non-string value
     * such as an Integer always counts as present.
     */
    private boolean hasValue(Map arguments, String key) {
        return arguments.containsKey(key)
                && arguments.get(key) != null
                && !arguments.get(key).equals("null");
    }

    /**
     * Builds the evaluation from the Flutter strings. The determination is derived from kaiResult
     * by EcgHeartRateResultUtil.toEvdaBex. inverted is true only for "true" in any letter case,
     * and null counts as false.
     */
    private EcgEvaluation buildEvaluation(Map argumentsMap) {
        EcgEvaluation evaluation = new EcgEvaluation();
        String kaiResult = (String) argumentsMap.get("ackkaiResult");
        String kaiVersion = (String) argumentsMap.get("ackkaiVersion");
        String aveHr = (String) argumentsMap.get("ackaverageHeartRate");
        String cpAveHR = (String) argumentsMap.get("cpaveHR");
        String kaiisInvertedStr = (String) argumentsMap.get("ackkaiisInverted");
        boolean kaiisInverted = kaiisInvertedStr == null ? false : Boolean.parseBoolean(kaiisInvertedStr);
        evaluation.setKaiResult(kaiResult);
        evaluation.setDetermination(EcgHeartRateResultUtil.toEvdaBex(kaiResult));
        evaluation.setKardiaAiVersion(kaiVersion);
        // Prefers the EvdaBex heart rate and falls back to cpaveHR; at least one must be a
        // parsable float.
        evaluation.setAverageHeartRate(aveHr != null ? Float.valueOf(aveHr) : Float.valueOf(cpAveHR));
        evaluation.setInverted(kaiisInverted);
        return evaluation;
    }

    /**
     * Clears the per-session ECG and blood pressure fields before a new sync screen. memberId, the
     * birthday timestamp and the goals are not touched, so values the channel handler set just
     * before survive.
     */
    private void resetSessionState() {
        AppStorage.ecgBpSyncResult = new NativeBleBpSyncSuccessCallDTO();
        AppStorage.ecgMeasureData = null;
        AppStorage.ecgSystolic = "";
        AppStorage.ecgDiastolic = "";
        AppStorage.memberName = "";
        AppStorage.memberImg = "";
    }

    /**
     * Passes the three raw argument values, of whatever type they are, to SdkOptionStore under the
     * keys ecg_time, ecg_lvbo and ecg_lvbo_type.
     */
    private void saveSdkOptions(Map arguments) {
        SdkOptionStore.put(context, "ecg_time", arguments.get("ackduration"));
        SdkOptionStore.put(context, "ecg_lvbo", arguments.get("ackfrequency"));
        SdkOptionStore.put(context, "ecg_lvbo_type", arguments.get("ackfilterType"));
    }

    private void initMeasureTime() {
        // -1 marks a missing entry. Only then is the default 30000 written; an existing value is
        // kept.
        int measure_time = (int) SdkOptionStore.get(context, "MEASURE_TIME", -1);
        if (measure_time == -1) {
            measure_time = 30000;
            SdkOptionStore.put(context, "MEASURE_TIME", measure_time);  // 设置默认值
        }
    }

    private void shareEcgFile(Map argumentsMap) {
        String path = (String) argumentsMap.get("path");
        String fileType = (String) argumentsMap.get("file_type");
        File file = new File(path);
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        if (fileType.equals("pdf")) {
            shareIntent.setType("application/pdf");
        } else {
            shareIntent.setType("*/*");
        }
        context.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    private void startAliveSync(String deviceType, String memberName, String memberImg) {
        // Session state is reset first, because the reset blanks memberName and memberImg; the
        // assignments that follow would otherwise be wiped.
        resetSessionState();
        AppStorage.ecgBpUiType = deviceType;
        AppStorage.memberName = memberName;
        AppStorage.memberImg = memberImg;
        Intent intent = new Intent(context, EcgSyncActivity.class);
        intent.putExtra("ecg_type", EcgAliveConfigUtil.MeasureType.ALIVE.getType());
        context.startActivity(intent);
    }

    /**
     * Only the exact string "Alive" opens the Alive sync screen. Every other type, including
     * "Sakura", opens it with the SAKURAONE measure type. A null deviceType throws.
     */
    private void openSyncPage(String deviceType, String memberName, String memberImg) {
        if (deviceType.equals("Alive")) {
            startAliveSync(deviceType, memberName, memberImg);
        } else {
            startSakuraSync(deviceType, memberName, memberImg);
        }
    }

    private void startSakuraSync(String deviceType, String memberName, String memberImg) {
        resetSessionState();
        AppStorage.ecgBpUiType = deviceType;
        AppStorage.memberName = memberName;
        AppStorage.memberImg = memberImg;

        Intent intent = new Intent(context, EcgSyncActivity.class);
        intent.putExtra("ecg_type", EcgAliveConfigUtil.MeasureType.SAKURAONE.getType());
        context.startActivity(intent);
    }

    /**
     * Starts a CarePatch measurement. It clears ackUuid, makes sure MEASURE_TIME has a default,
     * builds the report and complaint callbacks, and passes user info only when isWithUserInfo is
     * true.
     */
    void measureWithCarePatch(Map arguments, boolean isWithUserInfo) {
        AppLogger.info(TAG, "kapaqiMeasu", "执行心电卡帕奇");
        ackUuid = "";
        initMeasureTime();
        // 报告回调
        CarePatchMeasureCallback carePatchMeasureCallback = new CarePatchMeasureCallback() {
            @Override
            public void onSuccess(CarePatchECGReport carePatchECGReport) {
                AppLogger.info(getTag(), "kapaqiMeasu", "1报告回调 成功：" + carePatchECGReport.toString());
                Map resultMap = new HashMap<>();
                Date date = new Date(carePatchECGReport.getStartTime());
                resultMap.put("code", 200);
                resultMap.put("deviceType", arguments.get("deviceType"));
                resultMap.put("ackaverageHeartRate", carePatchECGReport.getResult().getAveHR());
                resultMap.put("measureDate", DateUtil.fullDateTimeFormat.format(date));
                resultMap.put("deviceDigId", "ChoiceMMed");
                // Flags are checked in the order ns, af, other, so ns wins. For example, ns and af
                // both true give UNREADABLE with a heart rate of 0. No flag set leaves NORMAL.
                String result = EcgHeartRateResultUtil.EcgEvdaBexDetermination.NORMAL.getCode();
                AppLogger.info(getTag(), "kapaqiMeasu", "2报告回调 成功：" + carePatchECGReport.getResult().getErrorType().name());
                if (carePatchECGReport.getResult().isNs()) {
                    result = EcgHeartRateResultUtil.EcgEvdaBexDetermination.UNREADABLE.getCode();
                    resultMap.put("ackaverageHeartRate", 0);
                } else if (carePatchECGReport.getResult().isAf()) {
                    result = EcgHeartRateResultUtil.EcgEvdaBexDetermination.AFIB.getCode();
                } else if (carePatchECGReport.getResult().isOther()) {
                    result = EcgHeartRateResultUtil.EcgEvdaBexDetermination.NORMAL.getCode();
                }
                resultMap.put("ackkaiResult", result);
                resultMap.put("ackkaiisInverted", false);
                // Sinus
                String sinusResult = EcgHeartRateResultUtil.Sinus.NORMAL.getCode();
                if (carePatchECGReport.getResult().isSinusT()) {
                    sinusResult = EcgHeartRateResultUtil.Sinus.SYCHNOSPHYGMIA.getCode();
                } else if (carePatchECGReport.getResult().isSinusB()) {
                    sinusResult = EcgHeartRateResultUtil.Sinus.BRADYCARDIA.getCode();
                }
                resultMap.put("cpsinus", sinusResult);
                resultMap.put("cpmemo", carePatchECGReport.getMemo());
                resultMap.put("cplabel", carePatchECGReport.getLabel());

                // 缩略图
                String thumbnailFilePath = carePatchECGReport.getThumbnailFilePath();
                // Each file is copied into the matching AppStorage directory under its own file
                // name, and only that name is sent to Flutter.
                String[] path = thumbnailFilePath.split("/");
                FileCopyUtil.copy(thumbnailFilePath, AppStorage.thumbnailDir + "/" + path[path.length - 1]);
                resultMap.put("imgPathName", path[path.length - 1]);
                // PDF
                String pdfFilePath = carePatchECGReport.getPdfFilePath();
                String[] pdfpath = pdfFilePath.split("/");
                FileCopyUtil.copy(pdfFilePath, AppStorage.pdfDir + "/" + pdfpath[pdfpath.length - 1]);
                resultMap.put("pdfPathName", pdfpath[pdfpath.length - 1]);
                // 原始数据
                String originalPath = carePatchECGReport.getDatFilePath();
                String[] datpath = originalPath.split("/");
                FileCopyUtil.copy(originalPath, AppStorage.originalDir + "/" + datpath[datpath.length - 1]);
                resultMap.put("originalPathName", datpath[datpath.length - 1]);
                // 滤波数据
                String enhancedFilePath = carePatchECGReport.getDatFilterFilePath();
                String[] enhancedFilePathPath = enhancedFilePath.split("/");
                FileCopyUtil.copy(enhancedFilePath, AppStorage.enhancedDir + "/" + enhancedFilePathPath[enhancedFilePathPath.length - 1]);
                resultMap.put("enhancedPathName", enhancedFilePathPath[enhancedFilePathPath.length - 1]);
                // The UUID is the PDF file name up to its first dot. For example, ".../abc.pdf"
                // gives "abc", and "a.b.pdf" gives "a".
                String[] audiopath = pdfpath[pdfpath.length - 1].split("\\.");
                resultMap.put("ackUuid", audiopath[0]);
                AppLogger.info(getTag(), "kapaqiMeasu", "3报告回调 成功：" + pdfpath[pdfpath.length - 1]);
                AppLogger.info(getTag(), "kapaqiMeasu", "4报告回调 成功：" + resultMap.toString());
                // Kept for a later showEcgDetailPage call on a CarePatch report, which reads both
                // values from AppStorage.
                AppStorage.sampleRate = carePatchECGReport.getSampleRate();
                AppStorage.duration = carePatchECGReport.getDuration();
                // Setting the field here lets a complaint submitted after this report carry its
                // UUID. Before onSuccess runs, the UUID is "" from the reset at the start of the
                // method.
                ackUuid = (String) resultMap.get("ackUuid");
                resultMap.put("ackduration", carePatchECGReport.getDuration());
                // CarePatch results are always reported as single-lead.
                int leads = EcgAliveConfigUtil.LeadsConfig.SINGLE.getServerType();
                resultMap.put("leadsConfig", leads);
                BpChannelManager.getInstance().notifyEcgData(resultMap);
            }

            @Override
            public void onError(NSError NSError) {
                AppLogger.error(getTag(), "kapaqiMeasu", "报告回调 onError：" + NSError.toString());
                // The error is only logged and shown as a toast; nothing is sent to Flutter.
                Toast.makeText(context, NSError.getDescription(), Toast.LENGTH_SHORT).show();
            }
        };
        // 主诉上传回调
        SyncResultCallback syncResultCallback = new SyncResultCallback() {
            @Override
            public void onComplaintSubmitted(String label, String memo) {
                // Reads the field at complaint time, so the UUID is the one from the most recent
                // onSuccess.
                sendEcgComplaint(ackUuid, label, memo);
            }
        };
        CarePatchUserInfo carePatchUserInfo = null;
        if (isWithUserInfo) {
            try {
                String name = (String) arguments.get("name");
                String age = (String) arguments.get("age");
                String gender = (String) arguments.get("gender");
                // Gender is shifted by one, so "0" becomes 1 and "1" becomes 2. If name, age or
                // gender fails to parse, the exception is logged, carePatchUserInfo stays null,
                // and the measurement still starts, just as it would without user info.
                carePatchUserInfo = new CarePatchUserInfo(name, Integer.parseInt(age), Integer.parseInt(gender) + 1);
            } catch (Exception e) {
                AppLogger.info(TAG, "kapaqiMeasu", "卡帕奇SDK设置人员信息异常");
            }
            CarePatchManager.getInstance().measure(carePatchUserInfo, carePatchMeasureCallback, syncResultCallback);
        } else {
            CarePatchManager.getInstance().measure(null, carePatchMeasureCallback, syncResultCallback);
        }
    }

    /**
     * context is stored before registerScreenEvents, which needs it. Calling this again replaces
     * the channel and handler, but the receiver is not registered again for the same application
     * context.
     */
    public void setupChannel(Context context, BinaryMessenger binaryMessenger, Handler handler) {
        this.context = context;
        String channelName = "com.elvodor.omronplus/ecg";
        channel = new MethodChannel(binaryMessenger, channelName);
        this.handler = handler;
        registerScreenEvents();
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                switch (call.method) {
                    case "shareECGfile":
                        Map data = (Map) call.arguments;
                        shareEcgFile(data);
                        break;
                    // Unlike HeartDeviceAlive, this path does not reset session state, and it
                    // passes deviceType and the caller's measureType as extras. A missing
                    // measureType fails when it is unboxed to int.
                    case "openAliveSyncPage":
                        Map shareMeasureTypeMap = (Map) call.arguments;
                        AppStorage.memberId = (String) shareMeasureTypeMap.get("memberId");
                        Object stampObj = shareMeasureTypeMap.get("birthDayTimeStamp");
                        AppStorage.birthDayTimeStamp = hasValue(shareMeasureTypeMap, "birthDayTimeStamp") ? (stampObj instanceof Integer ? (Integer) shareMeasureTypeMap.get("birthDayTimeStamp") : (Long) shareMeasureTypeMap.get("birthDayTimeStamp")) : 0;
                        AppStorage.systolicGoal = (Integer) shareMeasureTypeMap.get("systolicGoal");
                        AppStorage.diastolicGoal = (Integer) shareMeasureTypeMap.get("diastolicGoal");
                        AppStorage.memberName = (String) shareMeasureTypeMap.get("memberName");
                        Intent intent = new Intent(context, EcgSyncActivity.class);
                        String deviceType = (String) shareMeasureTypeMap.get("deviceType");
                        intent.putExtra("deviceType", deviceType);
                        int measureType = (int) shareMeasureTypeMap.get("measureType");
                        intent.putExtra("ecg_type", measureType);
                        context.startActivity(intent);
                        break;
                    // Both this method and HeartDeviceCarePatch measure with user info; the
                    // WithOutUserInfo variant passes null to the manager.
                    case "HeartDeviceChoiceMMed":
                        Map arguments = (Map) call.arguments;
                        AppLogger.info(getTag(), "HeartDeviceChoiceMMed", "执行心电卡帕奇传入用户信息");
                        measureWithUserInfo(arguments);
                        break;
                    case "HeartDeviceChoiceMMedWithOutUserInfo":
                        Map carePatchWithOutUserInfoArguments = (Map) call.arguments;
                        AppLogger.info(getTag(), "HeartDeviceChoiceMMedWithOutUserInfo", "执行心电卡帕奇不传用户信息");
                        measureWithCarePatch(carePatchWithOutUserInfoArguments, false);
                        break;
                    case "HeartDeviceCarePatch":
                        Map carePatchArguments = (Map) call.arguments;
                        measureWithUserInfo(carePatchArguments);
                        break;
                    // The goals are stored before the detail page is built; a missing goal is
                    // stored as null.
                    case "HeartSakuraOneDetail":
                        Map sakuraOneArguments = (Map) call.arguments;
                        AppStorage.systolicGoal = (Integer) sakuraOneArguments.get("systolicGoal");
                        AppStorage.diastolicGoal = (Integer) sakuraOneArguments.get("diastolicGoal");
                        showEcgDetailPage(sakuraOneArguments);
                        break;
                    // Both method names take the same path. openSyncPage chooses the screen from
                    // deviceType, not from the method name.
                    case "HeartDeviceAlive":
                    case "HeartDeviceSakura":  // 心跳设备 Alive
                        Map hearAliveArguments = (Map) call.arguments;
                        AppStorage.memberId = (String) hearAliveArguments.get("memberId");
                        Object stampObj2 = hearAliveArguments.get("birthDayTimeStamp");
                        AppStorage.birthDayTimeStamp = hasValue(hearAliveArguments, "birthDayTimeStamp") ? (stampObj2 instanceof Integer ? (Integer) hearAliveArguments.get("birthDayTimeStamp") : (Long) hearAliveArguments.get("birthDayTimeStamp")) : 0;
                        AppStorage.systolicGoal = (Integer) hearAliveArguments.get("systolicGoal");
                        AppStorage.diastolicGoal = (Integer) hearAliveArguments.get("diastolicGoal");
                        openSyncPage((String) hearAliveArguments.get("deviceType"), (String) hearAliveArguments.get("memberName"), (String) hearAliveArguments.get("memberImg"));
                        break;
                    case "shareECGPdfFile":
                        Map pdfValue = (Map) call.arguments;
                        EcgPdfUtils.shareEcgPdf(context, pdfValue);
                        break;
                    case "setAliveSDKOptionToSP":
                        Map sharedPreferencesValue = (Map) call.arguments;
                        saveSdkOptions(sharedPreferencesValue);
                        break;
                    // Only unmatched method names get a reply, notImplemented; the handled cases
                    // send none.
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }


    /**
     * The ECG screens report by broadcast; these go on to Flutter over this channel: the recording
     * screen's settings button, the result screen's "record again", and the measurement once its
     * ECG is saved and again once its blood pressure is in. Registered once with the application.
     */
    private void registerScreenEvents() {
        Context app = context.getApplicationContext();
        // The receiver's application context is remembered, so repeated setupChannel calls with
        // the same application register nothing new. The receiver stays registered for the
        // application's lifetime.
        if (app == screenEventsApp) {
            return;
        }
        screenEventsApp = app;
        BroadcastReceiver screenEvents = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Map<String, Object> map = new HashMap<>();
                switch (intent.getAction()) {
                    case "openAliveSettingPage":
                        map.put("deviceType", intent.getStringExtra("deviceType"));
                        map.put("ecgType", intent.getIntExtra("ecgType", 0));
                        notifyOpenAliveSettingPage(map);
                        break;
                    case "measureByAliveLibDevice":
                        map.put("ecgType", intent.getIntExtra("ecgType", 0));
                        notifyTryAgain(map);
                        break;
                    // This case covers "deviceEcgData" and "sysncbpEcgData". The stored
                    // measurement is re-sent only if showEcgDetailPage has stored one and no reset
                    // has cleared it since.
                    default:
                        if (AppStorage.ecgMeasureData != null) {
                            notifyShareEcgData(measurementMap(AppStorage.ecgMeasureData));
                        }
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("openAliveSettingPage");
        filter.addAction("measureByAliveLibDevice");
        filter.addAction("deviceEcgData");
        filter.addAction("sysncbpEcgData");
        // The overload that takes flags exists from API 33; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(screenEvents, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(screenEvents, filter);
        }
    }

    /**
     * Application context the screen-event receiver was registered with; null until the first
     * registration.
     */
    private Context screenEventsApp;

    /**
     * A measurement under the keys and in the form HeartSakuraOneDetail reads it back.
     */
    private Map<String, Object> measurementMap(EvdaBexEcg ecg) {
        // The ecg must carry a recording configuration and an evaluation, which showEcgDetailPage
        // always sets.
        RecordingConfiguration config = ecg.getRecordingConfiguration();
        Float heartRate = ecg.getEcgEvaluation().getAverageHeartRate();
        Map<String, Object> map = new HashMap<>();
        map.put("deviceType", AppStorage.ecgBpUiType);
        map.put("memberId", AppStorage.memberId);
        map.put("measureTime", DateUtil.fullDateTimeFormat.format(new Date(ecg.getRecordedAtMs())));
        map.put("ackUuid", ecg.getUuid());
        map.put("ackduration", String.valueOf(ecg.getDurationMs()));
        // The result code comes from AppStorage.determinationCode, not from the ecg's evaluation.
        map.put("ackkaiResult", AppStorage.determinationCode);
        map.put("ackkaiVersion", ecg.getEcgEvaluation().getKardiaAiVersion());
        // The heart rate is truncated to an integer string, for example 72.8 becomes "72", so the
        // Integer.parseInt in showEcgDetailPage accepts it. A null rate stays null.
        map.put("ackaverageHeartRate", heartRate == null ? null : String.valueOf(heartRate.intValue()));
        map.put("ackkaiisInverted", String.valueOf(ecg.getEcgEvaluation().isInverted()));
        // These three mappings invert the ones in showEcgDetailPage and are emitted as strings for
        // its parseInt calls. Any mains value other than 60 maps to the 50 Hz code.
        EcgAliveConfigUtil.LvBoType filterType = config.getFilterType() == FilterType.ENHANCED ? EcgAliveConfigUtil.LvBoType.ENHANCED : EcgAliveConfigUtil.LvBoType.ORIGINAL;
        map.put("ackfilterType", String.valueOf(filterType.getServerType()));
        EcgAliveConfigUtil.LvBo mains = config.getMainsFrequency() == 60 ? EcgAliveConfigUtil.LvBo.MAINS_FREQUENCY_60Hz : EcgAliveConfigUtil.LvBo.MAINS_FREQUENCY_50Hz;
        map.put("ackfrequency", String.valueOf(mains.getServerType()));
        EcgAliveConfigUtil.LeadsConfig leads = config.getLeads() == LeadConfiguration.SIX ? EcgAliveConfigUtil.LeadsConfig.SIX : EcgAliveConfigUtil.LeadsConfig.SINGLE;
        map.put("leadsConfig", String.valueOf(leads.getServerType()));
        map.put("ackpaperSize", String.valueOf(AppStorage.paperSize));
        map.put("systolic", AppStorage.ecgSystolic);
        map.put("diastolic", AppStorage.ecgDiastolic);
        return map;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * The call runs on the thread of the handler given to setupChannel. Flutter requires channel
     * calls on the platform thread, so that handler must use the main looper. Failures are logged,
     * not rethrown.
     */
    public void notifyShareEcgData(Map<String, Object> map) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FlutterInvoker flutterCall = new FlutterInvoker().withArgs(map);
                    flutterCall.invoke(channel, "appShareEcgData");
                } catch (Exception e) {
                    AppLogger.exception(e, getTag(), "callFlutterAppShareEcgData", "");
                }
            }
        });
    }

    public void notifyOpenAliveSettingPage(Map<String, Object> map) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FlutterInvoker flutterCall = new FlutterInvoker().withArgs(map);
                    flutterCall.invoke(channel, "openAliveSettingPage");
                } catch (Exception e) {
                    AppLogger.exception(e, getTag(), "callFlutterOpenAliveSettingPage", "");
                }
            }
        });
    }

    public void notifyTryAgain(Map<String, Object> map) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FlutterInvoker flutterCall = new FlutterInvoker().withArgs(map);
                    // The method name is sent exactly as written, so the Dart side must match
                    // "tryAginAction".
                    flutterCall.invoke(channel, "tryAginAction");
                } catch (Exception e) {
                    AppLogger.exception(e, getTag(), "callFlutterTryAgain", "");
                }
            }
        });
    }

    void measureWithUserInfo(Map argumentsMap) {
        measureWithCarePatch(argumentsMap, true);
    }
}
