/*
 * Turns a report's classification into display values: icons, colors, text lines, validity checks
 * and formatted heart rates. Each decision reads the comma-separated code string first, parsed by
 * parseResultCodes, and falls back to the integer model result only when that string is null or
 * empty. A second path rebuilds a report detail bean from the stored record. buildReportDetail
 * converts the record with toAlgorithmOutput, then fillReportDetail derives the pace, and
 * toClassifyString derives the code string that the display helpers later read. The class also
 * writes encrypted ECG files and composes the Chinese conclusion text from a detail bean.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.torvolio.common.bean.ReportDbBean;
import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;
import com.torvolio.ecgcard.deep.bean.ClassifyErrorType;
import com.torvolio.encrypt.EncryptHelper;
import com.torvolio.report.AppResources;
import com.torvolio.report.bean.ClassifyDeclaration;
import com.torvolio.report.bean.ClassifyResult;
import com.torvolio.report.bean.NormalReportDetailBean;
import com.ixlevia.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ReportClassifyUtils {

    /**
     * 是否有分类结果
     */
    public static boolean hasClassifyResult(String classifyResult) {
        // A string of only whitespace passes this check, and parseResultCodes then throws
        // NumberFormatException at Integer.valueOf. The display and validity helpers below use
        // this check to choose between the code string and the integer model result, so null or
        // empty input falls back to the model result.
        return classifyResult != null && classifyResult.length() != 0 && !TextUtils.isEmpty(classifyResult);
    }

    /**
     * 是否是心率过缓
     *
     * @param heartPace 心率状态
     */
    public static boolean isSlowPace(int heartPace) {
        // Pace codes follow fillReportDetail: 0 is normal, 1 is slow (average rate below 50) and 2
        // is fast (above 100). Any other value is neither slow nor fast.
        return heartPace == 1;
    }

    /**
     * 是否是心率过快
     *
     * @param heartPace 心率状态
     */
    public static boolean isFastPace(int heartPace) {
        return heartPace == 2;
    }

    /**
     * Copies the stored record's counters, flags and error code into an AlgorithmOutput so
     * toClassifyString and fillReportDetail can rebuild the display fields from it. The error type
     * is looked up from the same error code, so the two always agree.
     */
    public static AlgorithmOutput toAlgorithmOutput(ReportDbBean bean) {
        AlgorithmOutput output = new AlgorithmOutput();
        output.setErrorCode(bean.getErrorCode());
        output.setErrorType(ClassifyErrorType.valuesOf(bean.getErrorCode()));
        output.setTotalHB(bean.getTotalHB());
        output.setAveHR(bean.getAveHR());
        output.setMaxHR(bean.getMaxHR());
        output.setMinHR(bean.getMinHR());
        output.setTachycardiaTime(bean.getTachycardiaTime());
        output.setBradycardiaTime(bean.getBradycardiaTime());
        output.setAf(bean.isAf());
        output.setOther(bean.isOther());
        output.setNs(bean.isNs());
        output.setSinusT(bean.isSinusT());
        output.setSinusB(bean.isSinusB());

        return output;
    }

    /**
     * Picks the result icon, and a code string, when present, wins over the integer model result.
     * With codes, the icon is normal only when the string is exactly one Normal code and the pace
     * is normal, so a Normal-only string with heartPace 2 shows abnormal. Any NONE, interference,
     * unanalyzable or improper-location code shows invalid. Without codes, model results other
     * than 0 to 4, 100 and 101 (such as 200 or -1) keep the default icon.
     */
    public static Drawable getResultIcon(Context context, int result, String classifyResult, int heartPace) {
        int resId = AppResources.ReportDrawables.result_default;

        if (hasClassifyResult(classifyResult)) {
            if (isClassifiedValid(classifyResult)) {
                if (isNormalOnly(classifyResult) && !isSlowPace(heartPace) && !isFastPace(heartPace)) {
                    resId = AppResources.ReportDrawables.result_normal;
                } else {
                    resId = AppResources.ReportDrawables.result_abnormal;
                }
            } else {
                resId = AppResources.ReportDrawables.result_invalid;
            }
        } else {
            switch (result) {
                case 0:
                    resId = AppResources.ReportDrawables.result_normal;
                    break;
                case 1:
                case 2:
                case 4:
                    resId = AppResources.ReportDrawables.result_abnormal;
                    break;
                case 3:
                case 100:
                case 101:
                    resId = AppResources.ReportDrawables.result_invalid;
                    break;
            }
        }
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Maps the pace code to its localized label through the context held by AppConfig. Any value
     * other than 0, 1 or 2 yields an empty string.
     */
    public static String getHeartPaceText(int heartPace) {
        if (heartPace == 0) {
            return AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.pace_normal);
        } else if (heartPace == 1) {
            return AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.pace_slow);
        } else if (heartPace == 2) {
            return AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.pace_fast);
        }
        return "";
    }

    /**
     * Builds the result text lines in display order. Valid codes become declaration texts, and the
     * bradycardia or tachycardia text is appended after all of them. Invalid codes list only the
     * interference, unanalyzable and improper-location texts, so a string whose only code is NONE
     * yields an empty list. Without codes, exactly one localized text is added for the model
     * result.
     */
    public static List<String> getResultTexts(int modelResult, String classifyResult, int heartPace) {
        List<String> result = new ArrayList<>();
        if (hasClassifyResult(classifyResult)) {
            if (isClassifiedValid(classifyResult)) {
                List<ClassifyDeclaration> declarations = getClassifyDeclarations(classifyResult);
                for (int i = 0; i < declarations.size(); i++) {
                    // Keeps a declaration unless it is Normal while the pace is abnormal, so a
                    // Normal-only string with heartPace 1 produces just the bradycardia text.
                    if ((declarations.get(i).getClassifyResult() == ClassifyResult.Normal
                            && !isSlowPace(heartPace) && !isFastPace(heartPace)) ||
                            declarations.get(i).getClassifyResult() != ClassifyResult.Normal) {
                        result.add(declarations.get(i).getClassifyResult().getResult());
                    }
                }

                if (isSlowPace(heartPace)) {
                    result.add("心动过缓");
                }
                if (isFastPace(heartPace)) {
                    result.add("心动过速");
                }
            } else {
                if (containsResult(classifyResult, ClassifyResult.Interference)) {
                    result.add(ClassifyResult.Interference.getResult());
                }
                if (containsResult(classifyResult, ClassifyResult.Unanalyzable)) {
                    result.add(ClassifyResult.Unanalyzable.getResult());
                }
                if (containsResult(classifyResult, ClassifyResult.ImproperLocation)) {
                    result.add(ClassifyResult.ImproperLocation.getResult());
                }
            }
        } else {
            String text;
            switch (modelResult) {
                case 0: {
                    text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.pace_normal);
                }
                break;
                case 1: {
                    text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.result_model_1);
                }
                break;
                case 2: {
                    // Model result 2 is the only case whose text depends on the pace. A pace
                    // outside 0 to 2 leaves text null, and that null is still added to the list.
                    if (heartPace == 0) {
                        text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.result_model_2_pace_normal);
                    } else if (heartPace == 1) {
                        text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.pace_slow);
                    } else if (heartPace == 2) {
                        text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.pace_fast);
                    }else {
                        text = null;
                    }
                }
                break;
                case 3: {
                    text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.result_model_3);
                }
                break;
                case 4: {
                    text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.result_model_4);
                }
                break;
                case 100: {
                    text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.result_model_100);
                }
                break;
                case 101: {
                    text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.result_model_101);
                }
                break;
                case 200: {
                    text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.result_model_200);
                }
                break;
                // Every unlisted model result, including -1, gets the generic other text, so this
                // branch always adds exactly one entry.
                default: {
                    text = AppConfig.getInstance().getContext().getResources().getString(AppResources.ReportStrings.result_model_other);
                }
                break;
            }

            result.add(text);
        }
        return result;
    }

    /**
     * Uses the same decision tree as getResultIcon but returns a color. The chosen values are
     * color resource ids, resolved against the given context at the end.
     */
    @ColorInt
    public static int getResultColor(Context context, int result, String classifyResult, int heartPace) {
        int color = AppResources.ReportColors.result_default;

        if (hasClassifyResult(classifyResult)) {
            if (isClassifiedValid(classifyResult)) {
                if (isNormalOnly(classifyResult) && !isSlowPace(heartPace) && !isFastPace(heartPace)) {
                    color = AppResources.ReportColors.result_normal;
                } else {
                    color = AppResources.ReportColors.result_abnormal;
                }
            } else {
                color = AppResources.ReportColors.result_invalid;
            }
        } else {
            switch (result) {
                case 0:
                    color = AppResources.ReportColors.result_normal;
                    break;
                case 1:
                case 2:
                case 4:
                    color = AppResources.ReportColors.result_abnormal;
                    break;
                case 3:
                case 100:
                case 101:
                    color = AppResources.ReportColors.result_invalid;
                    break;
            }
        }

        return ContextCompat.getColor(context, color);
    }

    /**
     * True when the code string holds at least one recognised code or, without a string, when the
     * model result is one of the eight handled values. The NONE code is not in the list, so a
     * string of only NONE codes is unknown, while a mix of NONE and Normal is known.
     */
    public static boolean isKnownResult(int modelResult, String classifyResult) {
        if (hasClassifyResult(classifyResult)) {
            return containsResult(classifyResult, ClassifyResult.Normal) ||
                    containsResult(classifyResult, ClassifyResult.AtrialFibrillation) ||
                    containsResult(classifyResult, ClassifyResult.Interference) ||
                    containsResult(classifyResult, ClassifyResult.LongRR) ||
                    containsResult(classifyResult, ClassifyResult.VPrematureBeat) ||
                    containsResult(classifyResult, ClassifyResult.VpBeatBigeminy) ||
                    containsResult(classifyResult, ClassifyResult.VpBeatDouble) ||
                    containsResult(classifyResult, ClassifyResult.VpBeatSpeed) ||
                    containsResult(classifyResult, ClassifyResult.ApBeatSingle) ||
                    containsResult(classifyResult, ClassifyResult.ApBeatBigeminy) ||
                    containsResult(classifyResult, ClassifyResult.ApBeatDouble) ||
                    containsResult(classifyResult, ClassifyResult.ApBeatSpeed) ||
                    containsResult(classifyResult, ClassifyResult.ApVpHeartBlock) ||
                    containsResult(classifyResult, ClassifyResult.Other) ||
                    containsResult(classifyResult, ClassifyResult.VpBeatTrigeminy) ||
                    containsResult(classifyResult, ClassifyResult.ApBeatTrigeminy) ||
                    containsResult(classifyResult, ClassifyResult.Tachycardia) ||
                    containsResult(classifyResult, ClassifyResult.Bradycardia) ||
                    containsResult(classifyResult, ClassifyResult.Unanalyzable) ||
                    containsResult(classifyResult, ClassifyResult.ImproperLocation);
        } else {
            return modelResult == 0 || modelResult == 1 ||
                    modelResult == 2 || modelResult == 3 ||
                    modelResult == 4 || modelResult == 100 ||
                    modelResult == 101 || modelResult == 200;
        }
    }

    /**
     * Valid means the string parses to at least one code and none of them is NONE, interference,
     * unanalyzable or improper location. One such code invalidates the whole string.
     */
    public static boolean isClassifiedValid(String classifyResult) {
        if (!hasClassifyResult(classifyResult)) {
            return false;
        }
        List<Integer> results = parseResultCodes(classifyResult);
        for (int result : results) {
            if (result == ClassifyResult.NONE.getValue()
                    || result == ClassifyResult.Interference.getValue()
                    || result == ClassifyResult.Unanalyzable.getValue()
                    || result == ClassifyResult.ImproperLocation.getValue()) {
                return false;
            }
        }

        // Guards strings such as ",", which pass hasClassifyResult but split into no items and so
        // parse to an empty list.
        return results.size() > 0;
    }

    /**
     * Requires exactly one parsed code, equal to Normal. Repeating the Normal code or adding any
     * other code returns false, and null or empty input parses to an empty list and returns false.
     */
    public static boolean isNormalOnly(String classifyResult) {
        List<Integer> results = parseResultCodes(classifyResult);
        return results.size() == 1
                && results.get(0) == ClassifyResult.Normal.getValue();
    }

    /**
     * Re-parses the whole string on every call, so methods that test many targets, such as
     * getClassifyDeclarations and isKnownResult, parse the same string repeatedly.
     */
    public static boolean containsResult(String classifyResult, ClassifyResult targetResult) {
        if (!hasClassifyResult(classifyResult)) {
            return false;
        }
        for (int result : parseResultCodes(classifyResult)) {
            if (result == targetResult.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on commas and parses each item as a decimal integer, keeping order and duplicates. A
     * trailing comma is tolerated because String.split drops trailing empty items. A leading or
     * inner empty item, or a space next to a number, makes Integer.valueOf throw
     * NumberFormatException, which propagates to the caller.
     */
    public static List<Integer> parseResultCodes(String classifyResult) {
        List<Integer> results = new ArrayList<>();
        if (!hasClassifyResult(classifyResult)) {
            return results;
        }
        String[] rStrings = classifyResult.split(",");
        for (int i = 0; i < rStrings.length; i++) {
            results.add(Integer.valueOf(rStrings[i]));
        }
        return results;
    }

    /**
     * Interference and unanalyzable codes both count. Without codes, model results 3 and 100
     * count.
     */
    public static boolean isInterference(int modelResult, String classifyResult) {
        if (hasClassifyResult(classifyResult)) {
            return containsResult(classifyResult, ClassifyResult.Interference) ||
                    containsResult(classifyResult, ClassifyResult.Unanalyzable);
        } else {
            return modelResult == 3 || modelResult == 100;
        }
    }

    /**
     * Without codes, only model result 101 counts as improper location.
     */
    public static boolean isImproperLocation(int modelResult, String classifyResult) {
        if (hasClassifyResult(classifyResult)) {
            return containsResult(classifyResult, ClassifyResult.ImproperLocation);
        } else {
            return modelResult == 101;
        }
    }

    /**
     * Maps a valid code string to declarations in a fixed order, whatever the code order in the
     * string. A Normal-only string gives just Normal. Otherwise a Normal code mixed with others is
     * dropped, and tachycardia and bradycardia codes give no declaration because getResultTexts
     * adds pace texts from heartPace instead. The five ApBeat codes collapse into one AfGroup
     * entry, and the Other and ApVpHeartBlock codes collapse into one Other entry. Invalid or
     * missing strings give an empty list.
     */
    public static List<ClassifyDeclaration> getClassifyDeclarations(String classifyResult) {
        List<ClassifyDeclaration> classifyDeclarations = new ArrayList<>();
        if (hasClassifyResult(classifyResult) && isClassifiedValid(classifyResult)) {
            if (isNormalOnly(classifyResult)) {
                classifyDeclarations.add(ClassifyDeclaration.Normal);
            } else {
                if (containsResult(classifyResult, ClassifyResult.AtrialFibrillation)) {
                    classifyDeclarations.add(ClassifyDeclaration.AtrialFibrillation);
                }
                if (containsResult(classifyResult, ClassifyResult.LongRR)) {
                    classifyDeclarations.add(ClassifyDeclaration.LongRR);
                }
                if (containsResult(classifyResult, ClassifyResult.VPrematureBeat)) {
                    classifyDeclarations.add(ClassifyDeclaration.VPrematureBeat);
                }
                if (containsResult(classifyResult, ClassifyResult.VpBeatBigeminy)) {
                    classifyDeclarations.add(ClassifyDeclaration.VpBeatBigeminy);
                }
                if (containsResult(classifyResult, ClassifyResult.VpBeatDouble)) {
                    classifyDeclarations.add(ClassifyDeclaration.VpBeatDouble);
                }
                if (containsResult(classifyResult, ClassifyResult.VpBeatSpeed)) {
                    classifyDeclarations.add(ClassifyDeclaration.VpBeatSpeed);
                }
                if (containsResult(classifyResult, ClassifyResult.ApBeatSingle)
                        || containsResult(classifyResult, ClassifyResult.ApBeatBigeminy)
                        || containsResult(classifyResult, ClassifyResult.ApBeatDouble)
                        || containsResult(classifyResult, ClassifyResult.ApBeatSpeed)
                        || containsResult(classifyResult, ClassifyResult.ApBeatTrigeminy)) {
                    classifyDeclarations.add(ClassifyDeclaration.AfGroup);
                }
                if (containsResult(classifyResult, ClassifyResult.Other)
                        || containsResult(classifyResult, ClassifyResult.ApVpHeartBlock)) {
                    classifyDeclarations.add(ClassifyDeclaration.Other);
                }
                if (containsResult(classifyResult, ClassifyResult.VpBeatTrigeminy)) {
                    classifyDeclarations.add(ClassifyDeclaration.VpBeatTrigeminy);
                }
            }
        }
        return classifyDeclarations;
    }

    /**
     * Returns the rate as text, or "--" when it is negative or the result is not reliable. With
     * onlyConsiderValidRange set, it also returns "--" when the rate falls outside 30 to 220
     * inclusive. For example, 25 gives "--" with the range check and "25" without it, and 220
     * passes both.
     */
    public static String formatHeartRate(int heartRate, int modelResult, String classifyResult, boolean onlyConsiderValidRange) {
        if (heartRate < 0 || !isHeartRateReliable(modelResult, classifyResult)) {
            return "--";
        }

        if (onlyConsiderValidRange && (heartRate < 30 || heartRate > 220)) {
            return "--";
        }

        return String.valueOf(heartRate);
    }

    public static String formatValidHeartRate(int heartRate, int modelResult, String classifyResult) {
        return formatHeartRate(heartRate, modelResult, classifyResult, true);
    }

    /**
     * With codes this equals isClassifiedValid. Without them, every model result except 3, -1, 100
     * and 101 counts as reliable, including 200 and unlisted values, which is broader than
     * isRhythmValid.
     */
    public static boolean isHeartRateReliable(int modelResult, String classifyResult) {
        if (hasClassifyResult(classifyResult)) {
            return isClassifiedValid(classifyResult);
        } else {
            return modelResult != 3
                    && modelResult != -1
                    && modelResult != 100
                    && modelResult != 101;
        }
    }

    /**
     * Stricter than isHeartRateReliable for model results: only 0, 1, 2 and 4 count, so 200 is
     * reliable for heart rate but not a valid rhythm.
     */
    public static boolean isRhythmValid(int modelResult, String classifyResult) {
        if (hasClassifyResult(classifyResult)) {
            return isClassifiedValid(classifyResult);
        } else {
            return modelResult == 0 || modelResult == 1
                    || modelResult == 2 || modelResult == 4;
        }
    }

    /**
     * Encrypts the display samples, early-stage samples, indexes and sample rate into one byte
     * array, then writes it to filePath, replacing any existing content. Encryption runs before
     * the file is touched. Returns false when creating, writing or closing the file throws
     * IOException, for example when the parent directory does not exist. Exceptions of other types
     * are not caught, and the elapsed time is logged only on success.
     */
    public static boolean writeEncryptedReport(String filePath, List<Float> displayData, List<Float> earlyStageData, List<Integer> indexes, int sampleRate) {
        long beginTime = System.currentTimeMillis();
        FileOutputStream fSteam = null;
        try {
            //加密心电数据
            byte[] mergeData = EncryptHelper.encryptData(displayData, earlyStageData, indexes, sampleRate);

            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            //生成报告文件
            fSteam = new FileOutputStream(file);
            fSteam.write(mergeData, 0, mergeData.length);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // If closing fails, the method reports failure even after a completed write.
            if (fSteam != null) {
                try {
                    fSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        Logger.R("生成报告文件时间:", System.currentTimeMillis() - beginTime);
        return true;
    }

    /**
     * Composes the Chinese conclusion paragraph in order: duration and beat count, then average,
     * fastest and slowest rates, then the optional tachycardia and bradycardia parts. Each of
     * those two parts appears only when its time is above 1000.
     */
    public static String buildConclusion(NormalReportDetailBean reportData) {
        boolean hasTachycardia = (reportData.getHeartFastTime() > 1000);
        boolean hasBradycardia = (reportData.getHeartSlowTime() > 1000);
        long len = reportData.getDuration();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("本记录数据时长");
        stringBuffer.append(TimeFormatter.formatDuration(reportData.getDuration()));
        stringBuffer.append("，总计心搏数");
        stringBuffer.append(reportData.getPeakSum());
        stringBuffer.append("次。");

        // Times of the fastest and slowest rates are offsets added to the start time. When either
        // is zero or negative, both times are omitted and only the three rates are written.
        if (reportData.getMinHRTime() <= 0 || reportData.getMaxHRTime() <= 0) {
            stringBuffer.append("平均心率为");
            stringBuffer.append(reportData.getHeartRate());
            stringBuffer.append("次/分，");
            stringBuffer.append("最快心率是");
            stringBuffer.append(reportData.getHighestHeartRate());
            stringBuffer.append("次/分，");
            stringBuffer.append("最慢心率是");
            stringBuffer.append(reportData.getLowestHeartRate());
            stringBuffer.append("次/分。");
        } else {
            stringBuffer.append("平均心率为");
            stringBuffer.append(reportData.getHeartRate());
            stringBuffer.append("次/分，");
            stringBuffer.append("最快心率是");
            stringBuffer.append(reportData.getHighestHeartRate());
            stringBuffer.append("次/分，");
            stringBuffer.append("发生于");
            stringBuffer.append(TimeFormatter.formatTime(reportData.getStartTime() + reportData.getMaxHRTime()));
            stringBuffer.append("，");
            stringBuffer.append("最慢心率是");
            stringBuffer.append(reportData.getLowestHeartRate());
            stringBuffer.append("次/分，");
            stringBuffer.append("发生");
            stringBuffer.append(TimeFormatter.formatTime(reportData.getStartTime() + reportData.getMinHRTime()));
            stringBuffer.append("。");
        }

        if (hasTachycardia) {
            float fastTime = reportData.getHeartFastTime();
            // Gives the share of the recording, rounded half-up to two decimals: a fast time of
            // 30000 over a duration of 120000 gives 25.00. The division is done in float, so a
            // zero duration gives an infinite value, and new BigDecimal then throws
            // NumberFormatException.
            BigDecimal bd = new BigDecimal(fastTime * 1.0f / len * 100).setScale(2, RoundingMode.HALF_UP);
            stringBuffer.append("其中心动过速(心率>100)持续时间");
            stringBuffer.append(TimeFormatter.formatDuration(fastTime));
            stringBuffer.append("持续时间占总时间的");
            stringBuffer.append(bd.toPlainString());
            stringBuffer.append("%");
            // Ends with a comma when a bradycardia part follows, so both parts read as one
            // sentence and the bradycardia part skips its own 其中 prefix.
            stringBuffer.append(hasBradycardia ? "，" : "。");
        }
        if (hasBradycardia) {
            float slowTime = reportData.getHeartSlowTime();
            BigDecimal bd = new BigDecimal(slowTime * 1.0f / len * 100).setScale(2, RoundingMode.HALF_UP);
            stringBuffer.append(hasTachycardia ? "" : "其中");
            stringBuffer.append("心动过缓(心率<50)持续时间");
            stringBuffer.append(TimeFormatter.formatDuration(slowTime));
            stringBuffer.append("，持续时间占总时间的");
            stringBuffer.append(bd.toPlainString());
            stringBuffer.append("%。");
        }
        Logger.R("conclusion====", stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * Loads the stored record for this start time through ReportQuery and copies its recording and
     * user fields. It then derives the rate, pace and classification fields through
     * toAlgorithmOutput and fillReportDetail. The start time set here is the base that
     * buildConclusion adds the peak offsets to.
     */
    public static NormalReportDetailBean buildReportDetail(long startTime) {
        ReportDbBean reportDbBean = ReportQuery.getReport(startTime);
        NormalReportDetailBean reportDetailBean = new NormalReportDetailBean();
        reportDetailBean.setStartTime(startTime);
        reportDetailBean.setDuration(reportDbBean.getDuration());
        reportDetailBean.setSymptomTags(reportDbBean.getLabel());
        reportDetailBean.setSymptomDescription(reportDbBean.getMemo());
        reportDetailBean.setName(reportDbBean.getUserName());
        reportDetailBean.setGender(reportDbBean.getUserGender());
        reportDetailBean.setAge(reportDbBean.getUserAge());
        fillReportDetail(toAlgorithmOutput(reportDbBean), reportDetailBean);
        return reportDetailBean;
    }

    private static void fillReportDetail(AlgorithmOutput data, NormalReportDetailBean reportDetailBean) {
        String classifyResult = toClassifyString(data);
        int peakSum = data.getTotalHB();
        int heartRate = data.getAveHR();
        int highestHeartRate = data.getMaxHR();
        int lowestHeartRate = data.getMinHR();
        boolean sinusB = data.isSinusB();//心动过缓
        boolean sinusT = data.isSinusT();//心动过速
        double hearFastTime = data.getTachycardiaTime();
        double hearSlowTime = data.getBradycardiaTime();

        reportDetailBean.setPeakSum(peakSum);
        reportDetailBean.setHeartRate(heartRate);
        reportDetailBean.setHighestHeartRate(highestHeartRate);
        reportDetailBean.setLowestHeartRate(lowestHeartRate);
        // Pace comes from the average rate alone, not from the sinus flags: 45 gives 1, 50 to 100
        // give 0, and 101 gives 2. These bounds match the 50 and 100 in buildConclusion's text.
        reportDetailBean.setHeartPace(data.getAveHR() < 50 ? 1 : data.getAveHR() > 100 ? 2 : 0);//0正常，1过缓，2过速
        // The casts to long truncate toward zero, so a time of 1500.9 is stored as 1500.
        reportDetailBean.setHeartFastTime((long) hearFastTime);
        reportDetailBean.setHeartSlowTime((long) hearSlowTime);
        reportDetailBean.setClassifyResult(classifyResult);
    }

    /**
     * Rebuilds a code string from the algorithm flags. An error type other than NORMAL, or the ns
     * flag, gives the Interference code alone, which isClassifiedValid treats as invalid.
     * Otherwise, the Other flag or the absence of AF gives the Normal code alone. Only with AF and
     * without Other is a list built: the AF code, then the Tachycardia and Bradycardia codes when
     * their sinus flags are set, joined by commas. The result is never null or empty.
     */
    private static String toClassifyString(AlgorithmOutput data) {
        String classifyResult;
        if (data.getErrorType() == ClassifyErrorType.NORMAL && !data.isNs()) {
            boolean hasAF = data.isAf();//是否有房颤
            boolean hasOther = data.isOther();
            boolean sinusT = data.isSinusT();//心动过速
            boolean sinusB = data.isSinusB();//心动过缓
            // Other takes precedence over AF, so with both flags set the result is still Normal.
            if (hasOther || !hasAF) {
                classifyResult = String.valueOf(ClassifyResult.Normal.getValue());
            } else {
                String classifyResultList = null;
                if (hasAF) {
                    classifyResult = String.valueOf(ClassifyResult.AtrialFibrillation.getValue());
                    classifyResultList = classifyResult;
                }
                if (sinusT) {
                    classifyResult = String.valueOf(ClassifyResult.Tachycardia.getValue());
                    classifyResultList = TextUtils.isEmpty(classifyResultList) ? classifyResult : classifyResultList + "," + classifyResult;
                }

                if (sinusB) {
                    classifyResult = String.valueOf(ClassifyResult.Bradycardia.getValue());
                    classifyResultList = TextUtils.isEmpty(classifyResultList) ? classifyResult : classifyResultList + "," + classifyResult;
                }
                classifyResult = classifyResultList;
            }
        } else {
            classifyResult = String.valueOf(ClassifyResult.Interference.getValue());
        }
        return classifyResult;
    }
}
