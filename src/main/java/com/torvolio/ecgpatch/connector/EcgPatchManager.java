/*
 * Drives one BLE ECG patch per MAC address. It connects, subscribes to notifications, sends framed
 * commands through a paced write queue, and turns device frames into DataListener callbacks for
 * realtime ECG, device info, discomfort marks and history sync. Notifications are copied and
 * handled one at a time on a single-thread executor, routed by frame prefix in
 * dispatchResponseData, and their results are posted to the main thread, where writes and timeouts
 * also run. History sync goes ECG, then acceleration, then mark data. Each stream fills gaps,
 * re-requests lost packs, saves a resumable breakpoint and is guarded by a timer watchdog. init
 * must run before getInstance.
 */
package com.torvolio.ecgpatch.connector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torvolio.ecg.pdf.buildconfig.AlternateUuidStrategy;
import com.torvolio.ecg.pdf.buildconfig.AppContextProvider;
import com.torvolio.ecg.pdf.buildconfig.AxisFileStore;
import com.torvolio.ecg.pdf.buildconfig.BleUtils;
import com.torvolio.ecg.pdf.buildconfig.BreakpointStore;
import com.torvolio.ecg.pdf.buildconfig.CommandCodec;
import com.torvolio.ecg.pdf.buildconfig.DataParser;
import com.torvolio.ecg.pdf.buildconfig.DefaultDataParser;
import com.torvolio.ecg.pdf.buildconfig.DefaultUuidStrategy;
import com.torvolio.ecg.pdf.buildconfig.DeviceBootInfo;
import com.torvolio.ecg.pdf.buildconfig.EcgRawFile;
import com.torvolio.ecg.pdf.buildconfig.HistoryValidator;
import com.torvolio.ecg.pdf.buildconfig.LostPacketFileManager;
import com.torvolio.ecg.pdf.buildconfig.LostPacketRecord;
import com.torvolio.ecg.pdf.buildconfig.RetryManager;
import com.torvolio.ecg.pdf.buildconfig.UuidStrategy;
import com.torvolio.ecg.pdf.buildconfig.VersionUtils;
import com.torvolio.ecgpatch.connector.bean.Gain;
import com.torvolio.ecgpatch.connector.bean.RETURN_TYPE_PROTO_PARSE;
import com.torvolio.ecgpatch.connector.callback.DataListener;
import com.torvolio.ecgpatch.connector.callback.DataSourceDatListener;
import com.torvolio.ecgpatch.connector.callback.FactoryControlListener;
import com.torvolio.ecgpatch.connector.utils.PatchType;
import com.torvolio.ecgpatch.connector.validation.ValidationDecision;
import com.ixlevia.ble.BleOperatorManager;
import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnReadCharacterListener;
import com.ixlevia.ble.callback.OnScanListener;
import com.ixlevia.ble.callback.OnSubscribeListener;
import com.ixlevia.ble.callback.OnWriteCharacterListener;
import com.ixlevia.ble.operator.IBleOperator;
import com.ixlevia.ble.utils.ScanManager;
import com.ixlevia.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * StaticFieldLeak is suppressed for the static appContext, which init sets and which every
 * instance's file stores, breakpoint stores and the scanner use.
 */
@SuppressLint("StaticFieldLeak")
public class EcgPatchManager {

    private static final String TAG = "PATCH_P01M01";

    /**
     * Holds one manager per MAC address. It is a plain HashMap that getInstance fills and
     * disConnect empties for that MAC, so calls should come from one thread.
     */
    private static final Map<String, EcgPatchManager> instances = new HashMap<>();
    /**
     * getGainCommand arms a task with this delay. If parseGain has not stored a gain by then,
     * onGainTimeout disconnects and reports onConnectFaild.
     */
    private static final long responseTimeoutMs = 3000;    // 获取增益的响应超时 3s
    private static Context appContext;
    private final String macAddress;
    /**
     * Listener deliveries, write pacing, the delayed history start, and the mark and gain timeouts
     * all run through this handler. disConnect removes everything pending on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());  // 主线程 Handler
    // ===== 写命令队列 =====
    private final Queue<byte[]> writeQueue = new LinkedList<>();
    /**
     * True while drainWriteQueue is looping. It is only read or set on the main thread by
     * enqueueWrite and drainWriteQueue, and disConnect resets it.
     */
    private boolean writing = false;
    private UuidStrategy uuidStrategy = new DefaultUuidStrategy();

    private final DataParser parser = new DefaultDataParser();


    /**
     * Stays empty until the serial characteristic read succeeds. getSaveP01M01SourceDat writes it
     * zero-padded into a 15-byte header field.
     */
    private String serialNumber = "";

    /**
     * drainWriteQueue reposts itself after this delay whatever the write callback reports, so
     * queued commands go out at least 300 ms apart.
     */
    private static final long writeRetryDelayMs = 300;     // 写命令发送间隔
    /**
     * A discomfort mark request that gets no finish frame within this window ends in
     * onMarkTimeout, which reports onMarkEcgDataFail.
     */
    private static final long markTimeoutMs = 15000;       // 标记不适等待回复超时
    private PatchType patchType = PatchType.PATCH_P01M01;
    private static OnScanListener scanListener;
    /**
     * This rate is written into both dat headers. getSaveMultiSourceDat also uses it to size the
     * realtime export.
     */
    private int sampleRate = PatchType.getSmapleByPatchType(PatchType.PATCH_P01M01);
    /**
     * This is the cap on each lost-pack list. A gap that would push the list past it, or a list
     * found above it before a resend, fails the whole sync and deletes the cache.
     */
    private static final int maxLostPackets = 200;
    /**
     * Stays null until parseGain runs. While it is null, realtime packets are dropped and the dat
     * builders write zero bytes for GainK and GainB.
     */
    private Gain gain = null;
    /**
     * Wall-clock time taken when setupConnection runs. It is used as the start timestamp of the
     * realtime dat export and is reset to 0 by clear.
     */
    private long connectStartTime;
    /**
     * Collects every realtime frame that parseEcgDataPacket accepts, including frame header and
     * tail bytes. getByteArrayData returns it and resetFileState empties it.
     */
    private ByteArrayOutputStream rawStream = new ByteArrayOutputStream();

    //默认固件版本
    private String firmwareVersion = "";

    private static final int shutdownWaitSeconds = 2;

    //加速度文件
    private final List<Integer> lostAxisPacks = new ArrayList<>();    // 丢包序号列表
    /**
     * Holds the highest acceleration pack index appended to the file. Packets at or below it are
     * treated as duplicates, and a jump above it plus one is a gap.
     */
    private int axisLastWritten = 0;          // 最后已写入包序号
    private int axisTotalPacks = 0;           // 总包数

    //心电数据文件
    private final List<Integer> lostEcgPacks = new ArrayList<>();     // 丢包序号列表
    /**
     * Plays the same role for ECG: it is the highest history pack index appended, and together
     * with lostEcgPacks it gives the number actually received for progress.
     */
    private int ecgLastWritten = 0;           // 最后已写入包序号
    private int ecgTotalPacks = 0;            // 总包数

    private int syncStage = 1; // 1：心电；2：加速度；3：标记
    // ===== 标记数据历史同步 =====
    private final List<byte[]> markPackets = new ArrayList<>();
    /**
     * Index of the last mark packet received. Zero means none yet, which makes the next packet the
     * one checked against index 1.
     */
    private int markLastIndex = 0;
    /**
     * Set when the mark packet sequence skips. It decides between retrying, failing and delivering
     * in p01M01HistoryMarkEcgDataFinish.
     */
    private boolean markPackGap = false;
    /**
     * Counts mark re-requests in the current attempt. resetHistoryState clears it, and
     * p01M01HistoryMarkEcgDataFinish allows a retry only while it is below 2.
     */
    private int markRetryCount = 0;
    private final int maxMarkRetries = 3;
    private Runnable markTimeoutTask;
    /**
     * Filled by loadUuids from the current uuidStrategy. They must be reloaded after the strategy
     * changes, or writes and subscriptions use the old UUIDs.
     */
    private String serviceUuid, notifyCharacteristicUuid, writeCharacteristicUuid;
    private String deviceInfoServiceUuid, batteryCharacteristicUuid, serialCharacteristicUuid, versionCharacteristicUuid, softVersionCharacteristicUuid;
    //标记数据返回格式
    private int markDataId;
    private int markChannelId;
    private int markPrevDpcm;
    private int markDpcmIndex;

    // ===== 时间戳 =====
    private long utcTimestamp = 0;

    // ===== 历史数据累积 =====
    private int dataChannelId = 1;
    /**
     * Accumulates mark payloads during the last history stage. requestAllMarkClear resets it
     * before asking, and finishHistorySync packs it as the mark section.
     */
    private ByteArrayOutputStream historyAccumStream = new ByteArrayOutputStream();

    private BreakpointStore axisBreakpointStore;      // 加速度断点存储
    private LostPacketFileManager ecgBreakpointStore; // 心电断点文件管理器
    /**
     * ecgFileStore and axisFileStore hold the raw pack bytes. Gaps are appended as 0xFF fillers
     * and later overwritten in place with writeAt, so file offsets follow the 230/208-byte pack
     * layout.
     */
    private EcgRawFile ecgFileStore;
    private AxisFileStore axisFileStore;
    /**
     * Shared by every instance, created lazily in the constructor and used by the static retry
     * helpers and each HistoryValidator.
     */
    private static volatile RetryManager retryManager;
    private HistoryValidator historyValidator;
    /**
     * When false, advanceToAxisStage and advanceToMarkStage skip page validation entirely.
     * setStartDataIntegrityCheck changes it.
     */
    private boolean integrityCheckEnabled = true;

    /**
     * Set when the validator allows upload with page cleanup. finishHistorySync then sends only
     * valid ECG pages as the main dat and the untouched data as a separate problem dat.
     */
    private boolean ecgProblemFlagged = false;

    private boolean axisProblemFlagged = false;

    /**
     * Limits each sync to one targeted re-pull of ECG pages that failed validation. The second
     * pass through validateEcgSegment goes straight to the validator.
     */
    private boolean ecgSegmentChecked = false;

    private boolean axisSegmentChecked = false;

    /**
     * Volatile because the executor thread and main-thread code refresh it while the watchdog
     * timer thread reads it to detect stalled data.
     */
    private volatile long lastDataTime;

    private final IBleOperator bleOperator;
    /**
     * Volatile because it is read and changed from the executor, main and timer threads. Every
     * history branch and the mode predicates key off it.
     */
    private volatile HistorySyncState historySyncState = HistorySyncState.IDLE;
    /**
     * Its single thread keeps notification frames in arrival order and lets clear run its reset
     * after any frame being handled. Once shut down it is not recreated.
     */
    private volatile ExecutorService historyExecutor = Executors.newSingleThreadExecutor();
    /**
     * Lets reportSyncProgress forward only rising percentages. resetFileState sets it back to -1
     * so a new sync can report 0.
     */
    private int lastReportedProgress = -1;
    /**
     * Set by the first notification. The delayed connect setup checks it and does not resubscribe
     * once data is already arriving.
     */
    private volatile boolean notifyReceived;

    /**
     * Time of the previous watchdog tick. HistoryWatchdogPolicy compares it with now so it can
     * tell a paused scheduler apart from a real data stall.
     */
    private volatile long watchdogBaseline;

    // ===== Runnable 引用 =====
    private FactoryControlListener factoryListener;
    /**
     * Kept so parseGain can cancel the gain timeout once a gain frame arrives.
     */
    private Runnable gainTimeoutTask;
    /**
     * Kept so a second start request cancels a history start that has not run yet, leaving one
     * pending start at most.
     */
    private Runnable historyStartTask;
    private OnConnectListener connectListener;
    private DataListener dataListener;
    private DataSourceDatListener dataSourceListener;
    // ===== 看门狗定时器 =====
    private Timer watchdogTimer;

    /**
     * IDLE means no sync. REALTIME_INCREMENTAL appends without progress or a final dat callback.
     * FULL_UPLOAD delivers the dat and then disconnects. ADVANCE_UPLOAD delivers it, stays
     * connected and restarts realtime ECG.
     */
    public enum HistorySyncState {IDLE, REALTIME_INCREMENTAL, FULL_UPLOAD, ADVANCE_UPLOAD}

    /**
     * 清除心电断点文件
     */
    private void clearEcgBreakpoints() {
        // Deletes both the breakpoint record and the data file, so the next startEcgSync finds no
        // record and requests from pack 0.
        ecgBreakpointStore.deleteRecord(macAddress);
        ecgFileStore.deleteFile();
    }

    /**
     * 清除加速度断点文件
     */
    private void clearAxisBreakpoints() {
        axisBreakpointStore.deleteRecord(macAddress);
        axisFileStore.deleteFile();
    }

    /**
     * 重置文件存储状态
     */
    private void resetFileStores() {
        // Only closes the writers. Files and breakpoint records stay, so an interrupted sync can
        // resume from them.
        ecgFileStore.closeWriter();
        axisFileStore.closeWriter();
    }

    /**
     * Runs on the main thread through postToMain. It builds a DeviceBootInfo from the parsed
     * values, and no reference to it is kept here.
     */
    private static void logPowerOnInfo(int bootCount, int bootReason, int flashPages) {
        Logger.R(TAG + " 设备开机次数:", bootCount);
        Logger.R(TAG + " 设备开机原因:", bootReason);
        Logger.R(TAG + " Flash写入页数:", flashPages);
        new DeviceBootInfo(bootCount, bootReason, flashPages);
    }

    private void notifyMarkFail() {

        dataListener.onMarkEcgDataFail();

    }

    /**
     * Clears only the discomfort-mark state. The pending timeout is cancelled first so a stale
     * timer cannot report failure after the reset.
     */
    private void resetHistoryState() {
        cancelMarkTimeout();
        markLastIndex = 0;
        markPackGap = false;
        markRetryCount = 0;
        markPackets.clear();
    }

    private void retryMarkRequest() {
        // Builds and queues the mark request. scheduleMarkTimeout cancels any earlier timer, so
        // every retry gets a full 15 s window.
        byte[] packet = CommandCodec.buildCommand((byte) -64, new byte[]{0x00});
        String hex = BleUtils.toHexString(packet).toUpperCase();
        Logger.Q(TAG + " Mark 请求标记不适 ");
        sendCommand(hex);

        scheduleMarkTimeout();
    }

    /**
     * Returns the byte offset of a pack in the raw file by summing the sizes of packs 1 to
     * packIndex-1, where every ninth pack is 208 bytes. For packIndex 10 that is 8*230+208 = 2048,
     * the start of the second 2048-byte page.
     */
    private long ecgWritePosition(int packIndex) {
        long pos = 0;
        for (int i = 1; i < packIndex; i++)
            pos += (i % 9 == 0) ? 208 : 230;
        return pos;
    }

    /**
     * Gives the slot size for a pack index: 208 for multiples of 9, 230 otherwise. Gap fillers use
     * it so later writeAt offsets line up.
     */
    private int packSizeOf(int packIndex) {
        return (packIndex % 9 == 0) ? 208 : 230;
    }

    /**
     * The task runs on the main thread, so onMarkTimeout and the mark finish path do not race each
     * other on mark state.
     */
    private void scheduleMarkTimeout() {
        cancelMarkTimeout();
        markTimeoutTask = () -> onMarkTimeout();
        mainHandler.postDelayed(markTimeoutTask, markTimeoutMs);
    }

    private void cancelMarkTimeout() {
        if (markTimeoutTask != null) {
            mainHandler.removeCallbacks(markTimeoutTask);
            markTimeoutTask = null;
        }
    }

    /**
     * Returns true when the mark stage may start. It returns false when a targeted re-pull was
     * started or the sync failed. IO errors delete the cache and fail the sync.
     */
    private boolean validateAxisSegment() {
        List<Integer> problemPages;
        try {
            problemPages = axisFileStore.findInvalidPages();
            // Runs only on the first check of a sync. It turns each bad page into its nine pack
            // indices so they can be re-requested like lost packs.
            if (!problemPages.isEmpty() && !axisSegmentChecked) {
                axisSegmentChecked = true;
                List<Integer> rePullIndices = expandFailedPages(problemPages, axisTotalPacks);
                // An empty or over-200 list skips the re-pull. axisSegmentChecked is already true,
                // so the validator below decides the outcome.
                if (rePullIndices.isEmpty() || rePullIndices.size() > maxLostPackets) {
                    Logger.R(TAG + " History Axis", "加速度分页校验失败页过多（对应包 " + rePullIndices.size() + " 个 > 200），跳过定点重报");
                } else {
                    Logger.R(TAG + " History Axis", "" + problemPages + "，定点重报对应包 " + rePullIndices.size() + "");
                    for (Integer idx : rePullIndices) {
                        if (!lostAxisPacks.contains(idx)) {
                            lostAxisPacks.add(idx);
                        }
                    }
                    // The re-pull indices are saved to the breakpoint before any are requested.
                    // The watchdog is restarted with a fresh lastDataTime because the stream had
                    // finished.
                    LostPacketRecord breakpoint = new LostPacketRecord(macAddress, axisTotalPacks, axisLastWritten, lostAxisPacks);
                    axisBreakpointStore.saveRecord(macAddress, breakpoint);
                    lastDataTime = SystemClock.elapsedRealtime();
                    startWatchdog();
                    requestNextAxisLostPack();
                    return false;
                }
            }
            // HistoryValidator decides from whether the pages are clean and whether a re-pull was
            // already tried. A retry decision wipes cached files and fails this sync.
            ValidationDecision decision = historyValidator.validate("", problemPages.isEmpty(), axisSegmentChecked);
            if (decision.isRetry()) {
                deleteCacheHistoryData();
                notifyHistoryFailure("");
                return false;
            }
            // Cleanup allows the upload but marks the stream, so finishHistorySync sends only
            // valid pages plus a separate problem dat.
            if (decision.isAllowUploadWithPageCleanup()) {
                axisProblemFlagged = true;
                Logger.R(TAG + " History Axis", "");
            }
            return true;
        } catch (IOException e) {
            Logger.m(TAG + " History", "" + e.getMessage());
            deleteCacheHistoryData();
            notifyHistoryFailure("");
            return false;
        }
    }

    /**
     * 清理断点文件
     */
    public void deleteCacheHistoryData() {
        // Removes both streams' breakpoints and files. Every fatal history path calls it, so the
        // next sync starts from pack 0 for ECG and acceleration.
        clearAxisBreakpoints();
        clearEcgBreakpoints();
    }

    /**
     * 重置设备重试计数
     */
    public static void resetDeviceRetryCount(String macAddress) {
        // These static helpers delegate to the shared RetryManager. Before any instance exists it
        // is null, so they do nothing or return 0 for the count and 1 for the maximum.
        if (retryManager != null) {
            retryManager.resetRetryCount(macAddress);
        }
    }

    /**
     * 获取当前设备重试计数
     */
    public static int getDeviceRetryCount(String macAddress) {
        return retryManager != null ? retryManager.getRetryCount(macAddress) : 0;
    }

    /**
     * 获取最大重试次数
     */
    public static int getMaxRetryCount() {
        return retryManager != null ? retryManager.getMaxRetryCount() : 1;
    }

    /**
     * 设置最大重试次数
     */
    public static void setMaxRetryCount(int maxRetryCount) {
        if (retryManager != null) {
            retryManager.setMaxRetryCount(maxRetryCount);
        }
    }

    /**
     * 获取单例对象
     *
     * @param maAddress
     * @return
     */
    public static EcgPatchManager getInstance(String maAddress) {
        // Throws unless init has run. The same MAC returns the same manager until disConnect
        // removes it, and after that a new one with a fresh executor is built.
        if (appContext == null) {
            throw new IllegalStateException("You should initialize EcgPatchManager before using,You can initialize in your Application class");
        }
        if (!instances.containsKey(maAddress)) {
            instances.put(maAddress, new EcgPatchManager(maAddress));
        }
        return instances.get(maAddress);
    }

    /**
     * Builds per-MAC file and breakpoint stores from appContext, which is why init must come
     * first. It then loads UUIDs from the default strategy.
     */
    private EcgPatchManager(String maAddress) {
        this.bleOperator = BleOperatorManager.getInstance();
        this.macAddress = maAddress;
        this.ecgBreakpointStore = new LostPacketFileManager(appContext);
        this.ecgFileStore = new EcgRawFile(appContext, maAddress);
        this.axisFileStore = new AxisFileStore(appContext, maAddress);
        this.axisBreakpointStore = new BreakpointStore(appContext);
        // Double-checked creation on the volatile static field, so concurrent constructors share
        // one RetryManager.
        if (retryManager == null) {
            synchronized (EcgPatchManager.class) {
                if (retryManager == null) {
                    retryManager = new RetryManager(appContext);
                }
            }
        }
        // Each instance gets its own validator bound to its MAC, backed by the shared retry
        // manager.
        this.historyValidator = new HistoryValidator(retryManager);
        this.historyValidator.setMacAddress(maAddress);
        this.patchType = PatchType.PATCH_P01M01;
        this.sampleRate = PatchType.getSmapleByPatchType(patchType);
        loadUuids();
    }

    /**
     * Runs on the history executor. Frames that CommandCodec.parseResponse does not accept as
     * RETURN_OK are dropped. The rest are routed by hex prefix in an else-if chain, so the first
     * matching prefix wins and the branch order matters.
     */
    private void dispatchResponseData(byte[] val) {
        String hex = BleUtils.toHexString(val);
        RETURN_TYPE_PROTO_PARSE parseResult = CommandCodec.parseResponse(val);
        if (parseResult != RETURN_TYPE_PROTO_PARSE.RETURN_OK) {
            Logger.R("", parseResult);
            Logger.R("", hex);
            return;
        }
        if (TextUtils.isEmpty(hex)) return;
        // 收到通知数据后更新看门狗基准
        if (!hex.startsWith("")) {
            lastDataTime = SystemClock.elapsedRealtime();
        }
        if (hex.startsWith("")) {
            parseDeviceStatus(val);
            Logger.R("", hex);
        } else if (hex.startsWith("")) {
            Logger.Q(TAG + " 心电贴设备设置状态成功");
        } else if (hex.startsWith("")) {
            parsePowerOnReason(val);
            Logger.Q(TAG + " 获取设备开机原因成功");
        } else if (hex.startsWith("")) {
            Logger.Q(TAG + " Mark 心电贴标记不适返回响应");
            parseMarkResponse(val);
        } else if (hex.startsWith("")) {
            parseMarkPacket(val);
        } else if (hex.startsWith("")) {
            Logger.Q(TAG + " Mark 心电贴标记不适返回3 分钟数据 结束");
            p01M01HistoryMarkEcgDataFinish();
        } else if (hex.startsWith("")) {
            accumulateHistoryMarkData(val);
        } else if (hex.startsWith("")) {
            Logger.Q(TAG + " 心电贴时间同步成功");
            parseUtcTime(val);
        } else if (hex.startsWith("")) {
            parseGain(val);
            Logger.Q("");
        } else if (hex.startsWith("")) {
            Logger.Q(TAG + " 请求开始传输心电数据响应");
        } else if (hex.startsWith("")) {
            Logger.R(TAG + " History", "" + hex.toUpperCase());
        } else if (hex.startsWith("")) {
            // Realtime ECG frames go to parseEcgDataPacket, which needs a gain to be known
            // already.
            parseEcgDataPacket(val); //获取时时数据
        } else if (hex.startsWith("")) {
            Logger.Q("");
            // Starts the no-data watchdog. startWatchdog does nothing if a timer is already
            // running.
            startWatchdog();
        } else if (hex.startsWith("")) {
            parseAxisDataPacket(val);
        } else if (hex.startsWith("")) {
            // At the end of the acceleration transfer, both sync modes move on to resending lost
            // packs, and an empty list advances to the mark stage.
            Logger.Q("PATCH_P01M01 History Axis 传输结束: state=" + historySyncState + ", received=" + axisLastWritten + "/" + axisTotalPacks + ", lost=" + lostAxisPacks.size());
            if (historySyncState == HistorySyncState.REALTIME_INCREMENTAL) {
                Logger.d("PATCH_P01M01 History", "实时增量同步模式，开始丢包检查，直接继续");
                requestNextAxisLostPack();
            } else {
                requestNextAxisLostPack();
            }
        } else if (hex.startsWith("")) {
            // Resent acceleration packs are written into their reserved slots and then drive the
            // next resend request.
            fillAxisBackfill(val);
        } else if (hex.startsWith("")) {
            Logger.Q("");
            startWatchdog();
        } else if (hex.startsWith("")) {
            parseEcgHistoryPacket(val);
        } else if (hex.startsWith("")) {
            // At the end of the ECG transfer, both modes start the lost-pack loop, and an empty
            // list advances to the acceleration stage.
            Logger.Q(TAG + " History ECG 传输结束: state=" + historySyncState + ", received=" + ecgLastWritten + "/" + ecgTotalPacks + ", lost=" + lostEcgPacks.size());
            if (historySyncState == HistorySyncState.REALTIME_INCREMENTAL) {
                Logger.d(TAG + " History", "实时增量同步模式，开始丢包检查，直接继续");
                requestNextEcgLostPack();
            } else {
                requestNextEcgLostPack();
            }
        } else if (hex.startsWith("")) {
            fillEcgBackfill(val);
        } else if (hex.startsWith("")) {
            Logger.Q(TAG + " 停止实时测量");
        } else if (hex.startsWith("")) {
            // The two factory responses share the same one-byte status layout at offset 4 and
            // differ only in which listener method receives it.
            int status = parseFactoryStatus(val);
            if (factoryListener != null) {
                factoryListener.onExitFactoryStatus(status);
            }
            Logger.Q("" + status);
        } else if (hex.startsWith("")) {
            int status = parseFactoryStatus(val);
            if (factoryListener != null) {
                factoryListener.onFactoryStartRealtimeModeStatus(status);
            }
            Logger.Q("" + status);
        }
    }

    /**
     * Realtime frames are ignored until a gain is known. This also keeps them out of rawStream, so
     * the realtime dat only holds frames that were also shown to the listener.
     */
    private void parseEcgDataPacket(byte[] val) {
        if (gain == null) {
            Logger.R(TAG, "");
            return;
        }
        // The whole frame is stored before decoding, so getByteArrayData returns frames with
        // headers and tails intact.
        rawStream.write(val, 0, val.length);
        // 提取包索引
        byte[] indexBytes = new byte[2];
        System.arraycopy(val, 4, indexBytes, 0, 2);
        // The pack index is two little-endian bytes at offsets 4 and 5. Marks follow at 6 and 7,
        // and samples start at byte 8.
        int packIndex = indexBytes[1] << 8 | (indexBytes[0] & 0xFF);
        // 提取标记信息（2字节）
        byte[] markBytes = new byte[2];
        System.arraycopy(val, 6, markBytes, 0, 2);
        // 提取 ECG 数据区（从字节8开始，去掉帧尾2字节）
        int ecgDataStart = 8;
        // The data region drops 8 header bytes and 2 trailing bytes. A 100-byte frame gives 90
        // bytes of sample data to parseEcgValues.
        int ecgDataLength = val.length - ecgDataStart - 2;
        byte[] ecgData = new byte[ecgDataLength];
        System.arraycopy(val, ecgDataStart, ecgData, 0, ecgDataLength);
        List<Float> voltageList = parser.parseEcgValues(ecgData, gain);
        List<List<Float>> dataList = new ArrayList<>();
        dataList.add(voltageList);
        // Decoding happens on the executor. Only delivery moves to the main thread, with values
        // captured in the lambda.
        postToMain(() -> deliverEcgValues(packIndex, dataList, markBytes));
    }

    /**
     * Each callback re-checks the listener because clear(true) on another path can null it between
     * calls. Fall-off is derived from the low status bits of the two mark bytes.
     */
    private void deliverEcgValues(int packIndex, List<List<Float>> dataList, byte[] markBytes) {
        if (dataListener != null) {
            dataListener.receivePackageNum(packIndex);
        }
        if (dataListener != null) {
            dataListener.receiveEcgValues(dataList);
        }
        if (dataListener != null) {
            boolean hasErrorStatus = BleUtils.hasLowStatusBits(markBytes);
            dataListener.receiveFallOff(hasErrorStatus);
        }
    }

    /**
     * Needs at least 11 bytes. Byte 4 is the boot count, byte 5 the boot reason, and bytes 6 to 9
     * a little-endian page count, each read unsigned.
     */
    private void parsePowerOnReason(byte[] data) {
        if (data == null || data.length < 11) {
            Logger.m(TAG, "设备开机原因数据长度不足");
            return;
        }
        int offset = 4;
        byte[] powerOnNumberBytes = new byte[1];
        System.arraycopy(data, offset++, powerOnNumberBytes, 0, powerOnNumberBytes.length);
        byte[] powerOnReasonBytes = new byte[1];
        System.arraycopy(data, offset++, powerOnReasonBytes, 0, powerOnReasonBytes.length);
        byte[] flashPageBytes = new byte[4];
        System.arraycopy(data, offset, flashPageBytes, 0, flashPageBytes.length);
        int bootCount = powerOnNumberBytes[0] & 0xFF;
        int bootReason = powerOnReasonBytes[0] & 0xFF;
        // Assembles the four bytes little-endian: bytes 01 02 00 00 give 0x0201 = 513 pages.
        int flashPages = ((flashPageBytes[3] & 0xFF) << 24 | (flashPageBytes[2] & 0xFF) << 16 | (flashPageBytes[1] & 0xFF) << 8 | (flashPageBytes[0] & 0xFF));
        postToMain(() -> logPowerOnInfo(bootCount, bootReason, flashPages));
    }

    /**
     * Reads one unsigned byte at offset 4, so 0xFF comes out as 255 rather than -1, and posts it
     * to the listener on the main thread.
     */
    private void parseBattery(byte[] val) {
        byte[] batteryBytes = new byte[1];
        System.arraycopy(val, 4, batteryBytes, 0, 1);
        int battery = batteryBytes[0] & 0xFF;
        postToMain(() -> deliverBattery(battery));
    }

    private void deliverBattery(int battery) {
        if (dataListener != null) {
            Logger.R(TAG + " 电量：", battery);
            dataListener.receiveBattery(battery);
        }
    }

    /**
     * Stores the decoded gain and cancels the pending gain timeout, so the connection stays up and
     * realtime frames start being accepted.
     */
    private void parseGain(byte[] val) {
        gain = CommandCodec.parseGain(val);
        Logger.Q("" + gain.getGainK() + "  GainB:" + gain.getGainB());
        if (gainTimeoutTask != null) {
            mainHandler.removeCallbacks(gainTimeoutTask);
            gainTimeoutTask = null;
        }
    }

    /**
     * Decodes a history acceleration pack: a little-endian index at 4, the total at 8, and data
     * from 12 up to the last 2 bytes. Any gap before it is reserved with 0xFF fillers, then it is
     * appended, checkpointed and counted for progress.
     */
    private void parseAxisDataPacket(byte[] val) {
        // 提取包索引 (bytes 4-7)
        byte[] indexBytes = new byte[4];
        System.arraycopy(val, 4, indexBytes, 0, 4);
        int packIndex = (indexBytes[3] & 0xFF) << 24 |
                (indexBytes[2] & 0xFF) << 16 |
                (indexBytes[1] & 0xFF) << 8 |
                (indexBytes[0] & 0xFF);

        // 提取总包数 (bytes 8-11)
        byte[] totalPackBytes = new byte[4];
        System.arraycopy(val, 8, totalPackBytes, 0, 4);
        int totalPack = (totalPackBytes[3] & 0xFF) << 24 |
                (totalPackBytes[2] & 0xFF) << 16 |
                (totalPackBytes[1] & 0xFF) << 8 |
                (totalPackBytes[0] & 0xFF);

        // The data length excludes the 12 header bytes and 2 tail bytes, so a 244-byte frame
        // carries 230 data bytes.
        int dataLen = val.length - 12 - 2;
        byte[] axisData = new byte[dataLen];
        System.arraycopy(val, 12, axisData, 0, axisData.length);

        // A total of 0 means the device has nothing to send. The sync is failed without deleting
        // cached files.
        if (totalPack == 0) {
            notifyHistoryFailure("无历史加速度数据可同步...");
            return;
        }
        // Packs at or below the last written index are dropped. This protects the append-only file
        // when the device repeats packs or restarts from the resume index.
        if (axisLastWritten > 0 && packIndex <= axisLastWritten) {
            Logger.R(TAG + " History Axis [重复/倒退包已丢弃]",
                    "packIndex="
                            + packIndex + ", lastWritten=" + axisLastWritten
                            + ", delta=" + (packIndex - axisLastWritten)
                            + ", dataLen=" + axisData.length);
            return;
        }

        // ========== 丢包检测 ==========
        if (packIndex > axisLastWritten + 1) {
            // Every index between the last written pack and this one counts as lost. With
            // lastWritten 40 and packIndex 44, packs 41, 42 and 43 are listed and given 230-byte
            // fillers.
            int firstLost = axisLastWritten + 1;
            int lastLost = packIndex - 1;
            int lostCount = lastLost - firstLost + 1;
            // This is a budget check against the remaining cap. With 190 already lost and a
            // 15-pack gap, 15 > 200-190 fails the sync and deletes the cache.
            if (lostCount > maxLostPackets - lostAxisPacks.size()) {
                Logger.c(TAG + " History Axis 加速度丢包数量过多，传输失败，请重新尝试。 current=" + packIndex);
                deleteCacheHistoryData();
                notifyHistoryFailure("");
                return;
            }

            for (int i = 0; i < lostCount; i++) {
                int lostIdx = axisLastWritten + i + 1;
                lostAxisPacks.add(lostIdx);
                // Fillers take the slot size of each lost index, not of this packet, so
                // ecgWritePosition later points exactly at the reserved slot.
                byte[] filler = new byte[packSizeOf(lostIdx)];
                Arrays.fill(filler, (byte) 0xFF);
                axisFileStore.appendData(filler);
            }
            Logger.Q(TAG + " History Axis 检测到丢包: first=" + firstLost + ", last=" + lastLost + ", count=" + lostCount + ", current=" + packIndex);
        }

        // The index and total are committed only after the gap checks pass. The breakpoint is
        // rewritten on every pack, so a disconnect can resume from here.
        axisLastWritten = packIndex;
        axisTotalPacks = totalPack;
        axisFileStore.appendData(axisData);
        LostPacketRecord breakpoint = new LostPacketRecord(macAddress, axisTotalPacks, axisLastWritten, lostAxisPacks);
        axisBreakpointStore.saveRecord(macAddress, breakpoint);
        reportAxisProgress();
    }

    /**
     * Decodes a history ECG pack with the same layout and rules as the acceleration parser: the
     * zero total, duplicates, gap fillers and the 200-pack budget, all applied to the ECG file and
     * lists.
     */
    private void parseEcgHistoryPacket(byte[] val) {
        // 提取包索引 (bytes 4-7)
        byte[] indexBytes = new byte[4];
        System.arraycopy(val, 4, indexBytes, 0, 4);
        int packIndex = (indexBytes[3] & 0xFF) << 24 |
                (indexBytes[2] & 0xFF) << 16 |
                (indexBytes[1] & 0xFF) << 8 |
                (indexBytes[0] & 0xFF);

        // 提取总包数 (bytes 8-11)
        byte[] totalPackBytes = new byte[4];
        System.arraycopy(val, 8, totalPackBytes, 0, 4);
        int totalPack = (totalPackBytes[3] & 0xFF) << 24 |
                (totalPackBytes[2] & 0xFF) << 16 |
                (totalPackBytes[1] & 0xFF) << 8 |
                (totalPackBytes[0] & 0xFF);

        int dataLen = val.length - 12 - 2;
        byte[] ecgData = new byte[dataLen];
        System.arraycopy(val, 12, ecgData, 0, ecgData.length);

        // total=0 表示没有历史数据
        if (totalPack == 0) {
            notifyHistoryFailure("无历史数据可同步...");
            return;
        }
        if (ecgLastWritten > 0 && packIndex <= ecgLastWritten) {
            Logger.R(TAG + " History [重复/倒退包已丢弃]",
                    "packIndex="
                            + packIndex + ", lastWritten=" + ecgLastWritten
                            + ", delta=" + (packIndex - ecgLastWritten)
                            + ", dataLen=" + ecgData.length);
            return;
        }

        // ========== 丢包检测 ==========
        if (packIndex > ecgLastWritten + 1) {
            // With ecgLastWritten 8 and packIndex 11, packs 9 and 10 are lost. Pack 9 gets a
            // 208-byte filler and pack 10 a 230-byte one.
            int firstLost = ecgLastWritten + 1;
            int lastLost = packIndex - 1;
            int lostCount = lastLost - firstLost + 1;
            // The new gap must fit into what is left of the 200-pack budget. Otherwise both caches
            // are deleted and the sync fails.
            if (lostCount > maxLostPackets - lostEcgPacks.size()) {
                Logger.c(TAG + " History 心电丢包数量过多，传输失败，请重新尝试。 current=" + packIndex);
                deleteCacheHistoryData();
                notifyHistoryFailure("");
                return;
            }

            for (int i = 0; i < lostCount; i++) {
                int lostIdx = ecgLastWritten + i + 1;
                lostEcgPacks.add(lostIdx);
                byte[] filler = new byte[packSizeOf(lostIdx)];
                Arrays.fill(filler, (byte) 0xFF);
                ecgFileStore.appendData(filler);
            }
            Logger.Q(TAG + " History ECG 检测到丢包: first=" + firstLost + ", last=" + lastLost + ", count=" + lostCount + ", current=" + packIndex);
        }

        // The total is refreshed from every packet, so progress uses the latest value the device
        // reports.
        ecgLastWritten = packIndex;
        ecgTotalPacks = totalPack;
        ecgFileStore.appendData(ecgData);
        LostPacketRecord breakpoint = new LostPacketRecord(macAddress, ecgTotalPacks, ecgLastWritten, lostEcgPacks);
        ecgBreakpointStore.saveRecord(macAddress, breakpoint);
        reportEcgProgress();
    }

    /**
     * Handles a resent ECG pack. It is accepted only if its index is positive and still listed as
     * lost. It is written into its reserved slot, then the list and breakpoint are updated and the
     * next resend is requested.
     */
    private void fillEcgBackfill(byte[] val) {
        // 提取包索引 (bytes 4-7)
        byte[] indexBytes = new byte[4];
        System.arraycopy(val, 4, indexBytes, 0, 4);
        int packIndex = (indexBytes[3] & 0xFF) << 24 |
                (indexBytes[2] & 0xFF) << 16 |
                (indexBytes[1] & 0xFF) << 8 |
                (indexBytes[0] & 0xFF);

        int ecgDataLength = val.length - 12 - 2;
        byte[] ecgData = new byte[ecgDataLength];
        System.arraycopy(val, 12, ecgData, 0, ecgData.length);

        // 验证 packIndex 是否在丢包列表中
        if (packIndex <= 0) {
            Logger.l("" + packIndex);
            notifyHistoryFailure("");
            return;
        }
        // An unexpected index fails the sync instead of writing it. Writing would overwrite a good
        // slot or land outside the reserved range.
        if (!lostEcgPacks.contains(packIndex)) {
            Logger.l(TAG + " History 接收到非预期的补齐包: " + packIndex + ", 当前丢包列表: " + lostEcgPacks);
            notifyHistoryFailure("");
            return;
        }
        // 磁盘写入成功后才更新状态
        try {
            // The offset comes from the fixed slot layout: pack 10 goes at 2048 and pack 11 at
            // 2278.
            long writePosition = ecgWritePosition(packIndex);
            ecgFileStore.writeAt(ecgData, writePosition);
            // Integer.valueOf makes this call remove(Object), deleting the index value itself
            // rather than the element at that position.
            if (!lostEcgPacks.remove(Integer.valueOf(packIndex))) {
                Logger.m(TAG + " History", "警告：未能从丢包列表中移除包序号 " + packIndex);
            }
            // The breakpoint is saved only after the disk write succeeds, so a failed write leaves
            // the pack listed as lost for the next resume.
            LostPacketRecord breakpoint = new LostPacketRecord(macAddress, ecgTotalPacks, ecgLastWritten, lostEcgPacks);
            ecgBreakpointStore.saveRecord(macAddress, breakpoint);
            Logger.Q(TAG + " History ECG 补包成功: packIndex=" + packIndex + ", writePosition=" + writePosition + ", remaining=" + lostEcgPacks.size());
        } catch (IOException e) {
            Logger.l("" + e.getMessage());
            notifyHistoryFailure("");
            return;
        }
        reportEcgProgress();
        // Progress and the next request follow each successful backfill, so resends are chained
        // one at a time.
        requestNextEcgLostPack();
    }

    /**
     * Collects mark data for the last history stage. A 7-byte frame means there is nothing to
     * collect. Byte 5 must be 1, and a zero byte 4 marks the final packet, which finishes the
     * sync.
     */
    private void accumulateHistoryMarkData(byte[] val) {
        byte packageStatus = val[4];

        // Both early exits still call finishHistorySync, so missing or failed mark data does not
        // block delivery of the ECG and acceleration results.
        if (val.length == 7) {
            Logger.d(TAG + " History 没有标记数据", val.length);
            finishHistorySync();
            return;
        } else if (val[5] != 1) {
            Logger.l(TAG + " History Mark failed.");
            finishHistorySync();
            return;
        }

        try {
            // The payload runs from offset 6 and drops the last 2 bytes. A 20-byte frame
            // contributes the 12 bytes at indexes 6 to 17.
            int markRealLen = val.length - 8;
            byte[] markExtracted = new byte[markRealLen];
            System.arraycopy(val, 6, markExtracted, 0, markRealLen);
            historyAccumStream.write(markExtracted);
        } catch (IOException e) {
            Logger.l(TAG + " History Error while accumulating data: " + e.getMessage());
        }


        // Only the final packet triggers the result. Earlier packets just add to
        // historyAccumStream.
        if (packageStatus == 0) {
            Logger.Q("" + historyAccumStream.size());
            finishHistorySync();
        }

    }

    /**
     * Needs 18 bytes with byte 4 equal to 1. It stores a little-endian data ID at 5, the channel
     * at 9, the previous DPCM at 10 and the DPCM index at 14. These are used later by
     * parseMarkPacket and the mark dat header.
     */
    private void parseMarkResponse(byte[] response) {
        if (response == null || response.length < 18) {
            Logger.d(TAG + " Mark 标记", "RESPONSE_DEVICE_MARK_ECG_STATUS 数据长度无效");
            return;
        }
        if (response[4] != 1) {
            Logger.d(TAG + " Mark 标记", "标记不适失败");
            return;
        }
        byte[] dataIdBytes = new byte[4];
        System.arraycopy(response, 5, dataIdBytes, 0, 4);
        // ByteBuffer defaults to big-endian, so the explicit LITTLE_ENDIAN order is what makes
        // bytes 01 00 00 00 read as 1.
        int dataId = ByteBuffer.wrap(dataIdBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte channelId = response[9];
        byte[] prevDpcmBytes = new byte[4];
        System.arraycopy(response, 10, prevDpcmBytes, 0, 4);
        int prevDpcm = ByteBuffer.wrap(prevDpcmBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] dpcmIndexBytes = new byte[4];
        System.arraycopy(response, 14, dpcmIndexBytes, 0, 4);
        int dpcmIndex = ByteBuffer.wrap(dpcmIndexBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
        markDataId = dataId;
        markChannelId = channelId;
        markPrevDpcm = prevDpcm;
        markDpcmIndex = dpcmIndex;
        Logger.c(TAG + " Mark 标记数据ID: " + dataId);
        Logger.c(TAG + " Mark 通道ID: " + (int) channelId);
        Logger.c(TAG + " Mark DPCM前一个值: " + prevDpcm);
        Logger.c(TAG + " Mark DPCM索引: " + dpcmIndex);
    }

    // ===== 标记数据历史同步 =====
    private void parseMarkPacket(byte[] val) {
        // Parses one mark data packet. It reads a little-endian index at 4 and the total at 8,
        // keeps bytes 12 up to the last 2, and records whether the sequence broke so the finish
        // step can retry.
        int packIndexPos = 4, len = 4;
        byte[] packIndexBytes = new byte[len];
        System.arraycopy(val, packIndexPos, packIndexBytes, 0, len);
        int packIndex = (packIndexBytes[3] & 0xFF) << 24 | (packIndexBytes[2] & 0xFF) << 16 | (packIndexBytes[1] & 0xFF) << 8 | (packIndexBytes[0] & 0xFF);

        // 提取总包数 (bytes 8-11)
        int totalPackPos = 8;
        byte[] totalPackBytes = new byte[4];
        System.arraycopy(val, totalPackPos, totalPackBytes, 0, 4);
        int totalPack = (totalPackBytes[3] & 0xFF) << 24 |
                (totalPackBytes[2] & 0xFF) << 16 |
                (totalPackBytes[1] & 0xFF) << 8 |
                (totalPackBytes[0] & 0xFF);

        int dataPos = 12, dataLen = val.length - dataPos - 2;
        byte[] dataBytes = new byte[dataLen];
        System.arraycopy(val, dataPos, dataBytes, 0, dataLen);

        // totalPack=0 表示没有历史数据
        if (totalPack == 0) {
            notifyHistoryFailure("无历史数据可同步...");
            return;
        }

        // The first packet must be index 1. Anything else sets the gap flag right away.
        if (markLastIndex == 0) {
            if (packIndex != 1) {
                Logger.Q("" + packIndex + "");
                markPackGap = true;
            }
        } else if (packIndex != markLastIndex + 1) {
            // 头文件之后心电数据序号从 markDataId + 1 开始，属于正常跳变
            boolean isDataSegmentStart = markLastIndex == 9 && packIndex == markDataId + 1;
            // After the nine header packets, the data resumes at markDataId + 1. With markDataId
            // 500, the sequence 1 to 9 then 501 is accepted, while 9 then 20 sets the gap flag.
            if (isDataSegmentStart) {
                Logger.c(TAG + " Mark History 头文件结束，心电数据从序号 " + packIndex + " 开始（正常跳变）");
            } else {
                Logger.Q(TAG + " Mark History 包序号跳变 " + markLastIndex + " -> " + packIndex + "");
                markPackGap = true;
            }
        }
        // Packets are kept in arrival order, and concatMarkPackets joins them in that order for
        // the dat.
        markLastIndex = packIndex;
        markPackets.add(dataBytes);
    }

    /**
     * Runs when the mark transfer ends. A gap leads to a full re-request up to two times, a third
     * gap reports failure, and a clean run packs the packets into a dat and delivers it.
     */
    public void p01M01HistoryMarkEcgDataFinish() {
        cancelMarkTimeout();
        // With markRetryCount 0 or 1 a gap retries, after raising the count to 1 or 2. At 2 the
        // next gap falls through to the failure branch.
        boolean needRetry = markPackGap && markRetryCount < 2;
        if (needRetry) {
            markRetryCount++;
            Logger.Q(TAG + " Mark History 丢包，第 " + markRetryCount + "");
            markLastIndex = 0;
            markPackGap = false;
            markPackets.clear();
            retryMarkRequest();
            return;
        }

        // resetHistoryState runs before the failure is posted, so a late timeout cannot report the
        // same failure a second time.
        if (markPackGap) {
            Logger.l("");
            resetHistoryState();
            if (dataListener != null) {
                postToMain(this::notifyMarkFail);
            }
            return;
        }

        Logger.Q(TAG + " Mark History 传输完成: packets=" + markPackets.size() + ", retries=" + markRetryCount);
        // The mark packets go in the ECG section of the dat, the acceleration and mark sections
        // are empty, and the four values from parseMarkResponse fill the mark fields.
        byte[] dat = getSaveP01M01SourceDat(concatMarkPackets(), null, null, markDataId, markPrevDpcm, markDpcmIndex, markChannelId);
        resetHistoryState();

        if (dataListener != null) {
            postToMain(() -> deliverMarkEcgData(dat));
        }
    }

    private void deliverMarkEcgData(byte[] dat) {
        dataListener.receiveMarkEcgData(dat);
    }

    /**
     * An IOException is wrapped as a RuntimeException so it can escape this helper and the
     * lambda-free caller.
     */
    private byte[] concatMarkPackets() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (byte[] pkt : markPackets) {
            try {
                os.write(pkt);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return os.toByteArray();
    }

    private void notifyRecordStart() {
        if (dataListener != null) dataListener.onRecordStart();
    }

    /**
     * Progress is received packs over total, scaled to 0-60. With total 1000, lastWritten 500 and
     * 10 lost, 490 gives 49, then (int)(49*0.6) = 29. Append mode reports nothing and only stops
     * the watchdog when complete.
     */
    private void reportEcgProgress() {
        if (dataListener != null && ecgTotalPacks > 0) {
            int received = ecgLastWritten - lostEcgPacks.size();
            int progress = (int) ((float) received / ecgTotalPacks * 100);
            progress = (int) (progress * 0.6); // ECG phase: 0-60%
            if (!isHistoryFullMode()) {
                if (received == ecgTotalPacks) stopWatchdog();
                return;
            }
            final int p = progress;
            final boolean complete = (received == ecgTotalPacks);
            reportSyncProgress(p, complete);
        }
    }

    /**
     * Acceleration progress fills 60-99. With 49% received, (int)(49*0.39) = 19, plus 60 gives 79,
     * so the bar never passes 99 until finishHistorySync reports 100.
     */
    private void reportAxisProgress() {
        if (dataListener != null && axisTotalPacks > 0) {
            int received = axisLastWritten - lostAxisPacks.size();
            int progress = (int) ((float) received / axisTotalPacks * 100);
            progress = (int) (progress * 0.39) + 60; // Axis phase: 60-99%
            if (!isHistoryFullMode()) {
                if (received == axisTotalPacks) stopWatchdog();
                return;
            }
            final int p = progress;
            final boolean segmentComplete = (received == axisTotalPacks);
            reportSyncProgress(p, segmentComplete);
        }
    }

    /**
     * Only rising values are forwarded, so resends that leave the count unchanged cause no repeat
     * callbacks.
     */
    private void reportSyncProgress(final int progress, final boolean segmentComplete) {
        if (progress <= lastReportedProgress) return;
        lastReportedProgress = progress;
        postToMain(() -> deliverSyncProgress(progress, segmentComplete));
    }

    /**
     * A completed segment stops the watchdog on the main thread. The next stage's start response
     * starts it again.
     */
    private void deliverSyncProgress(int p, boolean segmentComplete) {
        if (dataListener != null) {
            dataListener.onHistoryDataSyncProgress(p);
            if (segmentComplete) stopWatchdog();
        }
    }

    /**
     * Builds the final result after the mark stage. In append mode it only returns to IDLE. In the
     * full modes it packs the ECG, acceleration and mark data into a dat, optionally adds a
     * problem dat, and posts success.
     */
    private void finishHistorySync() {
        if (dataListener == null) return;
        stopWatchdog();
        // In append mode no dat is built and no success callback is sent. Going back to IDLE lets
        // the next appendHistoryData start.
        if (!isHistoryFullMode()) {
            Logger.d(TAG + " History", "实时增量同步模式，跳过合并结果回调，仅重置同步状态");
            historySyncState = HistorySyncState.IDLE;
            return;
        }
        // If either stream was flagged by the validator, the raw files go into problemDat and the
        // flagged streams are cut down to their valid pages for the main dat.
        boolean pageCleaned = ecgProblemFlagged || axisProblemFlagged;
        byte[] problemDat = null;
        byte[] sourceDat;
        try {
            byte[] markData = historyAccumStream.toByteArray();
            byte[] ecgData = ecgFileStore.readFileBytes();
            byte[] axisData = axisFileStore.readFileBytes();
            if (pageCleaned) {
                problemDat = getSaveP01M01SourceDat(ecgData, axisData, markData, 0, 0, 0, 0);
                Logger.R(TAG + " History", "");
                byte[] ecgEffective = ecgProblemFlagged ? ecgFileStore.getValidPagesData() : ecgData;
                byte[] axisEffective = axisProblemFlagged ? axisFileStore.getValidPagesData() : axisData;
                if (ecgProblemFlagged) Logger.R(TAG + " History", "");
                if (axisProblemFlagged) Logger.R(TAG + " History", "");
                sourceDat = getSaveP01M01SourceDat(ecgEffective, axisEffective, markData, 0, 0, 0, 0);
            } else {
                sourceDat = getSaveP01M01SourceDat(ecgData, axisData, markData, 0, 0, 0, 0);
            }
        } catch (IOException e) {
            Logger.m(TAG + " History", "" + e.getMessage());
            notifyHistoryFailure("生成历史数据文件失败");
            return;
        }
        final byte[] d = sourceDat;
        final byte[] problem = problemDat;
        final boolean isCleaned = pageCleaned;
        // Advance mode returns to IDLE before getEcgData, so realtime frames are not treated as
        // history data. The writers are closed because the sync has ended.
        final boolean advanceMode = historySyncState == HistorySyncState.ADVANCE_UPLOAD;
        if (advanceMode) {
            historySyncState = HistorySyncState.IDLE;
            resetFileStores();
            getEcgData();
        }
        // The duration is computed once here, on the executor, so the main-thread callback
        // receives a ready value.
        long duration = calculateDurationMs(d);
        postToMain(() -> deliverHistorySuccess(d, duration, isCleaned, problem, advanceMode));
    }

    /**
     * Resets the validator, forces progress to 100 and then reports success and any problem dat.
     * Only FULL_UPLOAD disconnects afterwards, and it keeps the listeners.
     */
    private void deliverHistorySuccess(byte[] d, long duration, boolean isCleaned, byte[] problem, boolean advanceMode) {
        if (dataListener != null) {
            historyValidator.resetValidation();
            dataListener.onHistoryDataSyncProgress(100);
            dataListener.onHistoryDataSyncSuccess(d, duration);
            if (isCleaned) {
                Logger.R(TAG + " History", "");
                dataListener.onHistoryProblemDataUpload(problem);
            }
            if (!advanceMode) disConnect(false);
        }
    }

    /**
     * Can be called from the executor or the watchdog timer thread. Append mode fails quietly to
     * IDLE. Advance mode reports and stays connected. Full mode reports and disconnects.
     */
    private void notifyHistoryFailure(final String msg) {
        if (!isHistoryFullMode()) {
            historySyncState = HistorySyncState.IDLE;
            Logger.d(TAG + " History", "增量模式下如果出现了失败的状态，我们需要把历史同步状态变为闲置，防止第二次增量获取历史数据无法走进来");
            return;
        }
        // In advance mode the failure is reported without disconnecting, and resetting to IDLE
        // lets another sync be requested on the same connection.
        if (historySyncState == HistorySyncState.ADVANCE_UPLOAD) {
            historySyncState = HistorySyncState.IDLE;
            resetFileStores();
            postToMain(() -> deliverHistoryFailure(msg));
            return;
        }
        // For a full upload, the callback and disconnect run together on the main thread, in that
        // order.
        postToMain(() -> failHistoryAndDisconnect(msg));
    }

    private void deliverHistoryFailure(String msg) {
        if (dataListener != null) {
            dataListener.onHistoryDataSyncFail(msg);
        }
    }

    /**
     * Puts all per-sync counters, lists, streams and flags back to their start values and closes
     * the writers. Files and breakpoint records on disk are kept.
     */
    private void resetFileState() {
        rawStream.reset();
        historySyncState = HistorySyncState.IDLE;
        lastReportedProgress = -1;
        notifyReceived = false;
        ecgLastWritten = 0;
        lostEcgPacks.clear();
        axisLastWritten = 0;
        axisTotalPacks = 0;
        lostAxisPacks.clear();
        markPackets.clear();
        historyAccumStream.reset();
        ecgTotalPacks = 0;
        ecgProblemFlagged = false;
        axisProblemFlagged = false;
        ecgSegmentChecked = false;
        axisSegmentChecked = false;
        resetHistoryState();
        resetFileStores();

    }

    /**
     * The listener is told before disConnect(false), which keeps the listener set, so the app can
     * react and reconnect.
     */
    private void failHistoryAndDisconnect(String msg) {
        if (dataListener != null) {
            dataListener.onHistoryDataSyncFail(msg);
        }
        disConnect(false);
    }

    /**
     * Estimates recording length in ms from a dat. It reads an unsigned little-endian 32-bit value
     * at offset 23, drops 2048 bytes and applies one of three byte-to-sample rules depending on
     * the firmware version.
     */
    private long calculateDurationMs(byte[] dat) {
        if (dat == null || dat.length < 27) return 0;
        long rawValue = (dat[23] & 0xFF) | ((dat[24] & 0xFF) << 8) | ((dat[25] & 0xFF) << 16) | ((long) (dat[26] & 0xFF) << 24);
        if (rawValue < 0) rawValue = 0;

        // 扣除 2048 字节，并兜底防负数
        long bytes = Math.max(rawValue - 2048, 0);
        // In the first branch, only whole 2048-byte pages count. For rawValue 10240, 8192 bytes
        // gives 4 pages, 4*2036*4/2 = 16288 packs, and 16288*1000/250 = 65152 ms.
        if (VersionUtils.compareVersions(firmwareVersion, "") >= 0) {
            long fullSeg = bytes / 2048;
            long totalPacks = (fullSeg * 2036 * 4) / 2;
            return (totalPacks * 1000) / 250;
        } else if (VersionUtils.compareVersions(firmwareVersion, "") >= 0) {
            // 每 2048 字节中只计入前 2044 字节
            bytes = (bytes / 2048) * 2044 + Math.min(bytes % 2048, 2044);
        }
        // In the second branch, 8192 bytes become 4*2044 = 8176, giving 65408 ms. Otherwise all
        // 8192 bytes count, and 8192*2*1000/250 gives 65536 ms.
        return (bytes * 2 * 1000) / 250;
    }

    /**
     * Both the ECG and acceleration validation gates use this, so only firmware at or above the
     * reference version gets page checks.
     */
    private boolean supportsIntegrityCheck() {
        if (VersionUtils.compareVersions(firmwareVersion, "") >= 0) {
            Logger.Q(TAG + " 当前硬件版本支持开启数据格式完整性校验:");
            return true;
        } else {
            Logger.Q(TAG + " 当前硬件版本不支持数据完整性校验:");
            return false;
        }
    }

    /**
     * Maps 0-based page numbers to 1-based pack indices, nine packs per page, without duplicates.
     * Page 0 gives 1 to 9. With total 30, page 3 gives 28 to 30 and page 4 is skipped.
     */
    private List<Integer> expandFailedPages(List<Integer> failedPages, int totalPackNum) {
        List<Integer> rePullPacks = new ArrayList<>();
        for (Integer pageIndex : failedPages) {
            // 每页对应 9 个包
            int start = pageIndex * 9 + 1, end = Math.min(start + 9 - 1, totalPackNum);
            // A page starting past the total gets no packs, so the re-pull list can be empty even
            // when pages failed.
            if (start > totalPackNum) {
                Logger.m("PATCH_P01M01 History", "" + pageIndex + "" + start + "" + totalPackNum + "");
                continue;
            }
            for (int i = start; i <= end; i++) {
                // contains keeps each pack once when failed pages are listed twice. It scans the
                // list, which is fine at the 200-pack scale.
                if (!rePullPacks.contains(i)) rePullPacks.add(i);
            }
        }
        return rePullPacks;
    }

    /**
     * This ECG counterpart of validateAxisSegment returns true to move on to acceleration. A false
     * result means a targeted re-pull is running or the sync has already failed.
     */
    private boolean validateEcgSegment() {
        List<Integer> problemPages;
        try {
            problemPages = ecgFileStore.findInvalidPages();
            if (!problemPages.isEmpty() && !ecgSegmentChecked) {
                ecgSegmentChecked = true;
                List<Integer> rePullIndices = expandFailedPages(problemPages, ecgTotalPacks);
                if (rePullIndices.isEmpty() || rePullIndices.size() > maxLostPackets) {
                    Logger.R(TAG + " History", "心电分页校验失败页过多（对应包 " + rePullIndices.size() + " 个 > 200），跳过定点重报");
                } else {
                    Logger.R(TAG + " History", "" + problemPages + "，定点重报对应包 " + rePullIndices.size() + "");
                    for (Integer idx : rePullIndices) {
                        if (!lostEcgPacks.contains(idx)) {
                            lostEcgPacks.add(idx);
                        }
                    }
                    LostPacketRecord breakpoint = new LostPacketRecord(macAddress, ecgTotalPacks, ecgLastWritten, lostEcgPacks);
                    ecgBreakpointStore.saveRecord(macAddress, breakpoint);
                    lastDataTime = SystemClock.elapsedRealtime();
                    startWatchdog();
                    requestNextEcgLostPack();
                    return false;
                }
            }

            ValidationDecision decision = historyValidator.validate("", problemPages.isEmpty(), ecgSegmentChecked);

            if (decision.isRetry()) {

                deleteCacheHistoryData();
                notifyHistoryFailure("");
                return false;
            }

            if (decision.isAllowUploadWithPageCleanup()) {
                ecgProblemFlagged = true;
                Logger.R(TAG + " History", "");
            }
            return true;
        } catch (IOException e) {
            Logger.m(TAG + " History", "心电数据校验异常: " + e.getMessage());
            deleteCacheHistoryData();
            notifyHistoryFailure("");
            return false;
        }
    }

    /**
     * 校验加速度数据帧的帧头和帧尾
     */
    private void checkAxisFrame(byte[] value) {
        // Checks only the length, a first byte of -86 and a last byte of 13. The six bytes it
        // reads from offsets 4 to 9 do not change its result.
        if (value != null && value.length >= 10) {
            if (value[0] == -86 && value[value.length - 1] == 13) {
                byte axisByte0 = value[4];
                byte axisByte1 = value[5];
                byte axisByte2 = value[6];
                byte axisByte3 = value[7];
                byte axisByte4 = value[8];
                byte axisByte5 = value[9];
                return;
            }
            Logger.R("", "Invalid frame start or end");
            return;
        }
        Logger.R("", "Invalid axis data frame");
    }

    /**
     * 解析设备状态响应，短响应不回调
     */
    private void parseDeviceStatus(byte[] val) {
        // Frames under 7 bytes are rejected. Frames of 7 or 8 bytes have their status read but no
        // callback is made. From 9 bytes, status, motion and work time are read unsigned from
        // offsets 4 to 6.
        if (val == null || val.length < 7) {
            Logger.m(TAG, "设备状态响应长度不足");
            return;
        }
        int statusPos = 4;
        byte[] statusBytes = new byte[1];
        System.arraycopy(val, statusPos, statusBytes, 0, 1);
        int status = statusBytes[0] & 0xFF;
        if (val.length < 9) {
            Logger.R(TAG, "收到短 C2（C4 兼容响应），不回调，status=" + status);
            return;
        }
        byte[] motionBytes = new byte[1];
        System.arraycopy(val, 5, motionBytes, 0, 1);
        int motionStatus = motionBytes[0] & 0xFF;
        byte[] workTimeBytes = new byte[1];
        System.arraycopy(val, 6, workTimeBytes, 0, 1);
        int workTime = workTimeBytes[0] & 0xFF;
        postToMain(() -> deliverDeviceInfo(status, motionStatus, workTime));
    }

    private void deliverDeviceInfo(int status, int motionStatus, int workTime) {
        if (dataListener != null) {
            Logger.R("", status);
            Logger.R("", motionStatus);
            Logger.R(TAG + " 设备工作时间（小时）：", workTime);
            dataListener.receiveDeviceInfo(status, motionStatus, workTime);
        }
    }

    /**
     * Stopping history first sets the state to IDLE and stops the watchdog. The 2 s delay gives
     * the device time to end that transfer before the mark request.
     */
    private void sendDiscomfortMark() {
        writePO1MO1StopHistoryDataCommand();
        mainHandler.postDelayed(() -> retryMarkRequest(), 2000);
    }

    /**
     * Waits up to 2 s for queued frames, then forces shutdown and waits 1 s more. An interrupt
     * also forces shutdown and sets the thread's interrupt flag again.
     */
    private void shutdownHistoryExecutor() {
        try {
            historyExecutor.shutdown();
            if (!historyExecutor.awaitTermination(shutdownWaitSeconds, TimeUnit.SECONDS)) {
                Logger.R(TAG + " History", "");
                historyExecutor.shutdownNow();
                historyExecutor.awaitTermination(1, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Logger.m(TAG + " History", "shutdownHistoryExecutor 等待中断: " + e.getMessage());
            historyExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.m(TAG + " History", "shutdownHistoryExecutor 异常: " + e.getMessage());
        }
    }

    /**
     * Runs on the main thread after 15 s with no finish frame. It clears the mark state so a late
     * finish cannot build a partial dat.
     */
    private void onMarkTimeout() {
        Logger.l("");
        resetHistoryState();
        if (dataListener != null) dataListener.onMarkEcgDataFail();
    }

    public void getHistoryData() {
        startFullHistorySync();
    }

    /**
     * Starts a 500 ms polling timer only if none is running, and sets lastDataTime and the
     * baseline to now, so the first tick measures from the start.
     */
    private synchronized void startWatchdog() {
        if (watchdogTimer == null) {
            lastDataTime = SystemClock.elapsedRealtime();
            watchdogBaseline = lastDataTime;
            Logger.R(TAG + " History", "");
            watchdogTimer = new Timer();
            watchdogTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long now = SystemClock.elapsedRealtime();
                    HistoryWatchdogPolicy.Result result = HistoryWatchdogPolicy.evaluateWatchdog(
                            now, lastDataTime, watchdogBaseline);
                    // The baseline is updated on every tick, so each evaluation sees how long the
                    // previous tick took as well as how old the data is.
                    watchdogBaseline = now;

                    // If the policy sees a resumed scheduler, the data clock is reset instead of
                    // failing, because a gap in ticks says nothing about the device.
                    if (result == HistoryWatchdogPolicy.Result.SCHEDULER_RESUMED) {
                        lastDataTime = now;
                        Logger.R(TAG + " History", "检测到 watchdog 调度暂停后恢复，重置超时基准");
                        return;
                    }
                    // A real timeout stops the timer first, so no second tick reports again, then
                    // fails the sync from this timer thread.
                    if (result == HistoryWatchdogPolicy.Result.TIMED_OUT) {
                        Logger.R(TAG + " History", "定时器检查 开启检查");
                        stopWatchdog();
                        notifyHistoryFailure("");
                    }
                }
            }, 0, 500);
        }
    }

    /**
     * Synchronized with startWatchdog so a stop and a start cannot leave two timers or a null
     * reference to a running one.
     */
    private synchronized void stopWatchdog() {
        if (watchdogTimer != null) {
            Logger.R(TAG + " History", "关闭检查是否接收到数据的定时器");
            watchdogTimer.cancel();
            watchdogTimer = null;
            watchdogBaseline = 0;
        }
    }

    public void getEcgData() {
        requestRealtimeEcg();
    }

    private void requestRealtimeEcg() {
        byte[] command = CommandCodec.buildCommand((byte) 4, new byte[]{0x00});
        Logger.R(TAG + " 获取时时心电数据", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    private void requestFactoryRealtime() {
        byte[] command = CommandCodec.buildCommand((byte) 34, new byte[]{0x00});
        Logger.R(TAG + " 工厂模式下开始传输实时心电数据", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    private void requestAllMarkClear() {
        // Resets the mark accumulator and starts the watchdog before sending, so mark data is
        // bounded by the same stall detection as the earlier stages.
        lastDataTime = SystemClock.elapsedRealtime();
        historyAccumStream.reset();
        startWatchdog();
        byte[] packet = CommandCodec.buildCommand((byte) -58, new byte[]{0x00});
        String hex = BleUtils.toHexString(packet).toUpperCase();
        Logger.Q(TAG + " Mark 请求所有标记不适标记 ");
        sendCommand(hex);
    }

    /**
     * Handles a resent acceleration pack with the same rules as fillEcgBackfill, writing into the
     * acceleration file and lists.
     */
    private void fillAxisBackfill(byte[] val) {
        // 提取包索引 (bytes 4-7，与 ECG 补齐格式一致)
        byte[] indexBytes = new byte[4];
        System.arraycopy(val, 4, indexBytes, 0, 4);
        int packIndex = (indexBytes[3] & 0xFF) << 24 |
                (indexBytes[2] & 0xFF) << 16 |
                (indexBytes[1] & 0xFF) << 8 |
                (indexBytes[0] & 0xFF);

        int dataLen = val.length - 12 - 2;
        byte[] axisData = new byte[dataLen];
        System.arraycopy(val, 12, axisData, 0, axisData.length);

        // 验证 packIndex 是否在丢包列表中
        if (packIndex <= 0) {
            Logger.l("" + packIndex);
            notifyHistoryFailure("");
            return;
        }
        if (!lostAxisPacks.contains(packIndex)) {
            Logger.l(TAG + " History Axis 接收到非预期的补齐包: " + packIndex + ", 当前丢包列表: " + lostAxisPacks);
            notifyHistoryFailure("");
            return;
        }
        // 磁盘写入成功后才更新状态
        try {
            // The slot offset uses the same 230/208-byte layout as the ECG file, so the axis
            // file's fillers and backfills line up the same way.
            long writePosition = ecgWritePosition(packIndex);
            axisFileStore.writeAt(axisData, writePosition);
            if (!lostAxisPacks.remove(Integer.valueOf(packIndex))) {
                Logger.m(TAG + " History Axis", "警告：未能从丢包列表中移除包序号 " + packIndex);
            }
            LostPacketRecord breakpoint = new LostPacketRecord(macAddress, axisTotalPacks, axisLastWritten, lostAxisPacks);
            axisBreakpointStore.saveRecord(macAddress, breakpoint);
            Logger.Q(TAG + " History Axis 补包成功: packIndex=" + packIndex + ", writePosition=" + writePosition + ", remaining=" + lostAxisPacks.size());
        } catch (IOException e) {
            Logger.l("" + e.getMessage());
            notifyHistoryFailure("");
            return;
        }
        reportAxisProgress();
        requestNextAxisLostPack();
    }

    /**
     * Setting IDLE here makes the lost-pack loops and requestNext calls stop, because they check
     * isHistoryEcgSyncing before sending.
     */
    public void writePO1MO1StopHistoryDataCommand() {
        stopWatchdog();
        historySyncState = HistorySyncState.IDLE;
        byte[] command = CommandCodec.buildCommand((byte) -43, new byte[]{0x00});
        Logger.R("", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * 设置设备测量结束状态
     */
    public void setDeviceStatusMeasureFinish() {
        // The payload is a 4-byte little-endian zero.
        int macType = 0;
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(macType);
        byte[] command = CommandCodec.buildCommand((byte) -60, byteBuffer.array());
        Logger.Q("");
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * Both resend requests send the pack index as a 4-byte little-endian payload. The answer comes
     * back through the backfill branches of dispatchResponseData.
     */
    private void requestAxisResend(int packIndex) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(packIndex);
        byte[] command = CommandCodec.buildCommand((byte) -77, byteBuffer.array());
        Logger.Q("" + packIndex + "");
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    private void requestEcgResend(int packIndex) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(packIndex);
        byte[] command = CommandCodec.buildCommand((byte) -93, byteBuffer.array());
        Logger.Q(TAG + " History 请求开始传输历史心电原始数据第 " + packIndex + "");
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    private void startFullHistorySync() {
        startHistorySync(HistorySyncState.FULL_UPLOAD);
    }

    /**
     * 增量获取设备端心电历史数据
     */
    public void appendHistoryData() {
        // Firmware older than the reference version gets onDeviceStatusCheckResult with code 5000
        // and no sync.
        if (VersionUtils.compareVersions(firmwareVersion, "") < 0) {
            if (dataListener != null) {
                dataListener.onDeviceStatusCheckResult(5000,
                        "固件版本过低（当前版本：" + firmwareVersion
                                + "），需要 V1.0.0.12 及以上版本才支持增量获取历史数据");
            }
            return;
        }
        startAppendHistorySync();
    }

    private void startAppendHistorySync() {
        // Append mode skips the 2 s delayed start and the realtime stop that full uploads use, and
        // begins the ECG stage right away.
        if (patchType != PatchType.PATCH_P01M01) {
            Logger.m(TAG + " History Append :", "设备类型不对");
            return;
        }
        if (isHistoryEcgSyncing()) {
            Logger.m(TAG + " History Append " + "EcgPatchManager", "正在获取历史数据中");
            return;
        }
        // clear(false) resets per-sync state but keeps listeners. The mode is set after the reset
        // because resetFileState sets IDLE.
        clear(false);
        historySyncState = HistorySyncState.REALTIME_INCREMENTAL;
        startEcgSync();
    }

    private void startAxisSync() {
        // Restores the acceleration breakpoint when it has positive totals. It rejects a written
        // count above the total, checks the file size against the restored count, and asks the
        // device to stream from the last written pack.
        LostPacketRecord record = axisBreakpointStore.loadRecord(macAddress);
        long expectedFileSize;
        // A missing record or one with zero counts means there is nothing to resume. Old axis
        // files are then deleted and the file is opened with an expected size of -1.
        if (record != null && record.totalPacks > 0 && record.writtenPacks > 0) {
            if (record.writtenPacks == record.totalPacks) {
                Logger.d(TAG + " History", "Axis 已读包数等于总包数，检查丢包问题 ");
                if (isHistoryAppendMode()) {
                    Logger.d(TAG + " History Axis (Append Mode)", " 已读包数等于总包数，将从 " + record.writtenPacks + " 开始请求新数据");
                } else {
                    Logger.d(TAG + " History Axis (Standard Mode)", " 已读包数等于总包数，检查丢包问题 ");
                }
                axisLastWritten = record.writtenPacks;
                axisTotalPacks = record.totalPacks;
                lostAxisPacks.clear();
                lostAxisPacks.addAll(record.lostPackets);
                durationOfPacks(record.writtenPacks);
            }
            // More written packs than the total means the record is inconsistent. Both caches are
            // deleted and the sync fails.
            if (record.writtenPacks > record.totalPacks) {
                Logger.d(TAG + " History", "Axis 已读包数大于总包数，数据异常 ");
                deleteCacheHistoryData();
                notifyHistoryFailure("同步失败请重试");
                return;
            }
            // The lost list comes back from the record so packs missed before a disconnect are
            // still re-requested after the stream ends.
            axisLastWritten = record.writtenPacks;
            axisTotalPacks = record.totalPacks;
            lostAxisPacks.clear();
            lostAxisPacks.addAll(record.lostPackets);
            // 计算加速度文件期望大小
            expectedFileSize = durationOfPacks(record.writtenPacks);
            Logger.R(TAG + " History", "Axis 存在历史断点信息 已读到的位置 ： " + axisLastWritten + "" + record.totalPacks + "" + lostAxisPacks.size() + ", 期望文件大小: " + expectedFileSize);
        } else {
            axisLastWritten = 0;
            lostAxisPacks.clear();
            clearAxisBreakpoints();
            Logger.R(TAG + " History ", "Axis 没有断点记录或已完成");
            expectedFileSize = -1;
        }
        // 文件大小异常则清理缓存
        if (!axisFileStore.openFileExpectingSize(expectedFileSize)) {
            // openFileExpectingSize returning false means the file length does not match
            // durationOfPacks(written). The caches are dropped rather than appending at a wrong
            // offset.
            Logger.m(TAG + " History", "[文件状态异常] Axis 期望大小=" + expectedFileSize + "，已清空缓存，将在下次同步周期自动从 0 包整段重传");
            deleteCacheHistoryData();
            notifyHistoryFailure("同步失败请重试");
            return;
        }
        // The start index is the last written pack. If the device sends that pack again, the
        // duplicate check drops it.
        writePO1MO1StartHistoryAxisCommand(axisLastWritten);
    }

    private void startEcgSync() {
        // Restores the ECG breakpoint, checks the file size, tells the listener a full-mode record
        // is starting, and asks the device to stream ECG history from the last written pack.
        LostPacketRecord breakpoint = ecgBreakpointStore.loadRecord(macAddress);
        long expectedFileSize;
        // A missing record or zero counts starts from pack 0, with the old ECG file and record
        // deleted.
        if (breakpoint == null || breakpoint.totalPacks <= 0 || breakpoint.writtenPacks <= 0) {

            ecgLastWritten = 0;
            lostEcgPacks.clear();
            clearEcgBreakpoints();
            Logger.R(TAG + " History ", "没有断点记录或已完成");
            expectedFileSize = -1;
        } else {
            Logger.d(TAG + " History", " 读取丢包记录文件: " + breakpoint.toString());
            if ("".equals(firmwareVersion)) {
                Logger.d(TAG + " History", "");
                breakpoint.totalPacks++;
            }

            if (breakpoint.writtenPacks == breakpoint.totalPacks) {
                if (isHistoryAppendMode()) {
                    Logger.d(TAG + " History (Append Mode)", " 已读包数等于总包数，将从 " + breakpoint.writtenPacks + " 开始请求新数据");
                } else {
                    Logger.d(TAG + " History (Standard Mode)", " 已读包数等于总包数，检查丢包问题 ");
                }
                ecgLastWritten = breakpoint.writtenPacks;
                lostEcgPacks.clear();
                lostEcgPacks.addAll(breakpoint.lostPackets);
                ecgTotalPacks = breakpoint.totalPacks;
                durationOfPacks(breakpoint.writtenPacks);
            }
            // A record claiming more written packs than the total is treated as corrupt. Both
            // streams' caches are wiped.
            if (breakpoint.writtenPacks > breakpoint.totalPacks) {
                Logger.d(TAG + " History", " 已读包数大于总包数，数据异常 ");
                deleteCacheHistoryData();
                notifyHistoryFailure("同步失败请重试");
                return;
            }
            ecgLastWritten = breakpoint.writtenPacks;
            ecgTotalPacks = breakpoint.totalPacks;
            lostEcgPacks.clear();
            lostEcgPacks.addAll(breakpoint.lostPackets);
            // 计算心电文件期望大小
            expectedFileSize = durationOfPacks(breakpoint.writtenPacks);
            Logger.R(TAG + " History", "存在历史断点信息 已读到的位置 ： " + ecgLastWritten + "" + breakpoint.totalPacks + "" + lostEcgPacks.size() + ", 期望文件大小: " + expectedFileSize);
        }
        // 文件大小异常则清理缓存
        if (!ecgFileStore.openFileExpectingSize(expectedFileSize)) {
            // A size mismatch between the file and the restored pack count deletes the caches. The
            // next sync then starts from pack 0.
            Logger.m(TAG + " History", "[文件状态异常] ECG 期望大小=" + expectedFileSize + "，已清空缓存，将在下次同步周期自动从 0 包整段重传");
            deleteCacheHistoryData();
            notifyHistoryFailure("同步失败请重试");
            return;
        }
        // onRecordStart is only posted for full and advance uploads.
        notifyRecordStartIfFull();
        writePO1MO1StartHistoryEcgCommand(ecgLastWritten);
    }

    /**
     * Gives the expected file length for the first packs packs, which equals
     * ecgWritePosition(packs+1). 9 packs give 2048 bytes and 10 give 2278. The name
     * notwithstanding, the result is bytes.
     */
    private long durationOfPacks(int packs) {
        if (packs <= 0) return 0;
        long bytes = 0;
        // 每 9 个包中最后一个包为 208 字节，其余为 230 字节
        for (int i = 1; i <= packs; i++) {
            bytes += (i % 9 == 0) ? 208 : 230;
        }
        return bytes;
    }

    /**
     * Shared by the full and advance uploads. It stops an append sync first, refuses if another
     * sync is running, and replaces any pending delayed start with one that runs 2 s later.
     */
    private void startHistorySync(HistorySyncState targetState) {
        if (patchType != PatchType.PATCH_P01M01) {
            Logger.m(TAG + " History :", "设备类型不对");
            return;
        }
        // The stop command sets the state to IDLE, so an append sync in progress does not block
        // the check that follows.
        if (isHistoryAppendMode()) {
            Logger.R(TAG + " History", "开始全量上传，先停止历史数据传输");
            writePO1MO1StopHistoryDataCommand();
        }

        if (isHistoryEcgSyncing()) {
            Logger.m(TAG + " History " + "EcgPatchManager", "正在获取历史数据中");
            return;
        }

        // 取消尚未执行的延迟启动任务
        if (historyStartTask != null) {
            // Cancelling the old task keeps repeated calls within 2 s from starting more than one
            // sync.
            mainHandler.removeCallbacks(historyStartTask);
            historyStartTask = null;
        }

        historyStartTask = () -> runDelayedHistoryStart(targetState);
        mainHandler.postDelayed(historyStartTask, 2000);
    }

    private boolean isVersionAtLeast(String version) {
        Logger.R("version==", version);
        return VersionUtils.compareVersions(version, "") >= 0;
    }

    /**
     * Runs on the main thread. Realtime is stopped and state cleared before the mode is set,
     * because clear resets the mode to IDLE.
     */
    private void runDelayedHistoryStart(HistorySyncState state) {
        historyStartTask = null;
        // 历史同步前先停止实时测量
        writePO1MO1StopEcgCommand();
        clear(false);
        historySyncState = state;
        startEcgSync();
    }

    /**
     * 发送停止实时测量命令
     */
    public void writePO1MO1StopEcgCommand() {
        int status = 0;
        byte[] command = CommandCodec.buildCommand((byte) 5, new byte[]{(byte) status});
        Logger.R(TAG + " 停止实时心电数据", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    public void getAdvanceHistoryData() {
        startHistorySync(HistorySyncState.ADVANCE_UPLOAD);
    }

    private void notifyRecordStartIfFull() {
        if (!isHistoryFullMode()) return;
        postToMain(this::notifyRecordStart);
    }

    /**
     * Requests the first remaining lost ECG pack, or moves to the acceleration stage when none are
     * left. Each successful backfill calls this again, so resends go one at a time.
     */
    private void requestNextEcgLostPack() {
        if (!isHistoryEcgSyncing()) {
            Logger.c("");
            return;
        }
        // Catches lists that grew past 200 through the page re-pull, which adds packs without the
        // gap budget check.
        if (!lostEcgPacks.isEmpty() && lostEcgPacks.size() > maxLostPackets) {
            Logger.c(TAG + " History 心电丢包数量过多，传输失败，请重新尝试。");
            deleteCacheHistoryData();
            notifyHistoryFailure("");
            return;
        }
        Logger.R(TAG + " History 丢包个数", lostEcgPacks.size());
        // Takes the head of the list. Gap indices are added in ascending order, and re-pulled page
        // indices are appended after them.
        if (!lostEcgPacks.isEmpty()) {
            int packIndex = lostEcgPacks.get(0);
            requestEcgResend(packIndex);
            Logger.R(TAG + " History 丢包包序号", packIndex);
        } else {
            advanceToAxisStage();
        }
    }

    /**
     * Append mode skips validation. Full modes validate unless the check is disabled or
     * unsupported, and they move on only when validateEcgSegment returns true.
     */
    private void advanceToAxisStage() {
        if (!isHistoryFullMode()) {
            Logger.c(TAG + " History 实时增量同步模式，跳过心电数据完整性校验");
            syncStage = 2;
            startAxisSync();
            return;
        }
        if (!integrityCheckEnabled || !supportsIntegrityCheck()) {
            syncStage = 2;
            startAxisSync();
        } else if (validateEcgSegment()) {
            syncStage = 2;
            startAxisSync();
        }
    }

    /**
     * Mirrors the ECG resend loop for acceleration packs. An empty list moves on to the mark
     * stage.
     */
    private void requestNextAxisLostPack() {
        if (!isHistoryEcgSyncing()) {
            Logger.c("");
            return;
        }
        if (!lostAxisPacks.isEmpty() && lostAxisPacks.size() > maxLostPackets) {
            Logger.c("");
            deleteCacheHistoryData();
            notifyHistoryFailure("");
            return;
        }
        Logger.R(TAG + " History 陀螺仪丢包个数", lostAxisPacks.size());
        if (!lostAxisPacks.isEmpty()) {
            int packIndex = lostAxisPacks.get(0);
            requestAxisResend(packIndex);
            Logger.R("", packIndex);
        } else {
            advanceToMarkStage();
        }
    }

    /**
     * The same gate as advanceToAxisStage, applied to acceleration before requesting mark data.
     */
    private void advanceToMarkStage() {
        if (!isHistoryFullMode()) {
            Logger.d(TAG + " History", "实时增量同步模式，跳过加速度数据完整性校验");
            syncStage = 3;
            requestAllMarkClear();
            return;
        }
        if (!integrityCheckEnabled || !supportsIntegrityCheck()) {
            syncStage = 3;
            requestAllMarkClear();
        } else if (validateAxisSegment()) {
            syncStage = 3;
            requestAllMarkClear();
        }
    }

    /**
     * Shifts a timestamp by the difference between +8 h and the device's raw zone offset. At +8 h
     * it is unchanged, in UTC it loses 8 h, and at +9 h it gains 1 h. Calendar.ZONE_OFFSET
     * excludes daylight saving.
     */
    private long toLocalTimestamp(long currentTimeStamp) {
        long tzOffsetMs = 8 * 60 * 60 * 1000;
        long localTimeStamp = currentTimeStamp - (tzOffsetMs - Calendar.getInstance().get(Calendar.ZONE_OFFSET));
        Logger.R("转换后的时间戳===", localTimeStamp);
        return localTimeStamp;
    }

    /**
     * Needs 14 bytes. Bytes 4 to 11 are reversed and read big-endian, so together they read as a
     * little-endian long, stored as utcTimestamp for the listener and the dat header.
     */
    private void parseUtcTime(byte[] payload) {
        if (payload == null || payload.length < 14) {
            Logger.l("Invalid data length for parsing UTC time.");
            return;
        }
        Logger.d("", BleUtils.toHexString(payload));
        int startPos = 4;
        int length = 8;
        byte[] timeBytes = Arrays.copyOfRange(payload, startPos, startPos + length);
        byte[] reversed = BleUtils.reverseBytes(timeBytes);
        utcTimestamp = ByteBuffer.wrap(reversed).getLong();
        // The delivery reads the field on the main thread after posting, so a newer time frame
        // arriving first would be reported instead.
        postToMain(this::deliverPowerOnTime);
        Date date = new Date(utcTimestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Logger.R("Parsed UTC Time:", sdf.format(date));
        Logger.Q("");
    }

    private void deliverPowerOnTime() {
        if (dataListener != null) {
            dataListener.receivePowerOnTime(utcTimestamp);
        }
    }

    /**
     * 把当前时间写入设备
     */
    public void getPowerOnTime() {
        // Sends the adjusted current time to the device. The long is rendered as hex, left-padded
        // to 16 digits, and byte-reversed to little-endian, so hex 1a2b is sent as 2b 1a followed
        // by six zero bytes.
        String hexString = Long.toHexString(toLocalTimestamp(System.currentTimeMillis()));
        int i = 16 - hexString.length();
        StringBuilder zero = new StringBuilder();
        for (int j = 0; j < i; j++) {
            zero.append('0');
        }
        String totalHexString = zero.append(hexString).toString();
        byte[] byte2 = BleUtils.hexToBytes(totalHexString);
        byte2 = BleUtils.reverseByteOrder(byte2);
        byte[] command = CommandCodec.buildCommand((byte) 0, byte2);
        Logger.R("", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        // Its reply is the status frame that parseDeviceStatus handles. Only frames of 9 bytes or
        // more reach receiveDeviceInfo.
        int macType = 0;
        byte[] command = CommandCodec.buildCommand((byte) -62, new byte[]{(byte) macType});
        Logger.R("", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * 获取增益，超时未收到则断开连接
     */
    public void getGainCommand() {
        // The timeout is armed before the command is queued. The queue adds up to 300 ms per
        // command ahead of it, so all of that counts against the 3 s window.
        scheduleGainTimeout();
        byte[] command = CommandCodec.buildCommand((byte) 17, new byte[0]);
        Logger.R("", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * Every listener callback goes through here, so disConnect's removeCallbacksAndMessages also
     * drops deliveries not yet run.
     */
    private void postToMain(Runnable action) {
        mainHandler.post(action);
    }

    /**
     * 获取电量
     *
     * @return
     */
    public EcgPatchManager getBattery() {
        // Only queues the request and returns this for chaining. The level arrives later through
        // receiveBattery.
        writePO1MO1Battery();
        return this;
    }

    // ===== 标记原始数据保存 =====

    /**
     * 生成 dat 格式字节数组。
     *
     * @param ecgData          心电数据原始字节（可为 null）
     * @param accelerationData 加速度数据原始字节（可为 null）
     * @param markData         标记数据字节（可为 null）
     * @param markedDataId     标记数据 ID
     * @param adpcmPrevValue   标记数据前一个 DPCM 值
     * @param adpcmIndex       标记数据 DPCM 索引
     * @param channelId        标记数据通道 ID
     */
    public byte[] getSaveP01M01SourceDat(byte[] ecgData, byte[] accelerationData, byte[] markData, int markedDataId,
                                         int adpcmPrevValue, int adpcmIndex, int channelId) {
        // Packs the ECG, acceleration and mark bytes into one dat array: a fixed header, then
        // three little-endian lengths, device identity, time, gain, mark values and the three data
        // sections in that order. Null inputs become empty sections with length 0. An IOException
        // returns null.
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (ecgData == null) {
                ecgData = new byte[0];
            }
            if (accelerationData == null) {
                accelerationData = new byte[0];
            }
            if (markData == null) {
                markData = new byte[0];
            }

            // ======== 1. FILE_HEAD ========
            byte[] head = new byte[12];
            // The 12-byte signature is the ASCII bytes of "app" followed by nine 0xFF bytes. The
            // realtime builder writes the same signature from byte values.
            byte[] signature = "app".getBytes();
            System.arraycopy(signature, 0, head, 0, 3);
            Arrays.fill(head, 3, 12, (byte) 0xFF);
            byteArrayOutputStream.write(head);
            Logger.R("", "app");

            byteArrayOutputStream.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 2).array());
            Logger.R("", "2");

            byteArrayOutputStream.write(new byte[]{});
            Logger.R("", "");

            // After the 2-byte version come a 2-byte little-endian sample rate and one channel
            // byte, then the three 4-byte little-endian section lengths readers use to split the
            // data area.
            byteArrayOutputStream.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) sampleRate).array());
            Logger.R("", sampleRate);

            byteArrayOutputStream.write((byte) dataChannelId);
            Logger.R("", dataChannelId);

            byteArrayOutputStream.write(new byte[]{});
            Logger.R("", "");

            // ======== 2. DATA_HEAD ========
            byteArrayOutputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ecgData.length).array());
            Logger.R("", ecgData.length);

            byteArrayOutputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(accelerationData.length).array());
            Logger.R("", accelerationData.length);

            byteArrayOutputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(markData.length).array());
            Logger.R("", markData.length);

            byteArrayOutputStream.write(new byte[]{});
            Logger.R("", "");

            // The MAC with colons removed is converted from hex, so six hex pairs give six bytes.
            byteArrayOutputStream.write(BleUtils.hexToBytes(macAddress.replace(":", "")));
            Logger.R(TAG + " Dat 设备MAC地址:", macAddress.replace(":", ""));

            byte[] serialBytes = new byte[15];
            // The serial is truncated or zero-padded to 15 bytes, so an empty serial leaves the
            // field all zeros.
            System.arraycopy(serialNumber.getBytes(), 0, serialBytes, 0, Math.min(serialNumber.length(), 15));
            byteArrayOutputStream.write(serialBytes);
            Logger.R("", serialNumber);

            // Written as an 8-byte little-endian long, taken from the device time frame or 0 if
            // none arrived.
            byteArrayOutputStream.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(utcTimestamp).array());
            Logger.R("", utcTimestamp);

            // GainK and GainB are 4 bytes each. They stay zero-filled when no gain frame has been
            // parsed.
            byte[] gainK = new byte[4];
            if (gain != null) {
                gainK = CommandCodec.getGainK(gain);
                Logger.R(TAG + " Dat GainK:", BleUtils.toHexString(gainK));
            }
            byteArrayOutputStream.write(gainK);

            byte[] gainB = new byte[4];
            if (gain != null) {
                gainB = CommandCodec.getGainB(gain);
                Logger.R(TAG + " Dat GainB:", BleUtils.toHexString(gainB));
            }
            byteArrayOutputStream.write(gainB);

            byteArrayOutputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(31.25F).array());
            Logger.R("", 31.25F);

            byteArrayOutputStream.write(new byte[]{});
            Logger.R("", "");

            // ======== 3. 标记数据参数 ========
            byteArrayOutputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(markedDataId).array());
            Logger.R("", markedDataId);

            // The mark fields are three 4-byte little-endian ints and one channel byte. History
            // dats pass zeros, and mark dats pass the values from parseMarkResponse.
            byteArrayOutputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(adpcmPrevValue).array());
            Logger.R("", adpcmPrevValue);

            byteArrayOutputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(adpcmIndex).array());
            Logger.R("", adpcmIndex);

            byteArrayOutputStream.write((byte) channelId);
            Logger.R("", channelId);

            // Ten zero bytes follow the channel byte, ending the fixed header before the data
            // area.
            byteArrayOutputStream.write(new byte[10]);
            Logger.R("", BleUtils.toHexString(new byte[10]));

            // ======== 4. 数据区 ========
            byteArrayOutputStream.write(new byte[]{});
            // The sections follow in the same order as their lengths, so offsets come from adding
            // the three length fields.
            byteArrayOutputStream.write(ecgData);
            Logger.R("", "");
            byteArrayOutputStream.write(new byte[]{});
            byteArrayOutputStream.write(accelerationData);
            Logger.R("", "");
            byteArrayOutputStream.write(new byte[]{});
            byteArrayOutputStream.write(markData);
            Logger.R("", "");
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 生成实时心电数据的 dat 字节数组
     */
    public byte[] getSaveMultiSourceDat(int duration, float yDiv, long startTime, byte[] sourceEcg) {
        // Builds the realtime dat from rawStream bytes. It keeps the most recent whole 210-byte
        // chunks that cover duration at sampleRate and puts a fixed header in front. Any exception
        // returns null.
        Logger.Q("开始添加头部信息");

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int dataLength;
            int packageCount;
            int softOffsetPos;
            int sampleTime;
            if (patchType == PatchType.PATCH_P01M01) {
                // 计算需要读取的数据包数量
                dataLength = 210;
                // With duration 30 and sampleRate 250, 30*250/100 gives 75 chunks to take.
                packageCount = (int) Math.ceil(duration * 1.0 * sampleRate / 100);
                // A 21100-byte source holds 100 whole chunks, so the start chunk is 100-75 = 25
                // and the copy begins at 5250. The trailing 100 bytes are not copied.
                int packageStartIndex = (sourceEcg.length / dataLength) - packageCount;
                // A short recording falls back to every whole chunk from offset 0, so the export
                // is shorter than requested instead of failing.
                if (packageStartIndex < 0) {
                    Logger.R("PATCH_P01M01 getSaveMultiSourceDat", "数据长度不足，packageStartIndex=" + packageStartIndex + "");
                    packageCount = sourceEcg.length / dataLength;
                    packageStartIndex = 0;
                }
                // 计算数据开始位置
                softOffsetPos = packageStartIndex * dataLength;
                // duration times sampleRate is the sample count written into the header.
                sampleTime = duration * sampleRate;
                Logger.T(TAG + " ecgData length:", sampleTime, ", 心电数据包个数:", packageCount);
            } else {
                sampleTime = 0;
                dataLength = 0;
                packageCount = 0;
                softOffsetPos = 0;
            }


            // Bytes 97, 112, 112 are ASCII "app", and the remaining nine bytes stay 0xFF, the same
            // signature as the history dat.
            byte[] signature = new byte[12];
            for (int i = 0; i < 12; i++) {
                signature[i] = (byte) 255;
            }
            signature[0] = (byte) 97;
            signature[1] = (byte) 112;
            signature[2] = (byte) 112;
            byteArrayOutputStream.write(signature);
            byte[] fileVersion = new byte[2];
            for (int i = 0; i < 2; i++) {
                fileVersion[i] = (byte) 0;
            }
            byteArrayOutputStream.write(fileVersion);
            byteArrayOutputStream.write(new byte[]{});
            byteArrayOutputStream.write(BleUtils.reverseBytes(BleUtils.hexToBytes(String.format("", Integer.valueOf(PatchType.getSmapleByPatchType(this.patchType))))));
            byteArrayOutputStream.write(1);
            byte[] dataCount = new byte[4];
            String dataCountStr = String.format("", Integer.valueOf(sampleTime));
            if (dataCountStr.length() % 2 != 0) {
                dataCountStr = "0" + dataCountStr;
            }
            byte[] dataCountBytes = BleUtils.reverseBytes(BleUtils.hexToBytes(dataCountStr));
            System.arraycopy(dataCountBytes, 0, dataCount, 0, dataCountBytes.length);
            byteArrayOutputStream.write(dataCount);
            // The channel field is 3 for P01M01 and 1 otherwise, followed by a zero byte.
            byte[] channelBytes = new byte[2];
            if (this.patchType == PatchType.PATCH_P01M01) {
                channelBytes[0] = 3;
            } else {
                channelBytes[0] = 1;
            }
            channelBytes[1] = 0;
            byteArrayOutputStream.write(channelBytes);
            byteArrayOutputStream.write(new byte[]{});
            byte[] patchTypeBytes = BleUtils.reverseBytes(BleUtils.hexToBytes(PatchType.getPatchType(this.patchType)));
            byteArrayOutputStream.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(patchTypeBytes).array());
            // yDiv is split at the decimal point of its string form: 10.0 gives 10 and 0, 12.5
            // gives 12 and 5, and 1.25 gives 1 and 25.
            byte[] codeBytes = new byte[2];
            String yDivStr = String.valueOf(yDiv);
            int index = yDivStr.indexOf(".");
            int sizeLow = (int) yDiv;
            int sizeHigh = 0;
            if (index > 0) {
                sizeHigh = Integer.parseInt(yDivStr.substring(index + 1));
            }
            codeBytes[0] = (byte) sizeLow;
            codeBytes[1] = (byte) sizeHigh;
            byteArrayOutputStream.write(codeBytes);
            // The MAC bytes are followed by four zero bytes.
            byteArrayOutputStream.write(BleUtils.hexToBytes(macAddress.replaceAll(":", "")));
            byteArrayOutputStream.write(new byte[4]);
            // The start time is hex-padded to an even length, reversed to little-endian and copied
            // into 8 bytes. 0x1234 becomes 34 12 followed by six zeros.
            byte[] timeStampBytes = new byte[8];
            String timeStampHex = Long.toHexString(startTime);
            if (timeStampHex.length() % 2 != 0) {
                timeStampHex = "0" + timeStampHex;
            }
            byte[] timeStampBytesRaw = BleUtils.reverseBytes(BleUtils.hexToBytes(timeStampHex));
            System.arraycopy(timeStampBytesRaw, 0, timeStampBytes, 0, timeStampBytesRaw.length);
            byteArrayOutputStream.write(timeStampBytes);
            byteArrayOutputStream.write(0);
            byte[] channelCustomBytes = BleUtils.reverseBytes(BleUtils.hexToBytes(PatchType.getPatchType(this.patchType)));
            byteArrayOutputStream.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(channelCustomBytes).array());
            // Gain bytes are written only for P01M01, and stay zero if no gain was parsed. Other
            // types get eight zero bytes.
            if (this.patchType == PatchType.PATCH_P01M01) {
                byte[] gainK = new byte[4];
                if (gain != null) {
                    gainK = CommandCodec.getGainK(gain);
                    Logger.R("PATCH_P01M01 GainK", BleUtils.toHexString(gainK));
                }
                byteArrayOutputStream.write(gainK);
                byte[] gainB = new byte[4];
                if (gain != null) {
                    gainB = CommandCodec.getGainB(gain);
                    Logger.R("PATCH_P01M01 GainB", BleUtils.toHexString(gainB));
                }
                byteArrayOutputStream.write(gainB);
            } else {
                byteArrayOutputStream.write(new byte[8]);
            }
            byteArrayOutputStream.write(new byte[]{});
            // 数据处理
            int dataLengthBytes = packageCount * dataLength;
            // The copy takes packageCount whole chunks starting at softOffsetPos, as chosen above.
            byte[] ecgBytes = new byte[dataLengthBytes];
            System.arraycopy(sourceEcg, softOffsetPos, ecgBytes, 0, dataLengthBytes);
            byteArrayOutputStream.write(ecgBytes);
            Logger.R("", dataLengthBytes + "" + BleUtils.toHexString(byteArrayOutputStream.toByteArray()));
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.R("", e.getMessage());
            return null;
        }
    }

    /**
     * 获取数据质量等级
     */
    public int getDataQualityLevel() {
        return historyValidator.getDataQualityLevel();
    }

    /**
     * 设置PatchType，当前仅支持 P01M01
     */
    public EcgPatchManager setPatchType(PatchType patchType) {
        // The argument is ignored apart from the log line. The type is always reset to P01M01 and
        // sampleRate is recomputed for it.
        this.patchType = PatchType.PATCH_P01M01;
        this.sampleRate = PatchType.getSmapleByPatchType(this.patchType);
        if (patchType != PatchType.PATCH_P01M01) {
            Logger.R("EcgPatchManager", "当前仅支持 P01M01，忽略传入的 patchType: " + patchType);
        }
        return this;
    }

    /**
     * 设置设备UUID
     *
     * @param deviceUUID
     * @return
     */
    public EcgPatchManager setDeviceUUIDStrategy(UuidStrategy deviceUUID) {
        // A null strategy is refused. A valid one takes effect immediately through loadUuids,
        // although onConnectSuccess replaces it on each connection.
        if (deviceUUID == null) {
            throw new IllegalArgumentException("device uuid startegy can not be null");
        }
        this.uuidStrategy = deviceUUID;
        loadUuids();
        return this;
    }

    /**
     * 获取MAC 地址
     */
    public String getMaAddress() {
        return macAddress;
    }

    /**
     * Resets per-sync state on the history executor and waits up to 500 ms, so the reset runs
     * after any frame already being handled. On timeout, error or a shut-down executor it resets
     * on the calling thread instead.
     */
    public void clear(boolean isClearListener) {
        // 提交重置任务到线程池，等待已在执行的任务完成
        if (!historyExecutor.isShutdown()) {
            try {
                // Running the reset on the same single thread as dispatchResponseData keeps it
                // from interleaving with a packet that is half processed.
                Future<?> future = historyExecutor.submit(() -> {
                    resetFileState();
                });
                future.get(500, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // 超时或线程池异常时直接重置
                Logger.R("EcgPatchManager", "" + e.getMessage());
                // If the wait times out, the reset also runs on the calling thread, while the
                // queued copy may still run later on the executor.
                resetFileState();
            }
        } else {
            // 线程池已关闭，直接重置
            resetFileState();
        }
        // These fields are reset outside the executor. The gain task reference is dropped, but any
        // posted task stays on the handler.
        syncStage = 1;
        connectStartTime = 0;
        gainTimeoutTask = null;
        stopWatchdog();
        if (isClearListener) {
            connectListener = null;
            dataListener = null;
        }
    }

    /**
     * 是否是历史同步连接（全量或高级上传）
     */
    public Boolean isHistoryFullMode() {
        // These mode checks return boxed Booleans. They are negated directly in several places,
        // which unboxes them, and historySyncState is never null.
        return historySyncState == HistorySyncState.FULL_UPLOAD || historySyncState == HistorySyncState.ADVANCE_UPLOAD;
    }

    /**
     * 是否是追加历史同步连接
     */
    public Boolean isHistoryAppendMode() {
        return historySyncState == HistorySyncState.REALTIME_INCREMENTAL;
    }

    /**
     * 是否是历史心电同步连接
     */
    public Boolean isHistoryEcgSyncing() {
        // Any state other than IDLE counts as syncing. It blocks new syncs and gates the lost-pack
        // loops.
        return historySyncState != HistorySyncState.IDLE;
    }

    /**
     * 是否是高级上传模式
     */
    public Boolean isAdvanceUploadMode() {
        return historySyncState == HistorySyncState.ADVANCE_UPLOAD;
    }

    /**
     * 设置是否启用历史数据拉取完整性校验
     *
     * @param startDataIntegrityCheck 是否校验完整性
     */
    public void setStartDataIntegrityCheck(boolean startDataIntegrityCheck) {
        this.integrityCheckEnabled = startDataIntegrityCheck;
    }

    /**
     * 设置连接断开回调监听
     *
     * @param mConnectListener
     * @return
     */
    public EcgPatchManager setConnectListener(OnConnectListener mConnectListener) {
        this.connectListener = mConnectListener;
        return this;
    }

    /**
     * 设置连接超时时间
     *
     * @param time
     */
    public void setConnectTimeoutTime(long time) {
        bleOperator.setConnectTimeoutTime(time);
    }

    /**
     * 按当前策略读取UUID
     */
    private void loadUuids() {
        // Copies all eight UUIDs from the current strategy. It must run after every strategy
        // change, before subscribing, writing or reading.
        this.serviceUuid = uuidStrategy.getServiceUUID();
        this.notifyCharacteristicUuid = uuidStrategy.getNotifyUUID();
        this.writeCharacteristicUuid = uuidStrategy.getWriteUUID();
        this.deviceInfoServiceUuid = uuidStrategy.getDeviceInfoServiceUUID();
        this.batteryCharacteristicUuid = uuidStrategy.getCharacterBatteryUUID();
        this.serialCharacteristicUuid = uuidStrategy.getCharacterSearialUUID();
        this.versionCharacteristicUuid = uuidStrategy.getCharacterVersionUUID();
        this.softVersionCharacteristicUuid = uuidStrategy.getSoftVersionUUID();
    }

    /**
     * 设置数据监听
     *
     * @return
     */
    public EcgPatchManager setDataListener(DataListener mReceiverDataListener) {
        this.dataListener = mReceiverDataListener;
        return this;
    }

    /**
     * 扫描设备
     *
     * @param scanTime     扫描时长
     * @param scanListener {@link OnScanListener}
     */
    public static void scanDevice(int scanTime, final OnScanListener scanListener) {
        // The listener is stored statically so stopScan can pass the same object to ScanManager.
        if (scanListener == null) {
            throw new IllegalArgumentException("yout should set a scan listener,or you can not receive data");
        }
        EcgPatchManager.scanListener = scanListener;
        ScanManager scanManager = ScanManager.getInstance(appContext);
        scanManager.startScan(EcgPatchManager.scanListener, scanTime, "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "");
    }

    /**
     * 打开蓝牙设备
     */
    public void openBluetooth() {
        bleOperator.openBluetooth();
    }

    /**
     * 停止扫描
     */
    public static void stopScan() {
        // Uses whatever listener scanDevice stored and then clears it. disConnect calls this on
        // every disconnect.
        ScanManager scanManager = ScanManager.getInstance(appContext);
        scanManager.stopScan(scanListener);
        scanListener = null;
    }

    /**
     * 注意！这个初始化方法需要全局初始化一次
     *
     * @param context
     */
    public static void init(Context context) {
        // Must be called before getInstance, which throws otherwise. It also initialises the BLE
        // manager and the app context provider with the same context.
        appContext = context;
        BleOperatorManager.init(context);
        AppContextProvider.init(appContext);
    }

    /**
     * 连接设备
     *
     * @param mConnectListener {@link OnConnectListener}
     */
    public void connectEcgPatch(final OnConnectListener mConnectListener) {
        // setupConnection throws if either listener is missing, so the connect call below is only
        // reached with both set.
        if (TextUtils.isEmpty(macAddress)) {
            throw new IllegalArgumentException("maAddress must not be null or empty");
        }
        setupConnection(mConnectListener);
        bleOperator.connect(macAddress);
    }

    /**
     * Resets state, records the connect time and installs the callbacks. On success they run the
     * post-connect setup after 1 s. On disconnect they close the file writers.
     */
    private void setupConnection(OnConnectListener mConnectListener) {
        if (mConnectListener == null) {
            throw new IllegalArgumentException("connect listener can not be null");
        }

        if (dataListener == null) {
            throw new IllegalArgumentException("you must set receiverDataLister before you connect,if you do not want receive data,you can use other connect method");
        }
        // clear(false) resets per-sync state but keeps the data listener that the check above
        // required.
        clear(false);
        this.connectListener = mConnectListener;
        connectStartTime = System.currentTimeMillis();
        bleOperator.setConnectListener(new OnConnectListener() {
            @Override
            public void onConnectFaild() {
                if (connectListener != null) {
                    connectListener.onConnectFaild();
                }

            }

            @Override
            public void onDisconnect(boolean isDisconnectByManual) {
                Logger.R("是否是主动断开蓝牙连接:", isDisconnectByManual);
                if (connectListener != null) {
                    connectListener.onDisconnect(isDisconnectByManual);
                }
                // Closing the writers on any disconnect flushes history files so the saved
                // breakpoint and file size stay consistent for a resume.
                resetFileStores();
            }

            @Override
            public void onConnectSuccess(final boolean isNewDevice) {
                // The setup is delayed 1 s and runs on the main thread, then skipped if
                // notifications are already flowing, so a repeated success callback does not
                // subscribe twice.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notifyReceived) {
                            Logger.R("EcgPatchManager", "已经成功订阅过了: " + EcgPatchManager.this.toString());
                            return;
                        }
                        Logger.R("EcgPatchManager", "onConnectSuccess: " + EcgPatchManager.this.toString());
                        // 协商 MTU 为 251
                        bleOperator.setMTU(macAddress, 251);
                        // The new-device flag picks the UUID strategy and overrides any strategy
                        // set earlier. loadUuids must follow before subscribing.
                        if (isNewDevice) {
                            uuidStrategy = new DefaultUuidStrategy();
                        } else {
                            uuidStrategy = new AlternateUuidStrategy();
                        }
                        loadUuids();
                        // After subscribing, the time-set, gain and device-info writes go through
                        // the paced queue, while the three reads go straight to the BLE operator.
                        subscribeNotifications();
                        getPowerOnTime();
                        getFirmwareVersion();
                        getSoftVersion();
                        getSerialNumber();
                        getGainCommand();
                        getDeviceInfo();
                        if (connectListener != null) {
                            connectListener.onConnectSuccess(isNewDevice);
                        }
                    }
                }, 1000);
            }
        });
    }

    private void subscribeNotifications() {
        // Notifications are copied and handed to the history executor. A rejected task, as after
        // shutdown, is dropped.
        bleOperator.subscribeNotification(macAddress, serviceUuid, notifyCharacteristicUuid, new OnSubscribeListener() {
            @Override
            public void onNotify(String uuid, final byte[] val) {
                notifyReceived = true;
                // The copy gives the queued task its own array, whatever the caller later does
                // with val.
                final byte[] safeVal = Arrays.copyOf(val, val.length);
                try {
                    historyExecutor.execute(() -> handleNotifyData(safeVal));
                } catch (RejectedExecutionException e) {
                    Logger.R(TAG + " History", "" + e.getMessage());
                }
            }

            private void handleNotifyData(byte[] val) {
                // Frames arriving after disconnect or during executor shutdown are dropped instead
                // of touching state that clear may be resetting.
                if (isConnected() && !historyExecutor.isShutdown() && !historyExecutor.isTerminated()) {
                    dispatchResponseData(val);
                } else {
                    Logger.R(TAG + " History", "设备已断开或线程池已关闭，丢弃通知数据");
                }
            }

            @Override
            public void onFail() {
                Logger.Q("");
            }

            @Override
            public void onSuccess() {
                Logger.Q("");
            }
        });
    }

    /**
     * 获取设备开机原因
     */
    public void getDeviceBootReason() {
        int zero = 0;
        byte[] cmd = CommandCodec.buildCommand((byte) -18, new byte[]{(byte) zero});
        Logger.R(TAG + " 获取设备开机原因", BleUtils.toHexString(cmd).toUpperCase());
        sendCommand(BleUtils.toHexString(cmd).toUpperCase());
    }

    /**
     * 断开设备
     */
    public void disConnect() {
        disConnect(true);
    }

    /**
     * 断开设备
     *
     * @param isClearListener 断开时是否清除监听
     */
    public void disConnect(boolean isClearListener) {
        // 移除所有 Handler 回调
        mainHandler.removeCallbacksAndMessages(null);
        // 清空写队列
        writeQueue.clear();
        // The pending drain was already removed with the handler callbacks. Clearing the flag lets
        // the next enqueueWrite restart the loop.
        writing = false;
        // The executor is shut down before clear, so clear resets on this thread. This manager
        // cannot process notifications after this point.
        shutdownHistoryExecutor();
        stopScan();
        // The stop-ECG command is queued after clear and the disconnect call runs right away, so
        // the queued write runs later on the main thread.
        clear(isClearListener);
        writePO1MO1StopEcgCommand();
        bleOperator.disConnect(macAddress);
        // Removing the entry makes the next getInstance for this MAC build a new manager with a
        // live executor.
        instances.remove(macAddress);
    }

    /**
     * 断开连接并生成 dat 数据
     *
     * @param recordLength          心电记录时长
     * @param dataSourceDatListener {@link DataSourceDatListener}
     */
    public void disConnect(int recordLength, DataSourceDatListener dataSourceDatListener) {
        disConnect(recordLength, true, dataSourceDatListener);
    }

    /**
     * 断开连接并生成 dat 数据
     *
     * @param recordLength          心电记录时长
     * @param isClearListener       断开时是否清除监听
     * @param dataSourceDatListener {@link DataSourceDatListener}
     */
    public void disConnect(int recordLength, boolean isClearListener, DataSourceDatListener dataSourceDatListener) {
        // 先回调数据，再断开
        if (dataSourceDatListener != null && recordLength > 0) {
            // The dat is built synchronously from rawStream before anything is cleared, using yDiv
            // 10.0 and the connect start time. A build failure passes null to success.
            this.dataSourceListener = dataSourceDatListener;
            byte[] savseByte = getSaveMultiSourceDat(recordLength, 10.0F, connectStartTime, getByteArrayData()); // 保存心电数据
            dataSourceDatListener.success(savseByte);
        }
        disConnect(isClearListener);
    }

    /**
     * Returns the status byte at offset 4 as a signed value, so bytes from 0x80 up come out
     * negative.
     */
    private int parseFactoryStatus(byte[] val) {
        int statusPos = 4, len = 1;
        byte[] statusBytes = new byte[len];
        System.arraycopy(val, statusPos, statusBytes, 0, len);
        return statusBytes[0];
    }

    /**
     * 检查当前连接状态
     *
     * @return
     */
    public Boolean isConnected() {
        return bleOperator.isConnected(macAddress);
    }

    /**
     * 获取通过协议收到的byte字节
     *
     * @return
     */
    public byte[] getByteArrayData() {
        // Returns a copy of every accepted realtime frame since the last reset. disConnect(int, …)
        // uses it as the source for the realtime dat.
        return rawStream.toByteArray();
    }

    /**
     * 工厂模式待机
     */
    public void writePO1MO1FactoryStandbyCommand() {
        int zero = 0;
        byte[] command = CommandCodec.buildCommand((byte) 35, new byte[]{(byte) zero});
        Logger.R("", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * 硬件工厂模式退出工程模式
     */
    public void writePO1MO1ExitFactoryModeCommand() {
        byte[] command = CommandCodec.buildCommand((byte) 32, new byte[]{0x00});
        Logger.R(TAG + " 退出工厂模式", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * 设置工厂模式回调监听
     *
     * @param factoryControlListener
     */
    public void setFactoryControlListener(FactoryControlListener factoryControlListener) {
        this.factoryListener = factoryControlListener;
    }

    /**
     * 标记不适
     */
    public void markDiscomfort() {
        sendDiscomfortMark();
    }

    /**
     * 请求从指定包序号开始传输历史加速度数据
     */
    public void writePO1MO1StartHistoryAxisCommand(int startIndex) {
        // Both start commands send the start index as a 4-byte little-endian payload. The device's
        // packets then arrive through the history branches of dispatchResponseData.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer order = byteBuffer.putInt(startIndex);
        byte[] values = order.array();
        byte[] command = CommandCodec.buildCommand((byte) -80, values);
        Logger.R("" + startIndex, BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * 请求从指定包序号开始传输历史心电数据
     */
    public void writePO1MO1StartHistoryEcgCommand(int startIndex) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer order = byteBuffer.putInt(startIndex);
        byte[] values = order.array();
        byte[] command = CommandCodec.buildCommand((byte) -96, values);
        Logger.R(TAG + " History 请求开始传输历史心电原始数据从包序号 " + startIndex, BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * 获取硬件电量
     */
    public void writePO1MO1Battery() {
        // The reply is expected through a frame handled by dispatchResponseData.
        ByteBuffer byteBuffer = ByteBuffer.allocate(1);
        byteBuffer.put((byte) 0x00);
        byte[] command = CommandCodec.buildCommand((byte) 19, byteBuffer.array());
        Logger.R("", BleUtils.toHexString(command).toUpperCase());
        sendCommand(BleUtils.toHexString(command).toUpperCase());
    }

    /**
     * Overwrites the stored task reference, so a second call before the first fires leaves the
     * earlier task posted but no longer cancellable by parseGain.
     */
    private void scheduleGainTimeout() {
        gainTimeoutTask = () -> onGainTimeout();
        mainHandler.postDelayed(gainTimeoutTask, responseTimeoutMs);
    }

    /**
     * Runs on the main thread. It only acts if no gain arrived. disConnect(false) keeps the
     * connect listener, so onConnectFaild still reaches the caller.
     */
    private void onGainTimeout() {
        if (gain == null) {
            Logger.m(TAG, "获取增益超时，断开连接");
            disConnect(false);
            if (connectListener != null) {
                connectListener.onConnectFaild();
            }
        }
    }

    /**
     * Commands are built as upper-case hex strings and converted back to bytes here before being
     * queued.
     */
    private void sendCommand(String hexCmd) {
        byte[] data = BleUtils.hexToBytes(hexCmd);
        postWrite(data);
    }

    /**
     * Enqueueing moves to the main thread, so writeQueue and writing are only touched there and
     * need no locking.
     */
    private void postWrite(final byte[] data) {
        postToMain(() -> enqueueWrite(data));
    }

    /**
     * Only the first enqueue while idle starts the drain loop. Later ones just join the queue and
     * are sent by the running loop.
     */
    private void enqueueWrite(final byte[] data) {
        writeQueue.offer(data);
        if (!writing) {
            writing = true;
            drainWriteQueue();
        }
    }

    /**
     * Sends one command and reschedules itself after 300 ms, without waiting for the write result.
     * A failed write is not requeued. An empty queue ends the loop.
     */
    private void drainWriteQueue() {
        byte[] next = writeQueue.poll();
        if (next == null) {
            writing = false;
            return;
        }
        bleOperator.write(macAddress, serviceUuid, writeCharacteristicUuid, next, new OnWriteCharacterListener() {
            @Override
            public void onFail() {
                Logger.R("", BleUtils.toHexString(next));
            }

            @Override
            public void onSuccess() {
                Logger.R("", BleUtils.toHexString(next));
            }
        });
        // The self-repost keeps the loop going until the queue is empty. disConnect's
        // removeCallbacksAndMessages cancels a pending repost.
        mainHandler.postDelayed(() -> drainWriteQueue(), writeRetryDelayMs);
    }

    /**
     * 获取序列号
     */
    public EcgPatchManager getSerialNumber() {
        // The read bypasses the write queue and returns this for chaining. The serial arrives
        // later through receiveSerialNumber.
        bleOperator.read(macAddress, deviceInfoServiceUuid, serialCharacteristicUuid, new OnReadCharacterListener() {
            @Override
            public void onFail() {
                Logger.Q("");
            }

            @Override
            public void onSuccess(byte[] value) {
                parseSerialNumber(value);
            }
        });
        return this;
    }

    /**
     * 获取硬件软件版本
     *
     */
    public EcgPatchManager getSoftVersion() {
        // The read result is parsed and posted to the listener on the main thread. A failure is
        // not reported to the listener.
        bleOperator.read(macAddress, deviceInfoServiceUuid, softVersionCharacteristicUuid, new OnReadCharacterListener() {
            @Override
            public void onFail() {
                super.onFail();
                Logger.Q("");
            }

            @Override
            public void onSuccess(byte[] value) {
                super.onSuccess(value);
                parseSoftVersion(value);
            }
        });
        return this;
    }

    /**
     * The field is set before posting, so a dat built afterwards includes the serial even if the
     * callback has not run yet.
     */
    private void parseSerialNumber(final byte[] data) {
        serialNumber = parser.parseSerial(data);
        Logger.R("", serialNumber);
        postToMain(this::deliverSerialNumber);
    }

    private void deliverSerialNumber() {
        if (dataListener != null) {
            dataListener.receiveSerialNumber(serialNumber);
        }
    }

    /**
     * 获取当前固件版本
     *
     */
    public EcgPatchManager getFirmwareVersion() {
        // Stores the parsed version in the shared field used by duration, validation and append
        // gating, then posts it to the listener.
        bleOperator.read(macAddress, deviceInfoServiceUuid, versionCharacteristicUuid, new OnReadCharacterListener() {
            @Override
            public void onSuccess(byte[] value) {

                // The field is written on the read callback's thread. Version checks made before
                // this read completes see the empty string.
                firmwareVersion = parser.parseFirmwareVersion(value);
                Logger.R("", firmwareVersion);
                mainHandler.post(() -> notifyFirmwareVersion());
            }

            @Override
            public void onFail() {
                Logger.Q("获取固件版本失败");
            }

            private void notifyFirmwareVersion() {
                if (dataListener != null) {
                    dataListener.receiveFirmwareVersion(firmwareVersion);
                }
            }
        });
        return this;
    }

    /**
     * The soft version is only forwarded to the listener. It is not stored on the manager.
     */
    private void parseSoftVersion(final byte[] data) {
        String softVersion = parser.parseSoftVersion(data);
        Logger.R("", softVersion);
        postToMain(() -> deliverSoftVersion(softVersion));
    }

    private void deliverSoftVersion(String softVersion) {
        if (dataListener != null) {
            dataListener.receiveSoftVersion(softVersion);
        }
    }

}
