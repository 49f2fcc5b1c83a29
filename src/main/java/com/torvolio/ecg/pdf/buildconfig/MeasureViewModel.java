/*
 * Drives one ECG measurement session for a card or patch device and turns it into stored reports.
 * connect() throttles reconnects, resets per-session state and creates the display and heart-rate
 * algorithms; for card devices it also registers the listeners and opens the connection. Incoming
 * raw samples then flow through those algorithms into ecgFilterLiveData and heartRate, while
 * connectStatus changes start or cancel a 10-second no-data watch. finishMeasure() takes the
 * trailing window of recorded samples, filters and classifies it, and writes the dat file,
 * database row and two JSON reports before loadThumbnail() and loadPdf() build the preview and
 * then the PDF. For choice cards, each synced history record goes through the same classification,
 * is saved with a fixed 30-second duration, gets a PDF from generatePdf() and is handed to the
 * configured callback.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.MutableLiveData;

import com.torvolio.common.bean.CarePatchECGMeasureFinish;
import com.torvolio.common.bean.CarePatchECGReport;
import com.torvolio.common.bean.Fmt;
import com.torvolio.common.bean.Info;
import com.torvolio.common.bean.MessageEvent;
import com.torvolio.common.bean.ReportDbBean;
import com.torvolio.common.bean.ReportJson;
import com.torvolio.decrypt.DecryptHelper;
import com.torvolio.ecg.algorithm.callback.EcgAlgorithmListener;
import com.torvolio.ecg.algorithm.interfaces.impl.EcgAlgorithm;
import com.torvolio.ecg.algorithm.interfaces.impl.EcgCardAlgorithm;
import com.torvolio.ecg.algorithm.interfaces.impl.EcgPatchAlgorithm;
import com.torvolio.ecgcard.connector.EcgCardManager;
import com.torvolio.ecgcard.connector.callback.DataListener;
import com.torvolio.ecgcard.connector.callback.SyncHistoryListener;
import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;
import com.torvolio.ecgcard.deep.bean.AlgorithmResult;
import com.torvolio.ecgcard.deep.bean.ClassifyErrorType;
import com.torvolio.ecgcard.deep.callback.AlgorithmHrResultListener;
import com.torvolio.ecgcard.deep.callback.AlgorithmResultListener;
import com.torvolio.ecgcard.deep.interfaces.impl.DeepLearnAlgorithm;
import com.torvolio.ecgcard.deep.interfaces.impl.EcgHrAlgorithmProcessor;
import com.torvolio.encrypt.EncryptHelper;
import com.torvolio.pdf.EcgPDFCreator;
import com.torvolio.pdf.PDFData;
import com.ixlevia.baseapp.manager.EventBusManager;
import com.ixlevia.baseapp.viewmodel.BaseViewModel;
import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.logger.Logger;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MeasureViewModel extends BaseViewModel {

    //device info
    public boolean isCardDevice;
    /**
     * When true, connect() registers the history sync listener, stop and refresh commands are
     * sent, and the no-data timeout is not started on connection.
     */
    public boolean isChoiceCard = false;
    /**
     * Key for EcgCardManager.getInstance, so it must be set before connect() or any command;
     * report info stores it without colons and upper-cased, e.g. "aa:bb" becomes "AABB".
     */
    public String deviceMac;
    public ObservableInt selectedIndex = new ObservableInt(-1);
    /**
     * Shown values: -1 initial, 0 set by connect() while connecting, 1 connected, 2 connection
     * failed, 3 dropped without tips or no data within the timeout, 4 disconnected with tips;
     * every change runs the timeout callback registered in the constructor.
     */
    public ObservableInt connectStatus = new ObservableInt(-1);//连接状态
    public ObservableField<String> hardVersion = new ObservableField<>("");
    public ObservableField<String> serialNumber = new ObservableField<>("");
    public ObservableField<String> deviceModel = new ObservableField<>("");
    public ObservableField<String> deviceFw = new ObservableField<>("");
    public ObservableBoolean touchMode = new ObservableBoolean();
    public ObservableBoolean signalReady = new ObservableBoolean();
    /**
     * Set by a gap in package numbers or by the card's own loss report, and reset only by clear().
     */
    public ObservableBoolean packageLost = new ObservableBoolean(false);//是否丢包
    //history info
    public ObservableBoolean historyRecordExists = new ObservableBoolean(false);
    public boolean historyMode = false;
    /**
     * True only when a sync finishes with no failures; otherwise the failure count goes to
     * syncFailNum instead.
     */
    public ObservableBoolean syncCompleted = new ObservableBoolean(false);
    public ObservableInt syncFailNum = new ObservableInt();
    public int historyTotalNum;
    /**
     * One-based index of the record currently syncing, as used by the progress formula below.
     */
    public int syncCurrentNum;
    /**
     * Overall sync fraction from 0 to 1, combining finished records with the current record's own
     * progress.
     */
    public ObservableField<Float> syncProgress = new ObservableField<>();
    public long historyStartTime;

    //measure info
    public ObservableInt heartRate = new ObservableInt(-1);//测量的心率
    public ObservableBoolean batteryReceived = new ObservableBoolean(false);//是否收到电量返回
    public ObservableInt batteryLevel = new ObservableInt();
    public ObservableInt displayMode = new ObservableInt();
    public ObservableBoolean lowBattery = new ObservableBoolean();//低电量
    public ObservableInt signalQuality = new ObservableInt();
    public ObservableBoolean deviceNeedUpdate = new ObservableBoolean();
    /**
     * Guard that lets finishMeasure() run once per connection; clear() resets it on each
     * connect().
     */
    public boolean measureFinished;//标记测量结束
    /**
     * Set by the caller; keys the dat, JSON, thumbnail and PDF paths and the database row for the
     * live session.
     */
    public long startTime;
    /**
     * Measured length in milliseconds, set by finishMeasure() and capped there on success.
     */
    public long duration;
    public ObservableField<String> thumbnailPath = new ObservableField<>();
    public ObservableField<String> pdfPath = new ObservableField<>();
    public ObservableField<String> datPath = new ObservableField<>();
    /**
     * -1 until loadPdf() finishes, then 1 whether or not a PDF exists; pdfPath is null when none
     * could be found or built.
     */
    public ObservableInt pdfState = new ObservableInt(-1);

    /**
     * Pending 10-second timer from startTimeoutWatch(); null once cancelled.
     */
    private Disposable timeoutSubscription;
    /**
     * Filtered samples for the waveform view; posted with setValue, which LiveData allows only on
     * the main thread.
     */
    public MutableLiveData<List<Float>> ecgFilterLiveData = new MutableLiveData<>();
    private EcgHrAlgorithmProcessor hrProcessor;
    private EcgAlgorithm ecgAlgorithm;
    /**
     * Every heart rate reported by hrProcessor since the last resetAlgorithms() or clear();
     * saveReport() writes it into the live session's JSON.
     */
    private final List<Integer> heartRateList = new ArrayList<>();
    /**
     * Zero means no package number has been seen yet in this session.
     */
    private int lastPackageNum;
    private long endTime;
    private Thread waitThread;
    /**
     * Remaining throttle time that connect() computes and waitDelay() sleeps for on waitThread.
     */
    private long waitMillis = 0;


    public MeasureViewModel() {
        Logger.Q("MeasureViewModel 构造调用...");

        // On each status change: a non-choice card that is now connected starts the no-data timer,
        // and any status other than connected cancels it.
        connectStatus.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (!isChoiceCard && isConnected()) {
                    startTimeoutWatch();
                }
                if (!isConnected()) {
                    cancelTimeoutWatch();
                }
            }
        });

        // A level of 20 or less latches lowBattery to true; it is cleared only by clear() on the
        // next connect().
        batteryLevel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (batteryLevel.get() <= 20) {
                    lowBattery.set(true);
                }
            }
        });

        hardVersion.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {

            }
        });

        serialNumber.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {

            }
        });

    }

    /**
     * Runs on waitThread; an interrupt from disconnectEcg() ends the sleep early, so connect()
     * proceeds without waiting the full delay.
     */
    private void waitDelay() {
        try {
            Thread.sleep(waitMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears heart-rate history and algorithm buffers before the start command, so samples from a
     * previous run are not mixed in; the algorithms themselves are created by connect().
     */
    public void startMeasure() {
        historyMode = false;
        resetAlgorithms();
        getEcgCardManager().startChoiceEcgCommand();
    }

    /**
     * Results arrive through syncHistoryListener, which connect() registers only for choice cards.
     */
    public void queryHistory() {
        historyMode = true;
        getEcgCardManager().getFirstHistoryRecordDetail();
    }

    public void stopMeasure() {
        if (isChoiceCard) {
            getEcgCardManager().stopChoiceEcgCommand();
        }
    }

    public void refreshSyncStatus() {
        if (isChoiceCard) {
            getEcgCardManager().updateStartSyncStatus();
        }
    }

    /**
     * If the last disconnect was under 2000 ms ago, the calling thread blocks on join() for the
     * rest of that gap, e.g. a disconnect 500 ms ago gives a 1500 ms wait.
     */
    public void connect() {
        //延时连接
        long offTime = AppConfig.getInstance().getLastDisconnectTime();
        long minus = System.currentTimeMillis() - offTime;
        if (minus < (2 * 1000)) {
            long waitTime = 2 * 1000 - minus;
            Logger.T("offTime===", minus, " ,waitTime:", waitTime);
            waitMillis = waitTime;
            waitThread = new Thread(this::waitDelay);
            waitThread.start();
            try {
                Logger.Q("防止频繁连接,开始延时等待=====>");
                waitThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.T("connectStatus:", connectStatus.get(), " ,deviceNeedUpdate:", deviceNeedUpdate.get());
        // Skips the attempt while already connecting (status 0) or when the device has been
        // flagged for an update; clear() runs before status 0 so the new session starts from empty
        // state.
        if (connectStatus.get() != 0 && !deviceNeedUpdate.get()) {
            Logger.R("开始连接设备:", deviceMac);
            clear();
            connectStatus.set(0);
            if (isCardDevice) {
                // Card devices get fresh algorithm objects, and every listener is registered on
                // the manager before connectEcgCard is called.
                hrProcessor = new EcgHrAlgorithmProcessor();
                ecgAlgorithm = new EcgCardAlgorithm(ecgCardAlgorithmListener);
                getEcgCardManager().setChoiceCard(isChoiceCard);

                if (isChoiceCard) {
                    getEcgCardManager().setSyncHistoryListener(syncHistoryListener);
                }
                getEcgCardManager().setDataListener(dataListener);
                getEcgCardManager().connectEcgCard(connectListener);
            } else {
                // Patch devices only get their algorithm objects here; no connection call is made
                // on this path.
                hrProcessor = new EcgHrAlgorithmProcessor();
                ecgAlgorithm = new EcgPatchAlgorithm(patchAlgorithmListener);
            }
        }

    }


    /**
     * Builds and writes the PDF synchronously and returns the creator's path; the Integer is the
     * value emitted by Observable.just(1) and is not used.
     */
    private static String createPdf2(PDFData pdfData, String pdfFilePath, Integer integer) throws Exception {

        EcgPDFCreator ecgPDFCreator = new EcgPDFCreator(AppConfig.getInstance().getContext(), pdfData, pdfFilePath);
        ecgPDFCreator.createPdf();
        return ecgPDFCreator.getPDFPath();
    }

    /**
     * Three cases: an existing PDF is used as is; an existing dat file is rebuilt into a PDF;
     * otherwise the path is null; every branch, including a creation error, ends with pdfState 1.
     */
    @SuppressLint("CheckResult")
    public void loadPdf() {
        String pdfFilePath = FileHelper.getReportPdfPath(startTime);
        String datFilePath = FileHelper.getReportDatPath(startTime);
        File pdfFile = new File(pdfFilePath);
        if (pdfFile.exists()) {
            Logger.R("根据startTime查询，本地存在pdf文件。startTime==", startTime);
            pdfPath.set(pdfFilePath);
            pdfState.set(1);
        } else {
            File datFile = new File(datFilePath);
            if (datFile.exists()) {
                Logger.Q("根据startTime查询，本地存在dat文件，可以直接生成对应pdf。");
                byte[] datBytes = FileHelper.readBytes(datFilePath);
                // Expects a database row for startTime, since the bean is dereferenced without a
                // check.
                ReportDbBean bean = ReportQuery.getReport(startTime);
                PDFData pdfData = new PDFData();
                pdfData.setTitle("心电图报告");
                pdfData.setDescription(bean.getPdfDescription());
                String userName = bean.getUserName();
                pdfData.setName((TextUtils.isEmpty(userName) ? "--" : bean.getUserName()));

                // Gender code 1 maps to "男", 2 to "女" and any other value to "--".
                pdfData.setSex((bean.getUserGender() == 1 ? "男" : (bean.getUserGender() == 2 ? "女" : "--")));
                pdfData.setAge(bean.getUserAge());
                // Stored duration in milliseconds becomes whole seconds, e.g. 30500 becomes 30.
                long duration = (int) (bean.getDuration() / 1000);
                pdfData.setDuration((int) duration);
                pdfData.setSample(bean.getSampleRate());
                pdfData.setTime(DateUtil.formatDateTime(new Date(startTime)));

                boolean ns = bean.isNs();
                int aveHR = bean.getAveHR();
                // A noise flag or a non-positive average gives -1, so the PDF shows no heart rate.
                if (ns || aveHR <= 0) {
                    pdfData.setHeartRate(-1);
                } else {
                    pdfData.setHeartRate(bean.getAveHR());
                }
                pdfData.setPeaks(DecryptHelper.decryptFilterData(datBytes).getPeaks());
                pdfData.setEcgData(DecryptHelper.decryptFilterData(datBytes).getFilterDatas());

                // After a 200 ms delay the PDF is built on an IO thread and the path is delivered
                // on the main thread; an error leaves pdfPath null but still sets pdfState to 1.
                io.reactivex.rxjava3.core.Observable.just(1).delay(200, TimeUnit.MILLISECONDS).map(integer -> createPdf2(pdfData, pdfFilePath, integer))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> onPdfCreated(s), e -> {
                            pdfPath.set(null);
                            pdfState.set(1);
                        });
            } else {
                Logger.Q("pdf、dat文件均不存在");
                pdfPath.set(null);
                pdfState.set(1);
            }
        }
    }


    /**
     * Persists the new PDF path together with the thumbnail path that loadThumbnail() set before
     * calling loadPdf().
     */
    private void onPdfCreated(String pdfFile) throws Exception {
        pdfPath.set(pdfFile);
        pdfState.set(1);
        ReportQuery.updatePdfAndThumbnailPath(startTime, pdfPath.get(), thumbnailPath.get());
    }

    /**
     * Reads the dat file and draws the filtered samples; element 0 of the helper's result is the
     * second count and element 1 the width.
     */
    private String createThumbnail(String datFile, Integer integer) throws Exception {
        byte[] readBytes = FileHelper.readBytes(datFile);
        float[] floats = EcgSizeHelper.getEcgSizeAndInterval(2, 0);
        float widthDpi = floats[1];
        int secondCount = (int) floats[0];
        return ThumbnailHelper.createThumbnail(startTime, AppConfig.getInstance().getSampleRate(), widthDpi, secondCount, DecryptHelper.decryptFilterData(readBytes).getFilterDatas());
    }

    /**
     * Records the thumbnail with a null PDF path, then calls loadPdf(), so the thumbnail step
     * always comes before the PDF step.
     */
    private void onThumbnailCreated(String path) throws Exception {
        thumbnailPath.set(path);
        ReportQuery.updatePdfAndThumbnailPath(startTime, null, thumbnailPath.get());
        loadPdf();
    }

    /**
     * Every branch ends in loadPdf(), either directly or through onThumbnailCreated() once the
     * thumbnail has been built on an IO thread.
     */
    @SuppressLint("CheckResult")
    public void loadThumbnail() {
        String pdfFilePath = FileHelper.getThumbnailPath(startTime);
        String datFilePath = FileHelper.getReportDatPath(startTime);
        File thumbnailFile = new File(pdfFilePath);
        if (thumbnailFile.exists()) {
            thumbnailPath.set(pdfFilePath);
            loadPdf();
        } else {
            File datFile = new File(datFilePath);
            if (datFile.exists()) {
                io.reactivex.rxjava3.core.Observable.just(1).map(integer -> createThumbnail(datFilePath, integer))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> onThumbnailCreated(s));
            } else {
                Logger.Q("thumbnail、dat文件本地均不存在.");
                thumbnailPath.set(null);
                loadPdf();
            }
        }
    }


    /**
     * Always resets the heart rate, interrupts a pending throttle wait and records the disconnect
     * time that connect() throttles against; only with showTips does it set status 4 and
     * disconnect a card device.
     */
    public void disconnectEcg(boolean showTips) {
        Logger.R("断开连接:", showTips);
        heartRate.set(-1);
        if (waitThread != null) {
            waitThread.interrupt();
        }
        AppConfig.getInstance().setLastDisconnectTime(System.currentTimeMillis());
        if (showTips) {
            connectStatus.set(4);
            if (isCardDevice) {
                getEcgCardManager().disConnect();
            }
        }

    }

    /**
     * Duration is wall-clock time since startTime; on success it is capped at the MEASURE_TIME
     * preference (default 30000 ms), e.g. 31200 ms becomes 30000.
     */
    public void finishMeasure(boolean success) {
        if (measureFinished) {
            return;
        }
        measureFinished = true;
        endTime = System.currentTimeMillis();
        duration = (endTime - startTime);
        long time = PreferenceHelper.getInt("MEASURE_TIME", 30 * 1000);//测量时长 ms
        if (success && duration > time) {
            duration = time;
        }


        // Fetches every buffered source sample for the session and decrypts it into a float list.
        byte[] allSourceBytes = ecgAlgorithm.fetchSourceEcgData(AppConfig.getInstance().getSampleRate());
        Logger.R("原始数据bytes length：", allSourceBytes.length);
        List<Float> allEcgDatas = DecryptHelper.decryptFilterData(allSourceBytes).getSourceDatas();
        Logger.R("原始数据list length:", allEcgDatas.size());
        // Expected sample count is sample rate times rounded seconds, e.g. 250 Hz and 30000 ms
        // give 7500; a longer list keeps only its last 7500 samples, and a shorter one is kept
        // whole.
        int length = AppConfig.getInstance().getSampleRate() * (Math.round(duration / 1000f));
        int start = 0;
        int end = allEcgDatas.size();
        if (allEcgDatas.size() > length) {
            start = allEcgDatas.size() - length;
        }
        List<Float> ecgDatas = allEcgDatas.subList(start, end);


        EncryptHelper.encryptData(allEcgDatas.subList(start, end), AppConfig.getInstance().getSampleRate());

        Logger.X("数据期望大小:", length, ",测量时长:", duration, ",开始索引:", start, ",结束索引:", end + ",采样:" + AppConfig.getInstance().getSampleRate());

        AppConfig.getInstance().setLastMeasureStartTime(startTime);
        // Two asynchronous stages: filtering calls receiveAlgorithmResult, which after 500 ms asks
        // for the rhythm classification, and that result lands in onSegResult.
        deepLearnAlgorithm.ecgSigFilter(ecgDatas, AppConfig.getInstance().getSampleRate(), new AlgorithmResultListener() {
            // A noise result clears the heart-rate statistics; a negative average or a non-normal
            // error type forces the noise flag and also clears the AF and other rhythm flags.
            private void onSegResult(List<Float> originDatas, AlgorithmResult result, AlgorithmOutput algorithmOutput) {
                Logger.R("MeasureViewModel deepLearnAlgorithm 7分类算法结果:", algorithmOutput.toString());
                int aveHR = algorithmOutput.getAveHR();
                if (algorithmOutput.isNs()) {
                    algorithmOutput.setAveHR(-1);
                    algorithmOutput.setMaxHR(-1);
                    algorithmOutput.setMinHR(-1);
                    algorithmOutput.setBradycardiaTime(0);
                    algorithmOutput.setTachycardiaTime(0);
                    algorithmOutput.setSinusB(false);
                    algorithmOutput.setSinusT(false);

                } else if (aveHR < 0 || algorithmOutput.getErrorType() != ClassifyErrorType.NORMAL) {
                    algorithmOutput.setNs(true);
                    algorithmOutput.setOther(false);
                    algorithmOutput.setAf(false);
                    algorithmOutput.setSinusB(false);
                    algorithmOutput.setSinusT(false);
                    algorithmOutput.setAveHR(-1);
                    algorithmOutput.setMaxHR(-1);
                    algorithmOutput.setMinHR(-1);
                    algorithmOutput.setBradycardiaTime(0);
                    algorithmOutput.setTachycardiaTime(0);
                }

                //获取R峰索引
                List<Integer> deepPecks = deepLearnAlgorithm.getRPecks(originDatas, AppConfig.getInstance().getSampleRate());
                Logger.R("MeasureViewModel deepLearnAlgorithm deepPecks:", deepPecks.toString());

                String datPath = FileHelper.getReportDatPath(startTime);

                // Turns R-peak indexes into one 0/1 marker per sample, dropping peaks past the
                // end, e.g. 5 samples and peaks [1, 3, 7] give [0, 1, 0, 1, 0].
                int[] array = new int[result.getSourceDatas().size()];
                Arrays.fill(array, 0);
                for (int i = 0; i < deepPecks.size(); i++) {
                    if (deepPecks.get(i) < result.getSourceDatas().size()) {
                        array[deepPecks.get(i)] = 1;
                    }
                }
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < array.length; i++) {
                    list.add(array[i]);
                }

                // The dat file must exist before loadThumbnail() below, which reads it when no
                // thumbnail is on disk.
                FileHelper.writeEncryptedData(datPath,
                        result.getSourceDatas(), result.getFilterDatas(),
                        list, AppConfig.getInstance().getSampleRate());

                // The database row is written here, before saveReport() and the thumbnail and PDF
                // steps update its paths.
                ReportQuery.saveResult(startTime, duration, AppConfig.getInstance().getSampleRate(), AppConfig.getInstance().getUserName(),
                        AppConfig.getInstance().getUserGender(), AppConfig.getInstance().getUserAge(), AppConfig.getInstance().getPdfDescription(), algorithmOutput);

                saveReport(originDatas, result.getFilterDatas(),
                        deepPecks, startTime, algorithmOutput);

                EventBusManager.getInstance().post(new MessageEvent(MessageEvent.Type.SAVE_REPORT));

                //生成缩略图
                loadThumbnail();
            }

            @SuppressLint("CheckResult")
            @Override
            public void receiveAlgorithmResult(AlgorithmResult result) {
                super.receiveAlgorithmResult(result);
                Logger.R("算法结果:", result.toString());

                // The 500 ms delay runs before classification; the subscription is not kept, so it
                // cannot be cancelled from here.
                io.reactivex.rxjava3.core.Observable.just(1).delay(500, TimeUnit.MILLISECONDS).subscribe(integer ->
                        deepLearnAlgorithm.getSegArrhyClassResult(ecgDatas, AppConfig.getInstance().getSampleRate(),
                                algorithmOutput -> onSegResult(ecgDatas, result, algorithmOutput)));

            }
        });

    }

    /**
     * Builds the thumbnail and PDF synchronously on the calling thread from a stored row; the
     * history path passes the 0/1 marker list from reportResult as deepPecks.
     */
    @SuppressLint("CheckResult")
    public void generatePdf(long startTime, List<Float> originData, List<Integer> deepPecks) {
        float[] ecgSizeAndInterval = EcgSizeHelper.getEcgSizeAndInterval(2, 0);
        float widthDpi = ecgSizeAndInterval[1];
        int secondCount = (int) ecgSizeAndInterval[0];
        ThumbnailHelper.createThumbnail(startTime, AppConfig.getInstance().getSampleRate(), widthDpi, secondCount, originData);

        ReportDbBean bean = ReportQuery.getReport(startTime);
        PDFData pdfData = new PDFData();
        pdfData.setTitle("心电图报告");
        pdfData.setDescription(bean.getPdfDescription());
        String userName = bean.getUserName();
        pdfData.setName((TextUtils.isEmpty(userName) ? "--" : bean.getUserName()));

        pdfData.setSex((bean.getUserGender() == 1 ? "男" : (bean.getUserGender() == 2 ? "女" : "--")));
        pdfData.setAge(bean.getUserAge());
        long duration = (int) (bean.getDuration() / 1000);
        pdfData.setDuration((int) duration);
        pdfData.setSample(bean.getSampleRate());
        pdfData.setTime(DateUtil.formatDateTime(new Date(startTime)));

        boolean ns = bean.isNs();
        int aveHR = bean.getAveHR();
        if (ns || aveHR <= 0) {
            pdfData.setHeartRate(-1);

        } else {
            pdfData.setHeartRate(bean.getAveHR());
        }
        pdfData.setPeaks(deepPecks);
        pdfData.setEcgData(originData);

        String pdfFilePath = FileHelper.getReportPdfPath(startTime);
        EcgPDFCreator ecgPDFCreator = new EcgPDFCreator(AppConfig.getInstance().getContext(), pdfData, pdfFilePath);
        try {
            ecgPDFCreator.createPdf();
        } catch (IllegalStateException e) {
            // The report is saved without a PDF rather than with a broken one.
            pdfFilePath = null;
        }

        // Stores the thumbnail's computed path and a null PDF path when creation threw.
        ReportQuery.updatePdfAndThumbnailPath(startTime, pdfFilePath, FileHelper.getThumbnailPath(startTime));
        ReportQuery.updateJsonPath(startTime,
                FileHelper.getReportJsonPath(startTime), FileHelper.getReportEJsonPath(startTime));
        EventBusManager.getInstance().post(new MessageEvent(MessageEvent.Type.SAVE_REPORT));
    }


    /**
     * Writes the same report twice with only the format and samples swapped: format 0 with the
     * original samples, then format 1 with the filtered samples.
     */
    private void saveReport(List<Float> originData, List<Float> filterData, List<Integer> deepPecks, long startTime, AlgorithmOutput algorithmOutput) {

        ReportJson acg = new ReportJson();
        acg.setFileVersion("1.0");
        acg.setInfo(buildReportInfo(startTime, algorithmOutput));
        acg.setFmt(new Fmt(0, AppConfig.getInstance().getSampleRate()));
        acg.setEcg(Collections.singletonList(originData));
        // For the live session this is the heart-rate list collected since the last reset or
        // clear, not a copy. History records carry no such list.
        acg.setAvgHeartRate(startTime == this.startTime ? heartRateList : new ArrayList<>());
        // Each peak becomes a two-element entry with 0 as its second value, e.g. peaks [120, 370]
        // give [[120, 0], [370, 0]].
        List<List<Integer>> peaks = new ArrayList<>();
        for (int i = 0; i < deepPecks.size(); i++) {
            List<Integer> list = new ArrayList<>();
            list.add(deepPecks.get(i));
            list.add(0);
            peaks.add(list);
        }

        acg.setBeats(peaks);
        Gson gson = new Gson();
        String json = gson.toJson(acg);
        String jsonPath = FileHelper.getReportJsonPath(startTime);
        FileHelper.writeText(jsonPath, json, false);


        acg.setFmt(new Fmt(1, AppConfig.getInstance().getSampleRate()));
        acg.setEcg(Collections.singletonList(filterData));
        String json1 = gson.toJson(acg);
        String jsonFilterPath = FileHelper.getReportEJsonPath(startTime);
        FileHelper.writeText(jsonFilterPath, json1, false);
        // datPath points at the unfiltered JSON file, not at the binary dat file.
        datPath.set(jsonPath);
        ReportQuery.updateJsonPath(startTime, jsonPath, jsonFilterPath);

    }

    /**
     * Result code is 3 for noise, otherwise 1 for AF and 0 for anything else.
     */
    private Info buildReportInfo(long startTime, AlgorithmOutput algorithmOutput) {
        Info info = new Info();
        info.setDateRecorded(startTime);
        info.setDeviceSN(serialNumber.get());

        if (!TextUtils.isEmpty(deviceMac)) {
            info.setDeviceMac(deviceMac.replace(":", "").toUpperCase());
        }
        info.setDeviceBat(getBatteryPercent());
        info.setMobilePhoneModel(PhoneInfoHelper.getPhoneModel());
        info.setMobilePhoneUDID(PhoneInfoHelper.getPhoneUdid(AppConfig.getInstance().getContext()));
        String fw = deviceFw.get();
        String model = deviceModel.get();
        // Joined with two spaces and an "fw" prefix, e.g. model "X1" and fw "2.0" give "X1
        // fw2.0"; a null part is written as "null".
        info.setRecorderHardware(model + "  fw" + fw);
        info.setFirmwareVersion(fw);
        info.setHardwareModel(model);
        info.setRecorderSoftware(AppConfig.getInstance().getSoftwareVersion());
        info.setAlgorithmVersion("1.0.0");
        int result;
        if (algorithmOutput.isNs()) {
            result = 3;
        } else {
            result = algorithmOutput.isAf() ? 1 : 0;
        }
        List<Integer> list = new ArrayList<>();
        list.add(result);
        info.setResult(list);
        return info;
    }


    /**
     * Maps connection callbacks to connectStatus; a device needing an update is first marked
     * failed and then disconnected with tips, which leaves status 4.
     */
    private final OnConnectListener connectListener = new OnConnectListener() {
        @Override
        public void onConnectFaild() {
            Logger.R("连接失败:", deviceMac);
            connectStatus.set(2);
        }

        @Override
        public void onConnectSuccess(boolean firstConnect) {
            Logger.T("连接成功:", deviceMac, " ,isNewUUID==", firstConnect);
            connectStatus.set(1);
        }

        @Override
        public void onDeviceNeedUpdate() {
            Logger.Q("设备需要更新");
            connectStatus.set(2);
            disconnect();
        }

        @Override
        public void onDisconnect(boolean showtips) {
            Logger.R("连接断开:", deviceMac);
            connectStatus.set(showtips ? 4 : 3);
        }
    };


    /**
     * Each rate updates the displayed value and is appended to heartRateList for the live report
     * JSON.
     */
    private final AlgorithmHrResultListener hrResultListener = new AlgorithmHrResultListener() {
        @Override
        public void receiveHrResult(int hr) {
            Logger.R("receiveHrResult心率:", hr);
            heartRate.set(hr);
            heartRateList.add(hr);
            Logger.R("receiveHrResult心率:", heartRateList.toString() + "  mHeartRateList.size" + heartRateList.size());

        }

        @Override
        public void receiveRPResult(List<Integer> deepPecks) {

        }
    };

    /**
     * A jump of more than one flags loss, e.g. last 10 and now 13 is a loss, now 11 is not; a
     * smaller or repeated number is not flagged, and 0 counts as nothing seen yet.
     */
    private void checkPackageLoss(int packageNum) {
        if (lastPackageNum == 0) {
            lastPackageNum = packageNum;
            return;
        }
        if (packageNum - lastPackageNum > 1) {
            Logger.T("丢包了:当前包序:", packageNum, ",上个包序:", lastPackageNum);
            packageLost.set(true);
        }
        lastPackageNum = packageNum;
    }

    private final SyncHistoryListener syncHistoryListener = new SyncHistoryListener() {

        @Override
        public void receiveChoiceFullSourceData(long measureTime, List<Float> ecgDatas) {
            super.receiveChoiceFullSourceData(measureTime, ecgDatas);

            deepLearnAlgorithm.ecgSigFilter(ecgDatas, AppConfig.getInstance().getSampleRate(), new AlgorithmResultListener() {
                // Uses the same noise normalization as the live path but writes no dat file; the
                // PDF is built from the filtered samples and the per-sample peak markers.
                private void reportResult(List<Float> ecgDatas, AlgorithmResult result, long startTime, AlgorithmOutput algorithmOutput) {
                    Logger.R("MeasureViewModel deepLearnAlgorithm 7分类算法结果历史心电数据:", algorithmOutput.toString());
                    int aveHR = algorithmOutput.getAveHR();
                    if (algorithmOutput.isNs()) {
                        algorithmOutput.setAveHR(-1);
                        algorithmOutput.setMaxHR(-1);
                        algorithmOutput.setMinHR(-1);
                        algorithmOutput.setBradycardiaTime(0);
                        algorithmOutput.setTachycardiaTime(0);
                        algorithmOutput.setSinusB(false);
                        algorithmOutput.setSinusT(false);

                    } else if (aveHR < 0 || algorithmOutput.getErrorType() != ClassifyErrorType.NORMAL) {
                        algorithmOutput.setNs(true);
                        algorithmOutput.setOther(false);
                        algorithmOutput.setAf(false);
                        algorithmOutput.setSinusB(false);
                        algorithmOutput.setSinusT(false);
                        algorithmOutput.setAveHR(-1);
                        algorithmOutput.setMaxHR(-1);
                        algorithmOutput.setMinHR(-1);
                        algorithmOutput.setBradycardiaTime(0);
                        algorithmOutput.setTachycardiaTime(0);
                    }

                    //获取R峰索引
                    List<Integer> deepPecks = deepLearnAlgorithm.getRPecks(ecgDatas, AppConfig.getInstance().getSampleRate());
                    Logger.R("MeasureViewModel deepLearnAlgorithm deepPecks:", deepPecks.toString());

                    int[] array = new int[result.getSourceDatas().size()];
                    Arrays.fill(array, 0);
                    for (int i = 0; i < deepPecks.size(); i++) {
                        if (deepPecks.get(i) < result.getSourceDatas().size()) {
                            array[deepPecks.get(i)] = 1;
                        }
                    }
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < array.length; i++) {
                        list.add(array[i]);
                    }
                    // History records are stored with a fixed 30000 ms duration regardless of the
                    // sample count.
                    ReportQuery.saveResult(startTime, 30 * 1000L, AppConfig.getInstance().getSampleRate(), AppConfig.getInstance().getUserName(),
                            AppConfig.getInstance().getUserGender(), AppConfig.getInstance().getUserAge(), AppConfig.getInstance().getPdfDescription(), algorithmOutput);

                    saveReport(ecgDatas, result.getFilterDatas(),
                            deepPecks, startTime, algorithmOutput);
                    generatePdf(startTime, result.getFilterDatas(), list);


                    CarePatchECGReport report = new CarePatchECGReport();
                    report.setStartTime(startTime);
                    report.setDuration(30 * 1000);
                    report.setSampleRate(AppConfig.getInstance().getSampleRate());
                    report.setResult(algorithmOutput);
                    // Paths are read back from the row after generatePdf() and saveReport() have
                    // stored them.
                    ReportDbBean reportDbBean = ReportQuery.getReport(startTime);
                    report.setPdfFilePath(reportDbBean.getPdfFilePath());
                    report.setDatFilePath(reportDbBean.getJsonFilePath());
                    report.setDatFilterFilePath(reportDbBean.getJsonFilterFilePath());
                    report.setThumbnailFilePath(reportDbBean.getThumbnailFilePath());
                    // Exactly one of the two configured callbacks receives each record: the
                    // measure-finish callback when enabled, otherwise the report callback.
                    if (AppConfig.getInstance().useMeasureFinishCallback()) {
                        CarePatchECGMeasureFinish finish = new CarePatchECGMeasureFinish();
                        finish.setHistoryRecord(true);
                        finish.setStartTime(startTime);
                        finish.setDuration(30 * 1000);
                        finish.setSampleRate(AppConfig.getInstance().getSampleRate());
                        finish.setPdfFilePath(reportDbBean.getPdfFilePath());
                        finish.setDatFilePath(reportDbBean.getJsonFilePath());
                        finish.setThumbnailFilePath(reportDbBean.getThumbnailFilePath());
                        AppConfig.getInstance().getMeasureFinishCallback().onMeasureFinish(finish);
                    } else {
                        AppConfig.getInstance().getReportCallback().onReport(report);
                    }

                }

                @Override
                public void receiveAlgorithmResult(AlgorithmResult result) {
                    Logger.R("算法结果:", result.toString());

                    deepLearnAlgorithm.getSegArrhyClassResult(ecgDatas, AppConfig.getInstance().getSampleRate(),
                            algorithmOutput -> reportResult(ecgDatas, result, measureTime, algorithmOutput));

                }
            });
        }

        @Override
        public void choiceSyncHistoryProgress(float progress, int total, int currentSync) {
            // Finished records count whole and the current one adds its fraction, e.g. total 4,
            // current 2, progress 0.5 give 0.25 + 0.125 = 0.375.
            syncProgress.set((1.0f * (currentSync - 1)) / total + 1.0f * progress / total);
            syncCurrentNum = currentSync;
        }

        // The total changes only when a record exists; notifyChange() makes observers run even
        // when the flag keeps its old value.
        @Override
        public void isExistChoiceHistoryRecord(boolean existRecord, int total) {
            if (existRecord) {
                historyTotalNum = total;
            }
            historyRecordExists.set(existRecord);
            historyRecordExists.notifyChange();
        }

        @Override
        public void onSyncHistoryCompleted(int failNum) {
            // Zero or negative failure counts mark the sync as completed.
            if (failNum <= 0) {
                syncCompleted.set(true);
            } else {
                syncFailNum.set(failNum);
            }
        }
    };


    private final DataListener dataListener = new DataListener() {
        @Override
        public void receiveEcgRawData(byte[] data) {
            super.receiveEcgRawData(data);
        }

        @Override
        public void isChoiceCardLostPackage(boolean isLostPackage) {
            super.isChoiceCardLostPackage(isLostPackage);
            if (isLostPackage) {
                packageLost.set(true);
            }
        }

        @Override
        public void receiveBattery(Integer batteryPower) {
            batteryLevel.set(batteryPower);
            batteryReceived.set(true);
            Logger.R("电量信息===============", batteryPower);
        }

        @Override
        public void receiveTouchMode(int mode) {
            Logger.R("measureViewModel::receiveTouchMode :", mode);
            touchMode.set(mode != 0);
        }

        // The same raw samples go to the display algorithm and the heart-rate processor, both of
        // which connect() must have created first.
        @Override
        public void receiveChoiceEcgRawData(List<Float> rawDatas) {
            super.receiveChoiceEcgRawData(rawDatas);
            ecgAlgorithm.processChoiceEcgData(rawDatas);
            hrProcessor.processEcgValues(rawDatas, hrResultListener);
        }

        @Override
        public void receivePackageNum(int packageNum) {
            checkPackageLoss(packageNum);
        }

        @Override
        public void receiveHardVersion(String hardVersionData) {
            hardVersion.set(hardVersionData);
        }

        @Override
        public void receiveSerial(String serialCode) {
            serialNumber.set(serialCode);
        }

        @Override
        public void receiveDeviceModel(String deviceModelData) {
            super.receiveDeviceModel(deviceModelData);
            deviceModel.set(deviceModelData);
        }

        @Override
        public void receiveDeviceFw(String deviceFwData) {
            super.receiveDeviceFw(deviceFwData);
            deviceFw.set(deviceFwData);
        }

    };


    /**
     * The first filtered batch cancels the no-data timer, so the timeout fires only if nothing
     * arrives within 10 s of connecting.
     */
    private final EcgAlgorithmListener ecgCardAlgorithmListener = new EcgAlgorithmListener() {
        @Override
        public void receiveEcgFilterData(List<Float> ecgFilterData) {
            super.receiveEcgFilterData(ecgFilterData);

            ecgFilterLiveData.setValue(ecgFilterData);

            cancelTimeoutWatch();
        }

        @Override
        public void receiverHeartRate(int hr) {
        }

        @Override
        public void signalInterference(int quality) {
            signalQuality.set(quality);
        }

    };


    /**
     * After 10 s the timeout handler runs on the main thread, unless cancelTimeoutWatch() disposes
     * the subscription first.
     */
    private void startTimeoutWatch() {
        timeoutSubscription = io.reactivex.rxjava3.core.Observable.just(1).delay(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReceiveTimeout);
    }

    private void cancelTimeoutWatch() {
        if (timeoutSubscription != null && !timeoutSubscription.isDisposed()) {
            Logger.Q("取消数据超时监听器");
            timeoutSubscription.dispose();
            timeoutSubscription = null;
        }
    }

    /**
     * Status 3 also runs the constructor's callback, which finds the device not connected and
     * cancels the watch.
     */
    private void onReceiveTimeout(Integer integer) throws Exception {
        Logger.Q("接收数据超时，断开连接");
        connectStatus.set(3);
    }

    /**
     * Levels 0 to 4 map to 0, 25, 50, 75 and 100 percent; any other value gives 0.
     */
    private int getBatteryPercent() {
        int level = batteryLevel.get();
        int value;
        if (level == 0) {
            value = 0;
        } else if (level == 1) {
            value = 25;
        } else if (level == 2) {
            value = 50;
        } else if (level == 3) {
            value = 75;
        } else if (level == 4) {
            value = 100;
        } else {
            value = 0;
        }
        return value;
    }

    /**
     * Null checks cover calls made before connect() has created the algorithms.
     */
    private void resetAlgorithms() {
        heartRateList.clear();
        Logger.R("receiveHrResult心率:", "    mHeartRateList.clear()");
        if (ecgAlgorithm != null) {
            ecgAlgorithm.reset();
        }
        if (hrProcessor != null) {
            hrProcessor.reset();
        }
    }


    /**
     * One manager per MAC, so every command in this class goes to the device named by deviceMac.
     */
    private EcgCardManager getEcgCardManager() {
        return EcgCardManager.getInstance(deviceMac);
    }

    /**
     * Per-connection reset; setting measureFinished to false lets finishMeasure() run again for
     * the new session.
     */
    private void clear() {
        historyStartTime = 0;
        measureFinished = false;
        signalReady.set(false);
        lowBattery.set(false);
        hardVersion.set("");
        serialNumber.set("");
        touchMode.set(false);
        signalReady.set(false);
        packageLost.set(false);
        deviceModel.set("");
        deviceFw.set("");
        heartRateList.clear();
    }

    public boolean isConnected() {
        return connectStatus.get() == 1;
    }

    public boolean isConnectFailed() {
        return connectStatus.get() == 2;
    }

    public boolean isDisconnected() {
        return connectStatus.get() == 3;
    }

    public boolean isDisconnectedManually() {
        return connectStatus.get() == 4;
    }

    @Override
    public boolean enableReject() {
        return true;
    }

    /**
     * Disconnecting with tips sets status 4 and, for card devices, closes the connection.
     */
    public void disconnect() {
        disconnectEcg(true);
    }

    /**
     * Shared by finishMeasure() and history sync for filtering, classification and R-peak
     * detection.
     */
    private DeepLearnAlgorithm deepLearnAlgorithm = new DeepLearnAlgorithm();


    /**
     * Patch data arrives as encrypted bytes and is decrypted for display only while connected; the
     * timer is cancelled only on that path.
     */
    private final EcgAlgorithmListener patchAlgorithmListener = new EcgAlgorithmListener() {
        @Override
        public void receiveEcgFilterData(byte[] ecgData) {

            if (isConnected()) {

                ecgFilterLiveData.setValue(DecryptHelper.decryptFilterData(ecgData).getFilterDatas());

                cancelTimeoutWatch();
            }
        }

        @Override
        public void receiverHeartRate(int hr) {

        }

        @Override
        public void signalInterference(int quality) {
            signalQuality.set(quality);
        }

    };


}
