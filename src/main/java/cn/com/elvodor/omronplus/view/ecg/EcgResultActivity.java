/*
 * Shows one ECG recording from the launching intent and writes its determination code to shared
 * AppStorage. It saves the recording through EcgStorageUtil, and once the save reports success it
 * builds a PDF on an IO thread and then broadcasts that ECG data is ready. For non-manual ECG
 * types two java.util.Timer objects run alongside: one checks AppStorage every second for synced
 * blood pressure data, and the other fires once when the wait runs out; both pass their work to
 * the main thread through uiHandler. Sync state, remaining seconds, one-shot flags, pending
 * dialogs and the user's invert choice go into the saved instance state, so a recreated screen
 * carries on where it stopped.
 */
package cn.com.elvodor.omronplus.view.ecg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import cn.com.elvodor.omronplus.R;
import cn.com.elvodor.omronplus.enums.business.BpStandType;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBpSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.utils.ecg.EcgAliveConfigUtil;
import cn.com.elvodor.omronplus.utils.ecg.EcgHeartRateResultUtil;
import cn.com.elvodor.omronplus.widget.dialog.ecg.EcgShareDialog;

import com.evdabex.api.EvdaBexDetermination;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.EvdaBexKitLite;
import com.evdabex.ecg.record.EvdaBexPdfHelper;
import com.evdabex.ecg.record.InvalidArgumentException;
import com.evdabex.ecg.record.ResultEkgFragment;
import com.evdabex.ecg.record.ResultEkgListener;
import com.evdabex.ecg.record.ResultError;
import com.torvolio.ecg.pdf.buildconfig.AppStorage;
import com.torvolio.ecg.pdf.buildconfig.BpStandUtil;
import com.torvolio.ecg.pdf.buildconfig.DateUtil;
import com.torvolio.ecg.pdf.buildconfig.EcgInfoTipDialog;
import com.torvolio.ecg.pdf.buildconfig.EcgPdfUtils;
import com.torvolio.ecg.pdf.buildconfig.EcgStorageUtil;
import com.torvolio.ecg.pdf.buildconfig.ScrollViewUtil;
import com.torvolio.ecg.pdf.buildconfig.ResultFragmentOptions;

import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Result screen for one EvdaBex ECG recording. It shows the determination and pulse, saves the
 * recording, builds a PDF in the background, and for non-manual ECG types polls shared storage for
 * a blood pressure reading, with a timeout and a retry button.
 */
public class EcgResultActivity extends AppCompatActivity implements ResultEkgListener {

    /**
     * Intent extra carrying the serialized EvdaBexEcg; initEcgResult reads it without a null
     * check, so the launcher must always supply it.
     */
    public static final String RESULT_ECG_EXTRA = "ResultEcg";
    /**
     * Intent extra for the ECG type; when it is absent the default is 0, which isManualEcgType
     * treats as manual, so no blood pressure polling runs.
     */
    public static final String ECG_TYPE_KEY = "ecg_type";
    /**
     * Intent extra with the device type string, mirrored into AppStorage.ecgBpUiType and forwarded
     * in the ECG-ready broadcast.
     */
    public static final String DEVICE_TYPE_KEY = "deviceType";
    private static final String TAG = "EcgResultActivity";
    /**
     * Public and static, so the value outlives this instance and is shared by every instance;
     * refreshBpView sets it to false only in STATE_DONE and to true in the other two states.
     */
    public static boolean isLandscapeAllowed = true;
    private ImageView pulseImage;
    private TextView describeText, yearText, hourText, minuteText,
            dayText, pulseText, sbpText, bpSymbolText, dbpText,
            reRecordText;
    /**
     * Recording taken from the intent in initEcgResult; its evaluation's inverted flag is
     * overwritten with the restored user choice before the fragment is built.
     */
    private EvdaBexEcg ecg;



    /**
     * Holds EcgPdfUtils.isDeterminationValid for the current recording, set in
     * computeInvertedFlag; it picks the describe text colour and is passed to both dialogs.
     */
    private boolean invertedFlag;
    private LinearLayout watchInfoLayout, bpResultLayout, bpSynchronizingLayout,
            retryLayout,
            backLayout,
            shareLayout;
    /**
     * One-shot timer that ends the blood pressure wait; replaced on each startBpSyncTimers call
     * and cancelled when data arrives or the screen is destroyed.
     */
    private Timer bpCountdownTimer;//血压超时定时器
    /**
     * Repeating one-second poll of AppStorage.ecgBpSyncResult; cancelled on success, on timeout
     * and in onDestroy.
     */
    Timer bpSyncTimer; // 血压同步定时器

    private int ecgType;
    /**
     * Both strings are set from the determination in initEcgResult and are passed to the info tip
     * dialog; describe starts empty.
     */
    private String tipMessage;
    private String describe = "";
    private ScrollView rootScrollView;
    /**
     * Bound to the looper of the thread creating the activity, which is the main thread, so timer
     * threads post view work through it; set to null in onDestroy so later timer ticks stop
     * posting.
     */
    Handler uiHandler = new Handler(Looper.myLooper());
    /**
     * Systolic and diastolic formatted through a string resource once data arrives; saved across
     * recreation for the STATE_MEASURING view.
     */
    private String bpResult = null;
    /**
     * IDLE means polling or ready to poll, MEASURING is set once blood pressure data has arrived,
     * and DONE means the wait timed out and the retry row is shown.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_MEASURING = 1;
    private final int STATE_DONE = 2;
    private int bpSyncState = STATE_IDLE; //默认还是空闲态
    private final int DEFAULT_BP_TIMEOUT = 60;
    /**
     * Remaining seconds of the wait. The poll task lowers it by one on each tick and the value is
     * saved, so a recreated screen schedules its countdown with what is left. Example: about 20
     * ticks into a 60 second wait the saved value is near 40, and the new countdown is scheduled
     * for about 40000 ms.
     */
    private int bpTimeoutSeconds = DEFAULT_BP_TIMEOUT;
    /**
     * Bundle keys shared by restoreState and both onSaveInstanceState overloads, which write this
     * same set.
     */
    private final String KEY_BP_SYNC_STATE = "s_instance_bp_sync_state";
    private final String KEY_BP_RESULT = "s_instance_bp_result";
    private final String KEY_BP_SYNC_TIMEOUT = "s_instance_bp_sync_timeout";
    private final String KEY_ECG_TYPE = "s_instance_ecg_type";
    private final String KEY_DEVICE_TYPE = "s_instance_device_type";
    private final String KEY_SYNCED_ECG_DATA = "s_instance_synced_ecg_data";
    private final String KEY_SYNCED_BP_DATA = "s_instance_synced_bp_data";
    private final String KEY_SHOW_SHARE_DIALOG = "s_instance_is_show_share_dialog"; // 是否正在显示分享弹窗
    private final String KEY_SHOW_INFO_TIP_DIALOG = "s_instance_is_show_ecg_info_tip_dialog"; // 是否正在显示信息提示弹窗
    private final String KEY_IS_INVERTED = "s_instance_is_inverted";
    /**
     * Default for restored ints; 0 equals both STATE_IDLE and the manual ECG type, so a bundle
     * without these keys gives an idle, manual screen.
     */
    private final int UNUSED_FLAG = 0;
    FrameLayout resultContainer;
    /**
     * One-shot guards: each keeps its broadcast to a single send per recording even when the
     * LiveData emits again or the poll fires again, and both survive recreation through the saved
     * state.
     */
    private boolean syncedEcgData = false;
    private boolean syncedBpData = false;
    /**
     * Set before finishing for a new measurement, so onDestroy keeps the shared AppStorage blood
     * pressure values instead of resetting them.
     */
    private boolean returningToMeasure = false; // 是否去测量界面

    /**
     * True until the first onResume of the result fragment installs the height-measuring
     * listeners; initEcgResult sets it again for each new fragment.
     */
    boolean firstLayoutPending = true;
    /**
     * Dialogs to open on the next onResume; the share flag is set when a landscape screen is
     * forced to portrait, and the tip flag comes from the saved state.
     */
    private boolean showShareDialogPending = false;
    private boolean showInfoTipPending = false;

    String deviceType;

    /**
     * 24 hours in milliseconds, 86,400,000, added to a non-zero birthday before it goes into the
     * PDF.
     */
    private final long oneDayMillis = 1000 * 60 * 60 * 24L;

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }




    /**
     * Callback for the save LiveData. Only a true value for a recording that has not yet synced
     * goes further: it puts the copy returned by EcgPdfUtils.deepCopy, with its inverted flag
     * cleared, and the uuid into AppStorage for createPdf, marks the recording synced, and starts
     * PDF creation on Schedulers.io with results observed on the main thread. A false value, or a
     * repeat after syncedEcgData is set, does nothing.
     */
    private void onEcgSaved(Boolean success) {
        Log.d(TAG, "[Oplus] deviceEcgData ==" + success);
        if (success) {
            Log.d(TAG, "[Oplus] deviceEcgData ===" + success);
            if (syncedEcgData) {
                Log.d(TAG, "[Oplus] deviceEcgData ===" + success + " and has synced");
                return;
            }
            // createPdf reads AppStorage.ecgMeasureData and ackUuid rather than the ecg field, so
            // both must be set before subscribing.
            AppStorage.ecgMeasureData = EcgPdfUtils.deepCopy(ecg);
            AppStorage.ecgMeasureData.getEcgEvaluation().setInverted(false);
            String uuid = ecg.getUuid();
            AppStorage.ackUuid = uuid;
            // Set before the PDF starts, so a later emission of the same LiveData returns at the
            // guard above instead of building a second PDF.
            syncedEcgData = true;

            Observable<String> pdfObservable = createPdfObservable();

            pdfObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        // Kept from onSubscribe so the subscription can be disposed once the PDF
                        // step completes.
                        private Disposable disposable;

                        // observer 出现错误
                        @Override
                        public void onError(@NonNull Throwable throwable) {

                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                            this.disposable = d;
                        }

                        // 订阅 observer 的下一个结果
                        @Override
                        public void onNext(@NonNull String s) {

                        }

                        // observer 完成并且没有任何错误
                        @Override
                        public void onComplete() {
                            // 广播 ECG 数据已就绪
                            Intent intent = new Intent();
                            // createPdf completes the emitter both when the PDF is shown and when
                            // the helper reports an error, so this broadcast goes out in either
                            // case; only an exception thrown from createPdf itself reaches the
                            // empty onError and skips it.
                            intent.putExtra(DEVICE_TYPE_KEY, deviceType);
                            // Receivers match on this action string, so it has to stay as it is.
                            intent.setAction("deviceEcgData");
                            sendBroadcast(intent);
                            // 释放订阅
                            if (this.disposable != null && !this.disposable.isDisposed()) {
                                this.disposable.dispose();
                                this.disposable = null;
                            }
                        }

                    });

        }
    }



    /**
     * Records that the share dialog is wanted and requests portrait. showPendingShareDialog opens
     * the dialog on the next onResume, and the flag is also saved in instance state in case the
     * rotation recreates the activity.
     */
    private void forcePortrait() {
        showShareDialogPending = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shows the spinner row and hides the result and retry rows; used for STATE_IDLE.
     */
    private void showBpSynchronizing() {
        // 显示正在同步血压视图
        bpResultLayout.setVisibility(View.GONE);
        bpSynchronizingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        startLoadingAnimation();
    }

    /**
     * Clears any running animation first, so repeated calls restart the spin instead of stacking.
     */
    private void startLoadingAnimation() {
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_load_animation);
        loadingImage.clearAnimation();
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * Switches to the retry row only while AppStorage.ecgDiastolic is empty; when a diastolic
     * value is already stored, the current rows are left as they are.
     */
    private void showBpRetryView() {
        // 显示血压同步重试视图
        if (AppStorage.ecgDiastolic.equals("")) {
            bpResultLayout.setVisibility(View.GONE);
            bpSynchronizingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            stopLoadingAnimation();
        }

    }

    /**
     * Guarded because onDestroy and hideBpViews call it without checking loadingImage themselves.
     */
    private void stopLoadingAnimation() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }

    }

    /**
     * Starts the poll and the timeout together. Manual ECG types never poll, and any state other
     * than STATE_IDLE returns early, so a screen restored in MEASURING or DONE keeps its result or
     * retry row instead of waiting again; retryBpSync resets the state to IDLE before calling
     * this.
     */
    private void startBpSyncTimers() {
        if (isManualEcgType()) return;
        Log.d(TAG, "startTimer bpSyncState = " + bpSyncState);
        if (bpSyncState != STATE_IDLE) {
            Log.d(TAG, "startTimer return by bpSyncState = " + bpSyncState);
            return;
        }
        bpSyncTimer = new Timer();
        // 启动1秒1次
        bpSyncTimer.schedule(new TimerTask() {
            // Runs on the timer thread, first with no delay and then every 1000 ms. Each tick
            // lowers bpTimeoutSeconds, and once the synced data list has entries the task cancels
            // itself and hands onBpSynced to the main thread.
            @Override
            public void run() {
                // 更新倒计时变量
                bpTimeoutSeconds--;
                // 判断 同步的数据的长度是否非0
                Handler handler = uiHandler;
                // The handler is read into a local because onDestroy may null the field between
                // the check and the post.
                if (handler != null && AppStorage.ecgBpSyncResult.getDataList().size() > 0) {
                    // cancel() here stops only this TimerTask; onBpSynced then cancels the whole
                    // Timer.
                    cancel();//关闭计时器，停止获取
                    handler.post(this::onBpSynced);
                }
            }

            // Runs on the main thread. It cancels both timers before the guard, so a timeout that
            // has not fired yet never runs; then, once per recording, it broadcasts the blood
            // pressure sync and shows the values stored in AppStorage.
            private void onBpSynced() {
                bpSyncState = STATE_MEASURING; //改变状态
                cancelBpSyncTimer();
                cancelCountdownTimer();
                // A repeat arrival after syncedBpData is set stops here without broadcasting again
                // or redrawing the row.
                if (syncedBpData) {
                    Log.d(TAG, "[Oplus] deviceEcgBpData === success and has synced");
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("sysncbpEcgData");
                sendBroadcast(intent);
                syncedBpData = true;//标记血压已同步
                // Example: with systolic "120" and diastolic "80" in AppStorage, the string comes
                // from R.string.place_holder_bp with those two arguments, in that order.
                bpResult = getString(R.string.place_holder_bp, AppStorage.ecgSystolic, AppStorage.ecgDiastolic);

                showBpResult(bpResult);
            }
        }, 0, 1000); // 传递的参数是延时与周期，单位都是毫秒。
        Log.d(TAG, "血压轮询数据定时器开启");

        // Any earlier countdown is cancelled first, so only one timeout is pending at a time.
        cancelCountdownTimer();
        bpCountdownTimer = new Timer();
        // 血压超时 定时器 只执行一次（倒计时结束，同步失败，显示按钮，按下后重新同步）
        bpCountdownTimer.schedule(new TimerTask() {
            // Single run after bpTimeoutSeconds * 1000 ms, which is 60000 ms with the default 60.
            // The delay is fixed when scheduled, so the later per-tick decrements do not shorten
            // it.
            @Override
            public void run() {
                // 切换到主线程处理超时
                Handler handler = uiHandler;
                if (handler != null) {
                    handler.post(this::onBpTimeout);
                }
            }

            // On the main thread it marks the wait as timed out, stops polling, and lets
            // refreshBpView show the retry row and clear the landscape permission.
            private void onBpTimeout() {
                bpSyncState = STATE_DONE;//状态换为超时态
                cancelBpSyncTimer(); // 停止血压同步定时器
                refreshBpView(); // 刷新血压视图
            }

        }, bpTimeoutSeconds * 1000);// 单位是毫秒。
        Log.d(TAG, "血压倒计时结束同步定时器开启" + " timeout = " + bpTimeoutSeconds);

    }

    /**
     * 0 is also the default when the intent or the saved state has no type.
     */
    private boolean isManualEcgType() {
        return ecgType == 0;
    }
    private void setLandscapeAllowed(boolean allowed) {
        isLandscapeAllowed = allowed;
    }
    private void resetBpTimeout() {
        bpTimeoutSeconds = DEFAULT_BP_TIMEOUT;
    }

    /**
     * Builds the library result fragment for the recording. If the library rejects the arguments,
     * it logs, finishes the activity and returns null, which initEcgResult checks before going on.
     * This activity is added as a listener, though its own onSuccess and onFailure are empty.
     */
    private ResultEkgFragment createResultFragment(@NonNull EvdaBexEcg resultEcg) {
        ResultEkgFragment resultEkgFragment = null;
        try {
            resultEkgFragment = ResultEkgFragment.newInstance(resultEcg, false,
                    ResultFragmentOptions.create());
        } catch (InvalidArgumentException ex) {
            Log.e(TAG, "Error creating Result Fragment!", ex);
            finish();
            return null;
        }

        resultEkgFragment.addListener(this);
        return resultEkgFragment;
    }


    ImageView retryImage, loadingImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag lets the window draw its own status bar background, which the colour set on
        // the next line needs in order to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.state_bar_color));
        init(savedInstanceState);
    }

    /**
     * Order matters: restoreState must run before initEcgResult because it sets inverted and
     * bpSyncState, views must be bound before initEcgResult fills them, and the timers start last
     * so startBpSyncTimers sees the restored state.
     */
    private void init(Bundle savedInstanceState) {
        readIntentExtras();
        setContentView(R.layout.activity_ecg_result);
        restoreIfNotNull(savedInstanceState);
        bindViews();
        initEcgResult();
        bindClickListeners();
        startBpSyncTimers();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            ecgType = getIntent().getIntExtra(ECG_TYPE_KEY,0);
            deviceType = getIntent().getStringExtra(DEVICE_TYPE_KEY);
            // Kept in shared storage so restoreState can fall back on it when the bundle has no
            // device type.
            AppStorage.ecgBpUiType = deviceType;
        }
    }

    private void restoreIfNotNull(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Called from init during onCreate and again by onRestoreInstanceState, each time reading the
     * same bundle. Missing keys fall back to the idle state, the default 60 second wait, an empty
     * result, the manual type and false flags.
     */
    private void restoreState(Bundle savedInstanceState) {
        bpSyncState = savedInstanceState.getInt(KEY_BP_SYNC_STATE, UNUSED_FLAG);
        bpTimeoutSeconds = savedInstanceState.getInt(KEY_BP_SYNC_TIMEOUT, DEFAULT_BP_TIMEOUT);
        bpResult = savedInstanceState.getString(KEY_BP_RESULT, "");
        ecgType = savedInstanceState.getInt(KEY_ECG_TYPE, UNUSED_FLAG);
        deviceType = savedInstanceState.getString(KEY_DEVICE_TYPE, AppStorage.ecgBpUiType);
        syncedEcgData = savedInstanceState.getBoolean(KEY_SYNCED_ECG_DATA, false);
        syncedBpData = savedInstanceState.getBoolean(KEY_SYNCED_BP_DATA, false);
        showShareDialogPending = savedInstanceState.getBoolean(KEY_SHOW_SHARE_DIALOG, false);
        showInfoTipPending = savedInstanceState.getBoolean(KEY_SHOW_INFO_TIP_DIALOG, false);
        inverted = savedInstanceState.getBoolean(KEY_IS_INVERTED, false);
    }

    /**
     * ScrollViewUtil.configure is applied to the root scroll view here, before any scroll call
     * uses it.
     */
    private void bindViews() {
        backLayout = findViewById(R.id.back_ly);

        describeText = findViewById(R.id.ecg_describe_tv);
        yearText = findViewById(R.id.year_tv);

        hourText = findViewById(R.id.time_hour_tv);

        minuteText = findViewById(R.id.time_minute_tv);

        dayText = findViewById(R.id.day_tv);

        watchInfoLayout = findViewById(R.id.ecg_watch_info_ly);
        pulseText = findViewById(R.id.pulse_tv);

        pulseImage = findViewById(R.id.pulse_imgV);

        sbpText = findViewById(R.id.sbp_tv);

        bpSymbolText = findViewById(R.id.bp_symbol_tv);

        dbpText = findViewById(R.id.dbp_tv);
        resultContainer = findViewById(R.id.fl_result_container);
        bpSynchronizingLayout = findViewById(R.id.bp_synchronizing_ly);

        bpResultLayout = findViewById(R.id.bp_result_ly);

        loadingImage = findViewById(R.id.bp_synchronizing_loading_imgV);
        rootScrollView = findViewById(R.id.root_scrollV);
        ScrollViewUtil.configure(rootScrollView);
        retryLayout = findViewById(R.id.retry_bp_synchronizing_ly);

        retryImage = findViewById(R.id.retry_bp_synchronizing_imgV);
        reRecordText = findViewById(R.id.re_record_tv);

        shareLayout = findViewById(R.id.share_ly);
    }

    /**
     * Called after the result is filled in and again when the fragment reports success.
     */
    private void scrollToTop() { rootScrollView.smoothScrollTo(0, 0); }

    /**
     * When the screen is really finishing and is not going to a new measurement, the shared device
     * type and synced blood pressure result are reset, so a later screen starts with an empty data
     * list; a recreation keeps them. Timers, animation, handler and dialogs are released in every
     * case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.isFinishing() && !returningToMeasure) {
            AppStorage.ecgBpUiType = "";
            AppStorage.ecgBpSyncResult = new NativeBleBpSyncSuccessCallDTO();
        }
        cancelBpSyncTimer();
        cancelCountdownTimer();
        stopLoadingAnimation();
        // Nulling the handler makes a timer tick that is already running skip its post.
        uiHandler = null;
        dismissInfoTipDialog();
        dismissShareDialog();
    }

    /**
     * Re-record and share go through RxView with a one-second throttleFirst, so a second tap
     * within that second is dropped and cannot send a second measurement broadcast or reopen the
     * dialog.
     */
    private void bindClickListeners() {
        backLayout.setOnClickListener(this::onBackClick);
        watchInfoLayout.setOnClickListener(this::onInfoClick);
        retryImage.setOnClickListener(this::onRetryClick);
        RxView.clicks(reRecordText).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onMeasureAgainClick);

        RxView.clicks(shareLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onShareClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onInfoClick(View v) {
        showInfoTipDialog();
    }

    private void onRetryClick(View v) {
        retryBpSync();
    }

    /**
     * RxJava consumer signature, hence the Unit parameter and the throws clause.
     */
    private void onMeasureAgainClick(Unit event) throws Throwable {
        returnToMeasure(); // 去测量界面
    }

    private void onShareClick(Unit event) throws Throwable {
        showShareDialog();
    }

    /**
     * Undoes the portrait lock that forcePortrait may have set.
     */
    private void onShareDialogDismiss(DialogInterface dialog) {
        restoreUserOrientation();
    }

    /**
     * Used when saving state, so an open tip dialog is reopened after recreation.
     */
    private boolean isInfoTipShowing() {
        if (infoTipDialog != null) {
            return infoTipDialog.isShowing();
        }
        return false;
    }

    /**
     * Emitter source for createPdfObservable, run on an IO thread. It writes "<uuid>.pdf" into the
     * recording's files directory, picks A4 when AppStorage.paperSize matches the A_4 server type
     * and LETTER otherwise, and builds patient info from AppStorage. The emitter completes when
     * the helper shows the PDF or reports an error; the encryption callback leaves it open.
     */
    private void createPdf(ObservableEmitter<String> emitter) throws Throwable {
        EvdaBexEcg ecg = AppStorage.ecgMeasureData;
        String uuid = AppStorage.ackUuid;
        String fileName = uuid + ".pdf";
        File pdfFile = new File(ecg.getFilesDirectory(), fileName);
        EvdaBexPdfHelper.Size size = AppStorage.paperSize == EcgAliveConfigUtil.PaperSize.A_4.getServerType() ? EvdaBexPdfHelper.Size.A_4 : EvdaBexPdfHelper.Size.LETTER;
        Log.d("时间戳 是", String.valueOf(new Date(ecg.getRecordedAtMs()).getTime()));
        long birthday = AppStorage.birthDayTimeStamp;
        // A zero birthday is passed on as 0; any other value moves forward one day, so t becomes t
        // + 86,400,000.
        if (birthday != 0){
            birthday += oneDayMillis;
        }
        EvdaBexPdfHelper.PatientInfo patientInfo = new EvdaBexPdfHelper.PatientInfo(AppStorage.memberName, "", birthday, AppStorage.memberId + "");
        EvdaBexPdfHelper.PdfListener pdfListener = new EvdaBexPdfHelper.PdfListener() {
            @Override
            public void onShowPdf(@NonNull File location) {
                emitter.onComplete();
            }

            @Override
            public void onEncryptPdf(@NonNull File location, @NonNull String password) {
            }

            @Override
            public void onError() {
                emitter.onComplete();
            }
        };
        EvdaBexKitLite.get().getPdfHelper().createPdfWithEncryptionPrompt(
                this,
                ecg,
                size,
                pdfFile,
                "images/evdabex_logo.png",
                patientInfo,
                "",
                "",
                pdfListener,
                false,
                false);
    }
    /**
     * Current tip dialog, replaced on each showInfoTipDialog and set to null when dismissed.
     */
    EcgInfoTipDialog infoTipDialog;

    /**
     * 解除信息提示弹窗
     */
    private void dismissInfoTipDialog() {
        if (infoTipDialog != null) {
            if (infoTipDialog.isShowing()) {
                infoTipDialog.dismiss();
            }
            infoTipDialog = null;
        }
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        // In landscape the dialog is not shown now; forcePortrait defers it to the next onResume
        // in portrait.
        if (isLandscape()) {
            forcePortrait(); // 先切换为竖屏，恢复后再显示
            return;
        }
        // Built once and reused, so its text, recording and flag are those current at the first
        // open; dismissShareDialog clears it in onDestroy.
        if (shareDialog == null) {
            shareDialog = new EcgShareDialog(this, describeText.getText().toString(), ecg, isInvertedFlagSet());
            shareDialog.setOnDismissListener(this::onShareDialogDismiss);
        }
        shareDialog.show();
    }
    private EcgShareDialog shareDialog;
    private void dismissShareDialog() {
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
    }

    /**
     * 释放 倒计时
     */
    private void cancelCountdownTimer() {
        // Timer.cancel also drops any scheduled task that has not run yet, so a cancelled
        // countdown never posts a timeout.
        if (bpCountdownTimer != null) {
            bpCountdownTimer.cancel();
            bpCountdownTimer = null;
        }
    }

    /**
     * 释放 同步
     */
    private void cancelBpSyncTimer() {
        if (bpSyncTimer != null) {
            bpSyncTimer.cancel();
            bpSyncTimer = null;
        }
    }

    /**
     * Marks the exit as a return to measurement before finishing, so onDestroy keeps AppStorage,
     * and broadcasts the ECG type with it.
     */
    private void returnToMeasure() {
        returningToMeasure = true; // 去测量界面标志
        // 广播 去测量界面
        Intent intent = new Intent();
        intent.setAction("measureByAliveLibDevice");
        intent.putExtra("ecgType", ecgType);
        sendBroadcast(intent);
        // 结束本页面
        finish();
    }

    /**
     * 根据血压同步状态刷新视图
     */
    private void refreshBpView() {
        // Manual types hide the result and spinner rows; the retry row is not touched.
        if (isManualEcgType()) {
            hideBpViews();
            return;
        }
        // A state value outside the three constants matches no case and leaves the rows unchanged.
        switch (bpSyncState) {
            case STATE_IDLE: // 同步中
                setLandscapeAllowed(true);
                showBpSynchronizing();
                break;
            case STATE_DONE: // 同步超时
                setLandscapeAllowed(false);
                showBpRetryView();
                break;
            case STATE_MEASURING: // 同步成功
                setLandscapeAllowed(true);
                showBpResult(bpResult);
                break;
        }
    }

    private void hideBpViews() {
        bpResultLayout.setVisibility(View.GONE);
        bpSynchronizingLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
    }

    /**
     * Retry resets to IDLE and the full 60 seconds, shows the spinner, then starts a fresh poll
     * and countdown; startBpSyncTimers goes ahead because the state is IDLE again.
     */
    private void retryBpSync() {
        // 重置同步状态
        bpSyncState = STATE_IDLE;
        resetBpTimeout();
        refreshBpView();// 重新读取数据
        startBpSyncTimers();
    }


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Restores before super, so the fields are set again before the framework restores view
        // state.
        restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Pending dialogs open here, once the window is back in front, and each flag is cleared
        // first so it fires only once.
        super.onResume();
        showPendingShareDialog();
        showPendingInfoTip();
    }

    private void showPendingShareDialog() {
        if (this.showShareDialogPending) {
            showShareDialogPending = false;
            showShareDialog();
        }
    }

    private void showPendingInfoTip() {
        if (showInfoTipPending) {
            showInfoTipPending = false;
            showInfoTipDialog();
        }
    }

    /**
     * Writes only when the value differs, since setting a requested orientation can cause a
     * configuration change.
     */
    private void restoreUserOrientation() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Any open tip dialog is closed first, so at most one exists; the new one gets describe,
     * tipMessage and the current flag.
     */
    private void showInfoTipDialog() {
        dismissInfoTipDialog();
        infoTipDialog = new EcgInfoTipDialog(
                this,
                describe,
                tipMessage,
                isInvertedFlagSet()
        );
        infoTipDialog.show();
    }

    @NonNull
    private Observable<String> createPdfObservable() {
        // createPdf runs only when subscribed, on the scheduler chosen in onEcgSaved.
        return Observable.create(this::createPdf);
    }

    /**
     * Same keys as the one-argument overload; the tip flag is read from the live dialog rather
     * than a stored field, so a tip that is open now is reopened after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        outState.putInt(KEY_BP_SYNC_STATE, bpSyncState);

        outState.putInt(KEY_BP_SYNC_TIMEOUT, bpTimeoutSeconds);
        outState.putString(KEY_BP_RESULT, bpResult);
        outState.putInt(KEY_ECG_TYPE, ecgType);
        outState.putString(KEY_DEVICE_TYPE, deviceType);
        outState.putBoolean(KEY_SYNCED_ECG_DATA, syncedEcgData);
        outState.putBoolean(KEY_SYNCED_BP_DATA, syncedBpData);
        outState.putBoolean(KEY_SHOW_SHARE_DIALOG, showShareDialogPending);
        outState.putBoolean(KEY_SHOW_INFO_TIP_DIALOG, isInfoTipShowing());
        outState.putBoolean(KEY_IS_INVERTED, inverted); // 保存反转标记
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * bpResult may still be null before data arrives; restoreState then reads it back as its ""
     * default.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_BP_SYNC_STATE, bpSyncState);
        outState.putInt(KEY_BP_SYNC_TIMEOUT, bpTimeoutSeconds);
        outState.putString(KEY_BP_RESULT, bpResult);
        outState.putInt(KEY_ECG_TYPE, ecgType);
        outState.putString(KEY_DEVICE_TYPE, deviceType);
        outState.putBoolean(KEY_SYNCED_ECG_DATA, syncedEcgData);
        outState.putBoolean(KEY_SYNCED_BP_DATA, syncedBpData);
        outState.putBoolean(KEY_SHOW_SHARE_DIALOG, showShareDialogPending);
        outState.putBoolean(KEY_SHOW_INFO_TIP_DIALOG, isInfoTipShowing());
        outState.putBoolean(KEY_IS_INVERTED, inverted); // 保存反转标记
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills the screen from the intent's recording. It applies the restored invert choice,
     * computes invertedFlag, installs the result fragment, hooks its layout and success listener,
     * and starts the save whose LiveData drives onEcgSaved. It then sets the date, determination
     * texts, colours and pulse before drawing the blood pressure row for the current state.
     */
    private void initEcgResult() {
        firstLayoutPending = true;
        ecg = (EvdaBexEcg) getIntent().getSerializableExtra(RESULT_ECG_EXTRA);
        // 恢复反转标志
        ecg.getEcgEvaluation().setInverted(inverted); // 用户标记
        Log.d("CESE ecg data",ecg.toString());
        computeInvertedFlag(ecg);
        ResultEkgFragment resultEkgFragment = createResultFragment(ecg);
        if (resultEkgFragment == null) {
            return;
        }
        // replace swaps out any fragment already in the container, so a recreation does not stack
        // two result fragments.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_result_container, resultEkgFragment)
                .commit();

        observeFragmentLifecycle(resultEkgFragment);

        resultEkgFragment.addListener(new ResultEkgListener() {
            @Override
            public void onSuccess() {
                scrollToTop();
            }

            @Override
            public void onFailure(ResultError resultError) {
            }
        });
        // observe ties the LiveData to this activity, so onEcgSaved runs on the main thread and
        // only while the activity is at least started.
        LiveData<Boolean> booleanLiveData = EcgStorageUtil.getInstance(this).saveEcg(ecg);
        Log.d(TAG, "[Oplus] deviceEcgData 存储数据 saveEcg");
        booleanLiveData.observe(this, success -> {
            onEcgSaved(success);
        });
        String yearMonthDay = DateUtil.dotDayFormat.format(new Date(ecg.getRecordedAtMs()));

        String hour = DateUtil.hourFormat.format(new Date(ecg.getRecordedAtMs()));

        String minute = DateUtil.minuteOnlyFormat.format(new Date(ecg.getRecordedAtMs()));

        // The third part of the date split is shown as the day.
        String day = DateUtil.getDateParts(ecg.getRecordedAtMs())[2];
        yearText.setText(yearMonthDay);
        hourText.setText(hour);
        minuteText.setText(minute);
        dayText.setText(day);
        saveDeterminationCode(ecg.getEcgEvaluation().getDetermination());
        describe =getDetermineDescribe(ecg.getEcgEvaluation().getDetermination());
        tipMessage = getDetermineTip(ecg.getEcgEvaluation().getDetermination());
        setDescribeText(describe);
        updateDescribeColor();
        setPulseIcon();
        setPulseColor();
        // A missing heart rate shows "--"; otherwise the average rate's string passes through
        // EcgPdfUtils.stripExtension before display.
        if (EcgPdfUtils.isHeartRateMissing(ecg)) {
            pulseText.setText("--");
        } else {
            Object pulse = ecg.getEcgEvaluation().getAverageHeartRate();
            pulseText.setText(EcgPdfUtils.stripExtension(String.valueOf(pulse)));
        }
        scrollToTop();
        refreshBpView();
    }

    /**
     * On the fragment's first resume it adds one-shot pre-draw listeners to the trace view and the
     * bottom scroll view. Each removes itself and stores its height, and whichever finishes second
     * sets resultContainer to the sum. Example: a trace 600 px high with description 200, learn
     * more 80 and disclaimer 120 gives a 1000 px container. Each onPreDraw returns false,
     * cancelling that draw pass so the next pass uses the new height.
     */
    private void observeFragmentLifecycle(ResultEkgFragment resultEkgFragment) {
        // 监听 Fragment 生命周期，首次显示时按内容高度调整容器高度
        resultEkgFragment.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            // Heights shared by the two listeners; 0 means not measured yet, so the container is
            // resized only once both are known.
            int resultHeight = 0;
            int bottomHeight = 0;

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                if (!firstLayoutPending) {
                    return;
                }

                FrameLayout fragView = (FrameLayout) resultEkgFragment.getView().findViewById(R.id.frag_ecg_result_ecg_view);
                ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        fragView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Attaches the invert watcher after the fragment view exists, once for
                        // each set of listeners added here.
                        hookInvertListener(fragView);
                        resultHeight = fragView.getMeasuredHeight();
                        if (resultHeight != 0 && bottomHeight != 0) {
                            ViewGroup.LayoutParams layoutParams = resultContainer.getLayoutParams();
                            layoutParams.height = resultHeight + bottomHeight;
                            resultContainer.setLayoutParams(layoutParams);
                        }
                        return false;
                    }
                };
                fragView.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);

                ScrollView bottomView = (ScrollView) resultEkgFragment.getView().findViewById(R.id.bottom_view);
                ViewTreeObserver.OnPreDrawListener bottomPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        bottomView.getViewTreeObserver().removeOnPreDrawListener(this);
                        int descriptionHeight = bottomView.findViewById(R.id.frag_ecg_result_description).getMeasuredHeight();
                        int learnMoreHeight = bottomView.findViewById(R.id.frag_ecg_result_learn_more).getMeasuredHeight();
                        int disclaimerHeight = bottomView.findViewById(R.id.frag_ecg_result_disclaimer).getMeasuredHeight();
                        bottomHeight = descriptionHeight + learnMoreHeight + disclaimerHeight;
                        if (resultHeight != 0 && bottomHeight != 0) {
                            ViewGroup.LayoutParams layoutParams = resultContainer.getLayoutParams();
                            layoutParams.height = resultHeight + bottomHeight;
                            resultContainer.setLayoutParams(layoutParams);
                        }
                        return false;
                    }
                };
                bottomView.getViewTreeObserver().addOnPreDrawListener(bottomPreDrawListener);

                // Cleared so later resumes of the same fragment do not add the listeners again.
                firstLayoutPending = false;
            }

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                ScrollView bottomView = (ScrollView) resultEkgFragment.getView().findViewById(R.id.bottom_view);
                TextView descriptionText = bottomView.findViewById(R.id.frag_ecg_result_description);
                // Runs on every fragment start, so the three sizes, 16, 14 and 12 dp, are set
                // again each time.
                descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                TextView learnMoreText = bottomView.findViewById(R.id.frag_ecg_result_learn_more);
                learnMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                TextView disclaimerText = bottomView.findViewById(R.id.frag_ecg_result_disclaimer);
                disclaimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        });
    }
    private void setDescribeText(String describeText1) {
        describeText.setText(describeText1);
    }
    /**
     * Both look up the determination through EcgHeartRateResultUtil.fromEvdaBex; the describe text
     * goes to the header and the tip dialog, and the tip goes only to the dialog.
     */
    private String getDetermineDescribe(EvdaBexDetermination value) {
        EcgHeartRateResultUtil.EcgEvdaBexDetermination resultUtil = EcgHeartRateResultUtil.fromEvdaBex(value);
        return resultUtil.getDescribe();
    }
    private String getDetermineTip(EvdaBexDetermination value) {
        EcgHeartRateResultUtil.EcgEvdaBexDetermination resultUtil = EcgHeartRateResultUtil.fromEvdaBex(value);
        return resultUtil.getTipMessage();
    }

    /**
     * Icon and colour are set to the normal style whatever the determination.
     */
    private void setPulseIcon() {
        int resId = R.drawable.ic_ecg_normal_heart_icon;
        pulseImage.setImageResource(resId);
    }

    private void setPulseColor() {
        pulseText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
    }

    /**
     * The numbers shown come from AppStorage.ecgSystolic and ecgDiastolic; the parameter is not
     * read here.
     */
    private void showBpResult(String bpResult) {
        bpResultLayout.setVisibility(View.VISIBLE);
        bpSynchronizingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
        updateBpColors();
        sbpText.setText(AppStorage.ecgSystolic);
        bpSymbolText.setText("/");
        dbpText.setText(AppStorage.ecgDiastolic);
    }

    private void updateBpColors() {
        // parseInt throws on non-numeric text, so this relies on AppStorage holding numeric
        // systolic and diastolic strings.
        int sbp = Integer.parseInt(AppStorage.ecgSystolic);
        int dbp = Integer.parseInt(AppStorage.ecgDiastolic);
        BpStandType sbpValue = BpStandUtil.getSbpStandType(sbp, AppStorage.systolicGoal);
        BpStandType dbpValue = BpStandUtil.getDbpStandType(dbp, AppStorage.diastolicGoal);
        boolean highDifference = BpStandUtil.isBpWarning(sbp, dbp, AppStorage.systolicGoal, AppStorage.diastolicGoal);
        // Each number is coloured against its own goal: normal colour for NORMAL and warning
        // colour for any other type; the slash turns to the warning colour when
        // BpStandUtil.isBpWarning flags the pair.
        if (sbpValue == BpStandType.NORMAL) {
            sbpText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
        } else {
            sbpText.setTextColor(ContextCompat.getColor(this, R.color.ecg_warning_color));
        }
        if (highDifference) {
            bpSymbolText.setTextColor(ContextCompat.getColor(this, R.color.ecg_warning_color));
        } else {
            bpSymbolText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
        }

        if (dbpValue == BpStandType.NORMAL) {
            dbpText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
        } else {
            dbpText.setTextColor(ContextCompat.getColor(this, R.color.ecg_warning_color));
        }

    }

    /**
     * Warning colour unless invertedFlag is set.
     */
    private void updateDescribeColor() {
        int textColor = R.color.ecg_warning_color;
        if (isInvertedFlagSet()) {
            textColor = R.color.ecg_normal_color;
        }
        describeText.setTextColor(ContextCompat.getColor(this, textColor));
    }

    private boolean isInvertedFlagSet() {
        return invertedFlag;
    }

    private void computeInvertedFlag(EvdaBexEcg ecg) {
        invertedFlag = EcgPdfUtils.isDeterminationValid(ecg);
    }



    /**
     * Stores the determination's code in AppStorage.determinationCode.
     */
    private void saveDeterminationCode(EvdaBexDetermination value) {
        String code = EcgHeartRateResultUtil.fromEvdaBex(value).getCode();
        AppStorage.determinationCode = code;
    }

    /**
     * User's invert choice, written by the watcher below, saved under KEY_IS_INVERTED and applied
     * to the recording on recreation.
     */
    private boolean inverted = false;
    /**
     * Watches the fragment's invert label; each time its text changes, the choice is recorded as
     * the opposite of the recording's current evaluation flag.
     */
    final void hookInvertListener(FrameLayout fragView) {
        TextView invertText = fragView.findViewById(R.id.frag_ecg_results_invert);

        invertText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This local shadows the invertedFlag field, which keeps the determination check
                // unchanged.
                boolean invertedFlag = ecg.getEcgEvaluation().isInverted();
                inverted = !invertedFlag;
            }
        });
    }

    /**
     * Fragment callbacks on this activity do nothing; scrolling on success is handled by the extra
     * listener added in initEcgResult.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(ResultError resultError) {

    }


}
