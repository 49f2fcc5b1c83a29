/*
 * Drives OhqDeviceManager scans for bind, search and sync flows and decides which adverts are
 * passed back to ScanManager2. Requests arrive through processScanEvent once
 * registerScanEventListener has run, and each start sets the shared scanning, scanType and
 * listenerEnabled fields that later results are judged by. Results flow from onScanSuccess through
 * AIO MSD checks and, for sync, a comparison with the stored device record, to
 * scanSuccessToCallListener, which dispatches them. A bind hit stops the scan, and a sync hit
 * suppresses further sync results until a 30-second timer ends. Stop completion comes back as a
 * STOP_SCAN error code.
 */
package cn.com.elvodor.omronplus.ble.scan;

import android.bluetooth.le.ScanFilter;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.TextUtils;

import cn.com.elvodor.omronplus.App;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceType;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBFDevice;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;
import cn.com.elvodor.omronplus.utils.ble.aio.AIOMSDParseInfo;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;
import com.torvolio.ecg.pdf.buildconfig.BleManager;
import com.torvolio.ecg.pdf.buildconfig.BleUuids;
import com.torvolio.ecg.pdf.buildconfig.BluetoothStateCallback;
import com.torvolio.ecg.pdf.buildconfig.DeviceUuids;
import com.torvolio.ecg.pdf.buildconfig.EcgReader;
import com.torvolio.ecg.pdf.buildconfig.EcgReaderFactory;
import com.torvolio.ecg.pdf.buildconfig.HexUtil;
import com.torvolio.ecg.pdf.buildconfig.OhqDeviceManager;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.ScanEventListener;
import com.torvolio.ecg.pdf.buildconfig.ScanListener2;
import com.torvolio.ecg.pdf.buildconfig.ScanManager2;
import com.torvolio.ecg.pdf.buildconfig.ScanRequest;
import com.torvolio.ecg.pdf.buildconfig.ScanRule;
import com.torvolio.ecg.pdf.buildconfig.SyncDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

import org.json.JSONArray;

/**
 * Singleton that turns ScanManager2 scan events into OhqDeviceManager scans. It filters each result
 * by the current ScanType and forwards accepted ones back through ScanManager2.
 */
public class IxdadexScanManager {
    private static final String TAG = IxdadexScanManager.class.getSimpleName();
    private static IxdadexScanManager instance;
    private static final Object LOCK = new Object();

    /**
     * Obtained once in the constructor; every start, stop and bluetooth-state query in this class
     * goes through it.
     */
    private final OhqDeviceManager scanner;
    /**
     * The same instance is passed to every startScanWithFilter and to stopScan, so stop refers to
     * the scan that was started.
     */
    ScanListener2 scanCallback;
    /**
     * Only takes effect after registerScanEventListener adds it to ScanManager2.
     */
    ScanEventListener eventCallback;

    /**
     * Cleared only in stopScanWithCallback. While false, onScanSuccess drops results, and the
     * bluetooth callback may restart a sync scan.
     */
    private boolean scanning = false; // 扫描状态，true扫描中，false停止扫描
    /**
     * Bind and sync scans set it true and search scans false, so a search hit never stops the scan
     * or arms the timer.
     */
    private boolean listenerEnabled = false; // 回调结果后是否停止扫描或阻止后续同步扫描结果
    /**
     * Holds only the newest timer; setSyncRestartCheckTimer cancels the previous one before
     * replacing it.
     */
    private Timer scanTimer; // 同步扫描结果阻止的计时

    /**
     * In seconds. It is the timeout for bind scans, and times 1000 it is the 30000 ms delay of the
     * sync suppression timer.
     */
    private final int scanTimeout = 30; //  默认扫描超时
    /**
     * Read by result handling, by dispatch and by the bluetooth callback; setScanType can change
     * it without starting a scan.
     */
    private ScanType scanType;

    /**
     * 是否阻止同步扫描结果
     * 只控制是否向外回调，不影响进行超时判断和开启新的设备扫描
     */
    private boolean mIsPreventSyncScanResults = false;

    /**
     * Saved only by startSyncScan, so that a bluetooth state change can restart the sync scan with
     * the same names.
     */
    private List<String> filterLocalNames;
    /**
     * One-shot: cleared right after its onStopFinish runs, and replaced, possibly with null, on
     * every stop request.
     */
    private StopScanListener stopScanListener;

    /**
     * Used to intercept results and to skip the MSD new-data check for sync; null means no rule
     * applies.
     */
    private ScanRule scanRule;

    /**
     * The callbacks are built first. scanner must be assigned before
     * registerBluetoothStateListener, which installs its callback on it.
     */
    private IxdadexScanManager() {
        scanCallback = new ScanListener2() {
            @Override
            public void onScanResult(ScanDevice scanDevice, int rssi, Bundle scanBuddle, ErrorCode errorCode) {
                // A zero code is a real result; any other code, including the normal stop-finished
                // notice, goes to onScanError.
                if (errorCode.isZero()) {
                    onScanSuccess(scanDevice, scanBuddle);
                } else {
                    onScanError(rssi, errorCode);
                }
            }
        };
        eventCallback = new ScanEventListener() {
            @Override
            public void onScanEvent(ScanRequest request) {
                processScanEvent(request);
            }
        };
        scanner = OhqDeviceManager.getInstance(App.getAppContext());
        // Runs once per process because the constructor is reached only through getInstance. It
        // installs the service UUID filters on the shared BleManager.
        BleManager.getInstance(App.getAppContext()).setScanFilters(buildScanFilters());
        registerBluetoothStateListener();
    }

    /**
     * STOP_SCAN is the normal completion of a stop request, not a failure. Any other code stops
     * the scan and then dispatches the error.
     */
    private void onScanError(int rssi, ErrorCode errorCode) {
        OgscErrorInfo errorInfo = OgscErrorInfo.getErrorInfo(errorCode.getCode());
        // 停止扫描完成时候回调
        if (errorInfo == OgscErrorInfo.STOP_SCAN) {
            AppLogger.notice(TAG, "onScanError", "OHQOnScanListener->onScan 停止扫描完成");
            callOnStopScanFinish();
            return;
        }
        AppLogger.error(TAG, "onScanError", "OHQOnScanListener->onScan isSuccess = false; errMsg = 【" + errorInfo.getErrorMessage()
                + "】; ErrorCode = " + errorInfo.getErrorCode() + ";rssi = " + rssi);
        // Clears scanning first, so results still in flight are dropped. The stop completion is
        // reported separately, later through STOP_SCAN, or at once if no scan was running.
        stopScan();
        notifyScanError(errorInfo);
    }
    private void onScanSuccess(ScanDevice scanDevice, Bundle scanBundle) {
        if (!scanning) {
            //  已经停止扫描动作，但是这个扫描结果仍然向外发送，需要丢弃
            AppLogger.info(TAG, "onScanSuccess", "onScanSuccess but scanning is stop");
            return;
        }

        // 判断搜索结果是不是空
        if (scanBundle == null || scanBundle.isEmpty()) {
            AppLogger.info(TAG, "onScanSuccess", "bundle is empty");
            return;
        }

        AppLogger.debug(TAG, "onScanSuccess", "bundle is " + scanBundle);
        // 获取搜索到的设备广播名称
        String localName = getLocalName(scanBundle);
        if (TextUtils.isEmpty(localName)) {
            AppLogger.important(TAG, "onScanSuccess", "localName is empty re scan");
            return;
        }

        AppLogger.info(TAG, "onScanSuccess", "localName = " + localName + " ScanType = " + scanType);
        // For sync, an AIO advert must carry MSD that passes isCanConnectAIODevice; a null MSD
        // rejects it. A non-AIO advert goes straight to the stored-device comparison.
        if (this.scanType == ScanType.Sync) {
            if (HexUtil.isAIODevice(localName)) {
                if (isCanConnectAIODevice(scanType, getMsdData(scanBundle))) {
                    filterSyncTypeDeviceToConnect(scanDevice, scanBundle, localName);
                }
            } else {
                filterSyncTypeDeviceToConnect(scanDevice, scanBundle, localName);
            }
        } else {
            // Bind and search results are dispatched directly, with false, so sync suppression is
            // never bypassed here.
            if (HexUtil.isAIODevice(localName)) {
                if (isCanConnectAIODevice(scanType, getMsdData(scanBundle))) {
                    scanSuccessToCallListener(scanDevice, localName, scanBundle, false);
                }
            } else {
                scanSuccessToCallListener(scanDevice, localName, scanBundle, false);
            }
        }
    }

    private void processScanEvent(ScanRequest request) {
        // For RESTART_SYNC, a disabled rule is ignored and the rule from the earlier request stays
        // in force. Every other event replaces scanRule with the request's rule.
        if (request.getEvent() == OgscScanEvent.RESTART_SYNC) {
            if (request.getScanRule().isEnabled()) {
                scanRule = request.getScanRule();
            }
        } else {
            scanRule = request.getScanRule();
        }

        // SEARCH_ALL is a search with a 60-second timeout, and SEARCH uses 0. RESTART_SYNC and
        // SYNC both start a sync scan. CANCEL_PREVENT_SYNC only clears suppression and leaves the
        // timer and scan running.
        switch (request.getEvent()) {
            case BIND:
                startBindScan(request.getFilterLocalNames());
                break;
            case SEARCH:
                startSearchScan(request.getFilterLocalNames());
                break;
            case SEARCH_ALL:
                startSearchPairingDeviceScan(request.getFilterLocalNames(), true);
                break;
            case RESTART_SYNC:
            case SYNC:
                startSyncScan(request.getFilterLocalNames());
                break;
            case STOP:
                stopScan();
                break;
            case CANCEL_PREVENT_SYNC:
                AppLogger.info(TAG, "processScanEvent", "取消阻止同步扫描结果");
                mIsPreventSyncScanResults = false;
                break;
        }
    }

    /**
     * Returns an empty string when the bundle or the key is missing, which onScanSuccess treats as
     * a nameless advert and drops.
     */
    private String getLocalName(Bundle scanBundle) {
        return scanBundle != null ? scanBundle.getString("localName", "") : "";
    }

    /**
     * 开始绑定扫描，扫描到结果后停止扫描
     */
    public void startBindScan(List<String> filterLocalNames) {
        startPairingScan(filterLocalNames, true);
    }

    /**
     * 开始同步扫描
     */
    private void startSyncScan(List<String> filterLocalNames) {
        AppLogger.info(TAG, "startSyncScan", "startSyncScan");
        // The bluetooth callback labels state 2 as ON. Any other state returns before scanning or
        // scanType change, so an earlier non-sync scanType keeps the bluetooth restart path
        // disabled.
        if (scanner.getBluetoothState() != 2) {
            AppLogger.important(TAG, "startSyncScan", "startSyncScan but bluetooth is off");
            return;
        }
        // Kept for the bluetooth restart path; the other start methods do not save their names.
        setFilterLocalNames(filterLocalNames);
        this.scanning = true;
        this.scanType = ScanType.Sync;
        this.listenerEnabled = true;
        // A fresh sync scan always starts with suppression off, whatever an earlier sync hit left
        // behind.
        mIsPreventSyncScanResults = false;
        Bundle filter = createScanBundle(false);
        String[] filterArray = toFilterArray(filterLocalNames);
        AppLogger.info(TAG, "startSyncScan", "startSyncScan filterLocalNames = " + new JSONArray(filterLocalNames));
        // PAIRING_MODE false and a timeout of 0 are passed, unlike the true and 30 used for bind
        // scans.
        scanner.startScanWithFilter(null, filterArray, filter, 0, scanCallback);
    }

    /**
     * 开始配对扫描
     */
    private void startPairingScan(List<String> filterLocalNames, boolean pairingMode) {
        // The only caller passes true, so bind scans stop at the first accepted result. Unlike
        // startSyncScan, the bluetooth state is not checked first.
        AppLogger.info(TAG, "startPairingScan", "startPairingScan");
        Bundle filter = createScanBundle(true);
        String[] filterArray = toFilterArray(filterLocalNames);

        this.scanning = true;
        this.scanType = ScanType.Bind;
        this.listenerEnabled = pairingMode;
        AppLogger.info(TAG, "startPairingScan", "startPairingScan filterLocalNames = " + new JSONArray(filterLocalNames));
        scanner.startScanWithFilter(null, filterArray, filter, scanTimeout, scanCallback);
    }

    /**
     * Carries only the PAIRING_MODE flag: true for bind and search scans, false for sync scans.
     */
    private Bundle createScanBundle(boolean pairingMode) {
        Bundle filter = new Bundle();
        filter.putBoolean("PAIRING_MODE", pairingMode);
        return filter;
    }

    /**
     * Raw MSD bytes sit under parseDatas/MSD. Null is returned when the bundle, the inner bundle
     * or the key is missing. AIO checks treat null as not connectable, while sync filtering treats
     * it as connect without checking.
     */
    private byte[] getMsdData(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        if (bundle.containsKey("parseDatas")) {
            Bundle parseData = bundle.getBundle("parseDatas");
            if (parseData != null && parseData.containsKey("MSD")) {
                return parseData.getByteArray("MSD");
            }
        }
        return null;
    }

    /**
     * Reads the decoded flag from a different inner bundle, parseMsd, than getMsdData. It falls
     * back to defValue when the bundle, inner bundle or key is absent.
     */
    private boolean getPairingMode(Bundle bundle, boolean defValue) {
        if (bundle == null) {
            return defValue;
        }
        if (bundle.containsKey("parseMsd")) {
            Bundle parseMsd = bundle.getBundle("parseMsd");
            if (parseMsd != null && parseMsd.containsKey("PAIRING_MODE")) {
                return parseMsd.getBoolean("PAIRING_MODE");
            }
        }
        return defValue;
    }

    // 如果当前是AIO的绑定流程，则扫描到的广播信号必须是配对模式，否则不能连接。

    /**
     * 为了针对AIO设备在绑定或同步流程内的连接进行统一控制
     * @param scanState 当前扫描状态，绑定模式、配对扫描模式、同步扫描模式等
     * @param msdBytes 当前广播的MSD数据
     */
    private boolean isCanConnectAIODevice(ScanType scanState, byte[] msdBytes){
        // Without MSD there is nothing to judge the pairing state by, so an AIO advert is never
        // accepted.
        if (msdBytes == null) {
            return false;
        }
        AIOMSDParseInfo aioMSDInfo = new AIOMSDParseInfo(msdBytes);
        AppLogger.info(TAG, "isCanConnectAIODevice", "AIO绑定流程内信号配对模式: "
                + aioMSDInfo.isPairingMode() + " msdInfo: " + aioMSDInfo
                + " scanType: " + scanState);
        // Sync accepts only non-pairing adverts, while Bind and Search accept only pairing ones;
        // both also require canConnect. For example, a pairing-mode advert seen during sync
        // returns false.
        if (scanState == ScanType.Sync) {
            if (!aioMSDInfo.isPairingMode()
                    && aioMSDInfo.canConnect()) {
                return true; // 同步流程时，只能连接非配对模式的设备
            }
        } else {
            if (aioMSDInfo.isPairingMode()
                    && aioMSDInfo.canConnect()) {
                return true; // 绑定流程时，只能连接配对模式的设备
            }
        }
        return false;
    }

    /**
     * 是否需要拦截扫描结果
     *
     * @param scanRule 拦截规则
     * @return true-拦截；false-不拦截
     */
    private boolean isInterceptScanResult(ScanRule scanRule, String localName, boolean pairingMode) {
        // A null or disabled rule never intercepts. Any exception during lookup or logging falls
        // to the catch, and the result passes.
        if (scanRule != null && scanRule.isEnabled()) {
            try {
                IxdadexDeviceInfo deviceInfo = IxdadexDeviceInfo.getDeviceByLocalName(localName);
                AppLogger.info(TAG, "isInterceptScanResult", "interceptScanResult uiType: " + deviceInfo.getUiType()
                        + " pairingMode: " + pairingMode + " rule: " + scanRule);

                // 简单配对模式的设备在非配对模式下进行过滤
                if (scanRule.isFilterNonPairingEasyPair() && deviceInfo.isEasyPair()) {
                    if (!pairingMode) {
                        AppLogger.info(TAG, "isInterceptScanResult", "需要过滤非配对信号的简单配对模式设备，当前扫描到的简单配对设备信号不为配对模式，该次扫描结果被过滤！");
                        return true;
                    }
                }
            } catch (Exception e) {
                // 未知设备不拦截
            }
        }

        return false;
    }

    private void scanSuccessToCallListener(ScanDevice scanDevice, String localName, Bundle bundle, boolean isSyncWithOutStopScan) {
        // Defaults to true for bind and search and false for sync, then is overridden by
        // parseMsd/PAIRING_MODE when present. Sync results arrive with a null bundle, so they keep
        // false.
        boolean pairingMode = this.scanType != ScanType.Sync;
        if (bundle != null) {
            pairingMode = getPairingMode(bundle, pairingMode);
        }
        if (isInterceptScanResult(scanRule, localName, pairingMode)) {
            return;
        }
        AppLogger.info(TAG, "scanSuccessToCallListener", "localName = " + localName + " pairingMode = " + pairingMode
                + " isSyncWithOutStopScan: " + isSyncWithOutStopScan + " mIsPreventSyncScanResults: " + mIsPreventSyncScanResults );
        // Suppression blocks only sync results from devices that stop the scan; devices flagged
        // isSyncWithOutStopScan still get through.
        if (this.scanType == ScanType.Sync && mIsPreventSyncScanResults && !isSyncWithOutStopScan) {
            AppLogger.info(TAG, "scanSuccessToCallListener", "同步扫描完成，阻止同步扫描结果");
            return;
        }
        notifyScanResult(scanDevice, localName, pairingMode);
        // 绑定连接完成停止扫描；同步扫描，停止扫描超时等待；
        if (listenerEnabled) {
            if (this.scanType == ScanType.Bind) {
                stopScan();
                return;
            } else if (this.scanType == ScanType.Sync && isSyncWithOutStopScan) {
                AppLogger.info(TAG, "scanSuccessToCallListener", "同步扫描完成，但是设备设置不停止扫描");
                return;
            }

            // 计时结束前阻止后续的同步扫描结果
            if (this.scanType == ScanType.Sync && !mIsPreventSyncScanResults) {
                AppLogger.info(TAG, "scanSuccessToCallListener", "同步扫描完成，设置阻止同步扫描结果");
                mIsPreventSyncScanResults = true;
            }

            if (this.scanType == ScanType.Sync) {
                setSyncRestartCheckTimer();
            }
        }
    }

    /**
     * 30秒后解除对同步扫描结果的阻止
     */
    private void setSyncRestartCheckTimer(){
        // Cancelling the earlier timer first ensures only the newest one can lift suppression.
        cancelSyncRestartTimer();
        final Timer timer = new Timer();
        scanTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each Timer runs once and then ends its thread. The field is cleared only if no
                // newer timer has replaced this one.
                timer.cancel();
                if (scanTimer == timer) {
                    clearScanTimer();
                }
                // If the scan stopped in the meantime, suppression stays on until the next
                // startSyncScan or CANCEL_PREVENT_SYNC.
                if (scanning) {
                    AppLogger.important(TAG, "setSyncRestartCheckTimer", "time out to reset mIsPreventSyncScanResults false");
                    mIsPreventSyncScanResults = false;
                }
            }
        }, scanTimeout * 1000);
    }

    /**
     * Dispatches the stopped event every time. The pending listener runs at most once, since it is
     * nulled after the call.
     */
    private void callOnStopScanFinish() {
        AppLogger.info(TAG, "callOnStopScanFinish", "callOnStopScanFinish call");
        notifyScanStopped();
        if (stopScanListener != null){
            AppLogger.info(TAG, "callOnStopScanFinish", "mOnStopScanListener.onStopFinish() call");
            stopScanListener.onStopFinish();
            stopScanListener = null;
        }
    }

    private void cancelSyncRestartTimer() {
        if (scanTimer !=null){
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    private void clearScanTimer() {
        scanTimer = null;
    }

    private void stopScan() {
        stopScanWithCallback(null, false);
    }

    private void stopScanAndNotify(StopScanListener listener) {
        stopScanWithCallback(listener, true);
    }

    /**
     * With clearTimer false, as from stopScan, a pending sync timer keeps running and can still
     * lift suppression. If a scan is running, completion arrives later through onScanError;
     * otherwise it is reported here at once.
     */
    private void stopScanWithCallback(StopScanListener listener, boolean clearTimer) {
        stopScanListener = listener;
        if (clearTimer){
            cancelSyncRestartTimer();
        }
        if (scanning) {
            this.scanning = false;
            scanner.stopScan(scanCallback);
        } else {
            callOnStopScanFinish();
        }
    }

    /**
     * The null bundle makes scanSuccessToCallListener keep the scanType default for pairingMode,
     * which is false for sync.
     */
    private void processDeviceFound(ScanDevice scanDevice, String localName, boolean isSyncWithOutStopScan){
        scanSuccessToCallListener(scanDevice, localName, null, isSyncWithOutStopScan);
    }

    /**
     * 过滤需要同步的同步类型为BP的设备
     *
     * @param scanDevice 扫描到的设备
     * @param localName  本地广播名称
     * @param ecgReader     msd 信息
     */
    private void filterSyncBPTypeDeviceToConnect(ScanDevice scanDevice, String localName, EcgReader ecgReader, IxdadexDeviceInfo deviceInfo) {
        // A stored record whose bind local name is empty is treated as unbound, and the advert is
        // ignored.
        SyncDeviceManager syncDeviceManager = SyncDeviceManager.getInstance();
        // 查找同步的设备中有没有该设备
        SyncBPDevice blDevice = syncDeviceManager.findBpDevice(localName, deviceInfo.getUiType(), deviceInfo.getSyncLocalNamePrefix());
        if (!TextUtils.isEmpty(blDevice.getBindLocalName())) {
            String curSaveSqNo = blDevice.getSqNo();
            String curUserIndex = blDevice.getUserIndex();
            // Stored sequence number and user index are strings parsed to int. A non-numeric value
            // throws, and the caller's catch drops the advert; the EcgReader built from the
            // advert's MSD decides whether new data exists.
            boolean needSync = ecgReader.needSync(Integer.parseInt(curSaveSqNo), Integer.parseInt(curUserIndex));
            AppLogger.info(TAG, "filterSyncBPTypeDeviceToConnect", "mOhqOnScanListener-> onScan needSync: " + needSync
                    + " MSD info: " + ecgReader + " curSaveSqNo: " + curSaveSqNo
                    + " curUserIndex: " + curUserIndex + "localName = " + localName + " ScanType = " + scanType);
            if (needSync) {
                processDeviceFound(scanDevice, localName, deviceInfo.isSyncWithOutStopScan());
            }
        }
    }

    /**
     * 过滤需要同步的同步类型为BF的设备
     *
     * @param scanDevice 扫描到的设备
     * @param localName  本地广播名称
     * @param ixdadexMsdParseInfo     msd 信息
     */
    private void filterSyncBFTypeDeviceToConnect(ScanDevice scanDevice, String localName, EcgReader ixdadexMsdParseInfo, IxdadexDeviceInfo deviceInfo) {
        // Same flow as the BP variant, but it compares against the stored BF device record.
        SyncDeviceManager syncDeviceManager = SyncDeviceManager.getInstance();
        // 查找同步的设备中有没有该设备
        SyncBFDevice blDevice = syncDeviceManager.findBfDevice(localName, deviceInfo.getUiType(), deviceInfo.getSyncLocalNamePrefix());
        if (!TextUtils.isEmpty(blDevice.getBindLocalName())) {
            String curSaveSqNo = blDevice.getSqNo();
            String curUserIndex = blDevice.getUserIndex();
            boolean needSync = ixdadexMsdParseInfo.needSync(Integer.parseInt(curSaveSqNo), Integer.parseInt(curUserIndex));
            AppLogger.info(TAG, "filterSyncBFTypeDeviceToConnect", "mOhqOnScanListener-> onScan needSync: " + needSync
                    + " MSD info: " + ixdadexMsdParseInfo + " curSaveSqNo: " + curSaveSqNo
                    + " curUserIndex: " + curUserIndex + "localName = " + localName + " ScanType = " + scanType);
            if (needSync) {
                processDeviceFound(scanDevice, localName, deviceInfo.isSyncWithOutStopScan());
            }
        }
    }

    /**
     * 过滤需要同步的设备
     *
     * @param bundle 扫描结果数据
     * @param localName               本地广播名称
     */
    private void filterSyncTypeDeviceToConnect(ScanDevice scanDevice, Bundle bundle, String localName) {
        // Every exception below, including an unknown local name or a number parse failure, is
        // logged, and the advert is dropped.
        try {
            IxdadexDeviceInfo deviceInfo = IxdadexDeviceInfo.getDeviceByLocalName(localName);
            AppLogger.info(TAG, "filterSyncTypeDeviceToConnect", "MSD onIxdadexDevice uiType: " + deviceInfo.getUiType()
                    + " isContainerMSD: " + deviceInfo.isADVContainerMSD() + " localNamePrefix: " + deviceInfo.getSyncLocalNamePrefix()
            + " isSyncConnectWithOutCheckNewData: " + (scanRule != null && scanRule.isSyncConnectWithOutCheckNewData()));
            // The MSD comparison runs only when the device advertises MSD and the rule does not
            // ask to connect without checking new data. Otherwise the device is reported at once.
            if (deviceInfo.isADVContainerMSD() && !(scanRule != null && scanRule.isSyncConnectWithOutCheckNewData())) {
                byte[] msdData = getMsdData(bundle);
                if (msdData != null) {
                    // BP and ECG share the BP record lookup, and BF uses its own. Other types get
                    // no result even though MSD was read.
                    EcgReader ecgReader = EcgReaderFactory.create(msdData);
                    if (deviceInfo.getIxdadexDeviceType() == IxdadexDeviceType.BP
                            || deviceInfo.getIxdadexDeviceType() == IxdadexDeviceType.ECG) {
                        // 从同步缓存列表查找同类型设备
                        filterSyncBPTypeDeviceToConnect(scanDevice, localName, ecgReader, deviceInfo);
                    }

                    if (deviceInfo.getIxdadexDeviceType() == IxdadexDeviceType.BF) {
                        filterSyncBFTypeDeviceToConnect(scanDevice, localName, ecgReader, deviceInfo);
                    }
                } else {
                    AppLogger.warn(TAG, "filterSyncTypeDeviceToConnect", "check MSD Device but msd Data is null");
                    // Missing MSD does not block a device that normally carries it; it is reported
                    // as found.
                    processDeviceFound(scanDevice, localName, deviceInfo.isSyncWithOutStopScan());
                }
            } else {
                AppLogger.info(TAG, "filterSyncTypeDeviceToConnect", "not check MSD Device");
                processDeviceFound(scanDevice, localName, deviceInfo.isSyncWithOutStopScan());
            }
        } catch (Exception e) {
            AppLogger.exception(e, TAG, "filterSyncTypeDeviceToConnect", "unKnowDevice");
        }
    }

    /**
     * Null and empty lists both give an empty array, so startScanWithFilter never receives a null
     * name filter.
     */
    private String[] toFilterArray(List<String> list) {
        if (list == null || list.isEmpty()) {
            return new String[0];
        }
        return list.toArray(new String[0]);
    }

    /**
     * The first call runs the constructor, which installs scan filters and the bluetooth listener;
     * event delivery still needs registerScanEventListener.
     */
    public static IxdadexScanManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new IxdadexScanManager();
                }
            }
        }
        return instance;
    }

    private void startSearchScan(List<String> filterLocalNames) {
        startSearchPairingDeviceScan(filterLocalNames, false);
    }

    /**
     * Until this runs, no ScanManager2 event reaches processScanEvent, so no scan can be started
     * through events.
     */
    public void registerScanEventListener() {
        ScanManager2.getInstance().addScanEventListener(eventCallback);
    }

    /**
     * Builds one filter per service UUID, eight in all. An Android scan reports an advert that
     * matches any one filter in the list.
     */
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();

        ParcelUuid serviceUuid = new ParcelUuid(BleUuids.ServiceUuids.SCAN_SERVICE_UUID_1);
        ScanFilter scanFilter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        scanFilters.add(scanFilter);

        serviceUuid = new ParcelUuid(BleUuids.ServiceUuids.SCAN_SERVICE_UUID_2);
        scanFilter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        scanFilters.add(scanFilter);

        serviceUuid = new ParcelUuid(BleUuids.ServiceUuids.SCAN_SERVICE_UUID_3);
        scanFilter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        scanFilters.add(scanFilter);

        serviceUuid = new ParcelUuid(BleUuids.ServiceUuids.SCAN_SERVICE_UUID_4);
        scanFilter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        scanFilters.add(scanFilter);

        serviceUuid = new ParcelUuid(BleUuids.ServiceUuids.SCAN_SERVICE_UUID_5);
        scanFilter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        scanFilters.add(scanFilter);

        serviceUuid = new ParcelUuid(BleUuids.ServiceUuids.SCAN_SERVICE_UUID_6);
        scanFilter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        scanFilters.add(scanFilter);

        serviceUuid = new ParcelUuid(BleUuids.ServiceUuids.SCAN_SERVICE_UUID_7);
        scanFilter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        scanFilters.add(scanFilter);

        serviceUuid = new ParcelUuid(DeviceUuids.SCAN_SERVICE_UUID);
        scanFilter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        scanFilters.add(scanFilter);
        return scanFilters;
    }

    /**
     * Sets scanType Search with listenerEnabled false, so hits never stop the scan. The flag picks
     * a timeout of 60, otherwise 0.
     */
    public void startSearchPairingDeviceScan(List<String> filterLocalNames, boolean autoStopScanAllTime60S) {
        AppLogger.info(TAG, "startSearchPairingDeviceScan", "startSearchPairingDeviceScan");
        Bundle filter = createScanBundle(true);
        String[] filterArray = toFilterArray(filterLocalNames);
        this.scanning = true;
        this.scanType = ScanType.Search;
        this.listenerEnabled = false;

        AppLogger.info(TAG, "startSearchPairingDeviceScan", "startSearchPairingDeviceScan filterLocalNames = " + new JSONArray(filterLocalNames));
        int timeout = autoStopScanAllTime60S ? 60 : 0;
        scanner.startScanWithFilter(null, filterArray, filter, timeout, scanCallback);
    }

    private void notifyScanError(OgscErrorInfo errorInfo){
        ScanManager2.getInstance().dispatchScanError(errorInfo);
    }

    /**
     * The current scanType is sent along, so receivers can tell bind, search and sync results
     * apart.
     */
    private void notifyScanResult(ScanDevice scanDevice, String localName, boolean pairingMode) {
        ScanManager2.getInstance().dispatchScanResult(scanDevice, localName, scanType, pairingMode);
    }

    private void notifyScanStopped(){
        ScanManager2.getInstance().dispatchScanStopped();
    }

    public enum ScanType {
        Bind,
        Sync,
        Search,
    }

    /**
     * Changes how later results are routed without starting or stopping a scan. Setting Sync while
     * not scanning enables the bluetooth restart path.
     */
    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    public OhqDeviceManager getScanner() {
        return scanner;
    }

    private void registerBluetoothStateListener() {
        scanner.setOnBluetoothStateChangeCallback(new BluetoothStateCallback() {
            @Override
            public void onBluetoothStateChange(int state) {
                String stateText =
                        state == 2 ? "BLELIB_BT_STATE_ON"
                                : state == 1 ? "BLELIB_BT_STATE_OFF"
                                : "BLELIB_BT_STATE_UNKNOWN";
                AppLogger.important(TAG, "onBluetoothStateChange", "state: " + stateText + " mScanType: " + scanType + " mScanning: " + scanning);
                // Any state other than 1 (labelled OFF), including unknown, restarts a stopped
                // sync scan with the saved names. startSyncScan then checks
                // scanner.getBluetoothState() for 2 before scanning.
                if (state != 1 &&
                        scanType == ScanType.Sync &&
                        !scanning) {
                    startSyncScan(filterLocalNames);
                }
            }
        });
    }

    private void setFilterLocalNames(List<String> filterLocalNames) {
        this.filterLocalNames = filterLocalNames;
    }

    private interface StopScanListener {
        void onStopFinish();
    }
}
