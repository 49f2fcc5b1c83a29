/*
 * Builds the result screen from AppStorage.ecgMeasureData. onCreate sets up the window and
 * restores three saved flags. It then binds views, fills them and wires throttled click streams.
 * The EvdaBex result fragment is placed in resultContainer. That container's height is set later
 * by FragmentLifecycleObserver and its two pre-draw listeners, which read and write the
 * package-private fields here. Dialog and inversion state goes through the saved-instance bundle:
 * flags saved before recreation are read back in onCreate and acted on in onResume. The share
 * dialog is only opened in portrait; dismissing it hands orientation back to the user.
 */
package cn.com.elvodor.omronplus.view.ecg;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.com.elvodor.omronplus.R;
import cn.com.elvodor.omronplus.enums.business.BpStandType;
import cn.com.elvodor.omronplus.utils.ecg.EcgHeartRateResultUtil;
import cn.com.elvodor.omronplus.widget.dialog.ecg.EcgShareDialog;

import com.evdabex.api.EvdaBexDetermination;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.ecg.record.InvalidArgumentException;
import com.evdabex.ecg.record.ResultEkgFragment;
import com.evdabex.ecg.record.ResultEkgListener;
import com.evdabex.ecg.record.ResultError;
import com.torvolio.ecg.pdf.buildconfig.AppStorage;
import com.torvolio.ecg.pdf.buildconfig.BpStandUtil;
import com.torvolio.ecg.pdf.buildconfig.DateUtil;
import com.torvolio.ecg.pdf.buildconfig.EcgInfoTipDialog;
import com.torvolio.ecg.pdf.buildconfig.EcgPdfUtils;
import com.torvolio.ecg.pdf.buildconfig.ResultFragmentOptions;
import com.torvolio.ecg.pdf.buildconfig.ScrollViewUtil;

import com.jakewharton.rxbinding4.view.RxView;

import kotlin.Unit;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Shows the latest ECG result held in AppStorage: recording time, heart rate, blood pressure and
 * device. It hosts the EvdaBex result fragment and also registers itself as a listener on that
 * fragment.
 */
public class LastResultActivity extends AppCompatActivity implements ResultEkgListener {

    private EvdaBexEcg ecg;
    /**
     * Set once in initView from EcgPdfUtils.isDeterminationValid; it drives the description colour
     * and both dialogs.
     */
    private boolean isNormal;
    /**
     * Package-private because the pre-draw listeners resize it through FragmentLifecycleObserver.
     */
    FrameLayout resultContainer;
    LinearLayout backLayout;
    private TextView describeText;
    TextView yearText;
    private TextView hourText;
    private TextView minuteText;
    TextView dayText;
    private LinearLayout watchInfoLayout;
    private TextView bpUnitText;
    TextView pulseText;
    private ImageView pulseImage;
    TextView sbpText;
    TextView bpSymbolText;
    TextView dbpText;
    TextView detailPdfText;
    private ImageView deviceIcon;
    private TextView deviceNameText;
    /**
     * Read and cleared by FragmentLifecycleObserver.onResume; initView sets it true again for each
     * newly created fragment.
     */
    boolean needsLayoutSetup = true;
    private ScrollView rootScroll;
    private LinearLayout shareLayout;
    private String determinationDescribe;
    private String determinationTip;
    private EcgInfoTipDialog infoDialog;
    private EcgShareDialog shareDialog;
    private final String showShareDialogKey = "s_instance_is_show_share_dialog";
    private final String showInfoTipDialogKey = "s_instance_is_show_ecg_info_tip_dialog";
    private final String invertedKey = "s_instance_is_inverted";
    /**
     * True only between a share request made in landscape and the next onResume that shows the
     * dialog; it is saved across recreation.
     */
    private boolean showShareDialog = false;
    private boolean showInfoTipDialog = false;
    /**
     * Applied to the ECG in initView before the fragment is built, and flipped by the invert
     * watcher so a recreated screen keeps the user's choice.
     */
    private boolean inverted = false;

    // ── State Restore ────────────────────────────────────────────────────────

    private void restoreState(Bundle savedInstanceState) {
        // A missing key reads as false, so a bundle from an earlier state without these keys
        // restores nothing.
        showShareDialog = savedInstanceState.getBoolean(showShareDialogKey, false);
        showInfoTipDialog = savedInstanceState.getBoolean(showInfoTipDialogKey, false);
        inverted = savedInstanceState.getBoolean(invertedKey, false);
    }

    // ── Click Listeners ──────────────────────────────────────────────────────

    private void bindClickListeners() {
        backLayout.setOnClickListener(this::onBackClicked);
        // throttleFirst passes the first click and drops any further ones for one second, so a
        // quick double tap opens one PDF screen or dialog.
        RxView.clicks(detailPdfText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onPdfClicked);
        RxView.clicks(watchInfoLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onInfoClicked);
        RxView.clicks(shareLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onShareClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onPdfClicked(Unit clickEvent) throws Throwable {
        openPdf();
    }

    private void onInfoClicked(Unit clickEvent) throws Throwable {
        showInfoDialog();
    }

    private void onShareClicked(Unit clickEvent) throws Throwable {
        showShareDialog();
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_last_result);
        restoreIfNeeded(savedInstanceState);
        bindViews();
        initView();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and their references dropped so none stays attached to this
        // destroyed activity.
        dismissInfoDialog();
        dismissShareDialog();
        // Cleared only on a real finish; when a rotation recreates the activity, the new instance
        // still reads ecgBpUiType in isAliveDevice.
        if (isFinishing()) {
            AppStorage.ecgBpUiType = "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending flags restored from the bundle are turned into dialogs here, once the recreated
        // activity is in the foreground.
        showPendingShare();
        showPendingInfoTip();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(showShareDialogKey, showShareDialog);
        // The info tip is saved by whether it is showing right now, since its flag is cleared as
        // soon as the dialog is shown.
        outState.putBoolean(showInfoTipDialogKey, isInfoDialogShowing());
        outState.putBoolean(invertedKey, inverted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(ResultError e) {

    }

    /**
     * The persistable-bundle variant writes the same three keys, so either save path restores
     * identically.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistableState) {
        outState.putBoolean(showShareDialogKey, showShareDialog);
        outState.putBoolean(showInfoTipDialogKey, isInfoDialogShowing());
        outState.putBoolean(invertedKey, inverted);
        super.onSaveInstanceState(outState, outPersistableState);
    }

    // ── Window ───────────────────────────────────────────────────────────────

    private void setupWindow() {
        // getWindow() is checked so setup is skipped when the activity has no window.
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.state_bar_color));
        }
    }

    // ── Dialogs ──────────────────────────────────────────────────────────────

    private boolean isInfoDialogShowing() {
        return infoDialog != null && infoDialog.isShowing();
    }

    private void dismissInfoDialog() {
        if (infoDialog != null) {
            if (infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
            // Nulled so the next showInfoDialog builds a fresh dialog instead of reusing a
            // dismissed one.
            infoDialog = null;
        }
    }

    private void dismissShareDialog() {
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
    }

    private void showPendingInfoTip() {
        if (showInfoTipDialog) {
            // The flag is cleared before showing, so a later resume does not open the dialog a
            // second time.
            showInfoTipDialog = false;
            showInfoDialog();
        }
    }

    private void showPendingShare() {
        if (showShareDialog) {
            showShareDialog = false;
            showShareDialog();
        }
    }

    private void showInfoDialog() {
        // Any existing tip dialog is closed first, keeping at most one on screen.
        dismissInfoDialog();
        infoDialog = new EcgInfoTipDialog(this, determinationDescribe, determinationTip, isNormal());
        infoDialog.show();
    }

    private void showShareDialog() {
        // In landscape the dialog is not shown: setPortrait records the request and rotates. If
        // the rotation recreates the activity, the flag is saved, restored and acted on in the
        // next onResume, which then finds portrait and shows the dialog.
        if (isLandscape()) {
            setPortrait();
            return;
        }
        // Built once and reused; its text and data are captured at creation.
        if (shareDialog == null) {
            shareDialog = new EcgShareDialog(this,
                    describeText.getText().toString(),
                    AppStorage.ecgMeasureData,
                    isNormal());
            // Dismissal hands orientation back to the user setting that the share request forced
            // to portrait.
            shareDialog.setOnDismissListener(this::onShareDismissed);
        }
        shareDialog.show();
    }

    private void onShareDismissed(DialogInterface dialog) {
        setLandscape();
    }

    // ── Orientation ──────────────────────────────────────────────────────────

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setPortrait() {
        showShareDialog = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setLandscape() {
        // Only requested when different, avoiding a redundant orientation request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    // ── PDF ──────────────────────────────────────────────────────────────────

    private void openPdf() {
        // PdfView builds its report from the same AppStorage data this screen shows.
        startActivity(new Intent(LastResultActivity.this, PdfView.class));
    }

    // ── View Init ────────────────────────────────────────────────────────────

    private void bindViews() {
        resultContainer = findViewById(R.id.fl_result_container);
        backLayout = findViewById(R.id.back_ly);
        describeText = findViewById(R.id.ecg_describe_tv);
        yearText = findViewById(R.id.year_tv);
        hourText = findViewById(R.id.time_hour_tv);
        minuteText = findViewById(R.id.time_minute_tv);
        dayText = findViewById(R.id.day_tv);
        watchInfoLayout = findViewById(R.id.ecg_watch_info_ly);
        bpUnitText = findViewById(R.id.bp_unit_tv);
        pulseText = findViewById(R.id.pulse_tv);
        pulseImage = findViewById(R.id.pulse_imgV);
        sbpText = findViewById(R.id.sbp_tv);
        bpSymbolText = findViewById(R.id.bp_symbol_tv);
        dbpText = findViewById(R.id.dbp_tv);
        detailPdfText = findViewById(R.id.recording_detail_pdf);
        deviceIcon = findViewById(R.id.device_icon_imgV);
        deviceNameText = findViewById(R.id.device_name_tv);
        rootScroll = findViewById(R.id.root_scrollV);
        shareLayout = findViewById(R.id.share_ly);
        ScrollViewUtil.configure(rootScroll);
    }

    private void initView() {
        // Set again for each creation so the new fragment's observer measures and sizes the
        // container once.
        needsLayoutSetup = true;
        ecg = EcgPdfUtils.deepCopy(AppStorage.ecgMeasureData);
        // The restored inversion must be set before createResultFragment so the fragment is built
        // with it.
        ecg.getEcgEvaluation().setInverted(inverted);
        computeNormal(ecg);

        ResultEkgFragment resultEkgFragment = createResultFragment(ecg);
        // Null only when fragment creation failed; createResultFragment has already called finish,
        // so no more views are filled.
        if (resultEkgFragment == null) {
            return;
        }
        // replace swaps out any fragment already in the container, such as one restored by the
        // fragment manager after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_result_container, resultEkgFragment)
                .commit();
        // commit runs asynchronously, so the observer added right after it is in place before the
        // fragment reaches onStart and onResume.
        observeFragmentLifecycle(resultEkgFragment);

        resultEkgFragment.addListener(new ResultEkgListener() {
            // Each successful result load scrolls the whole page back to the top.
            @Override
            public void onSuccess() {
                scrollToTop();
            }

            @Override
            public void onFailure(ResultError resultError) {
                // No op
            }
        });

        // All four date fields come from the same recording time in milliseconds; the day text is
        // element 2 of DateUtil.getDateParts.
        String year = DateUtil.dotDayFormat.format(new Date(ecg.getRecordedAtMs()));
        String hour = DateUtil.hourFormat.format(new Date(ecg.getRecordedAtMs()));
        String minute = DateUtil.minuteOnlyFormat.format(new Date(ecg.getRecordedAtMs()));
        String day = DateUtil.getDateParts(ecg.getRecordedAtMs())[2];

        yearText.setText(year);
        hourText.setText(hour);
        minuteText.setText(minute);
        dayText.setText(day);

        // Both strings are kept in fields because showInfoDialog passes them to the tip dialog
        // later.
        determinationDescribe = describeOf(ecg.getEcgEvaluation().getDetermination());
        determinationTip = tipOf(ecg.getEcgEvaluation().getDetermination());
        setDescribe(determinationDescribe);

        updateDeviceIcon();
        updateDescribeColor();
        setPulseIcon();
        setPulseColor();

        // A missing heart rate shows "--" instead of a number.
        if (EcgPdfUtils.isHeartRateMissing(ecg)) {
            pulseText.setText("--");
        } else {
            String pulse = EcgPdfUtils.stripExtension(String.valueOf(ecg.getEcgEvaluation().getAverageHeartRate()));
            pulseText.setText(pulse);
        }

        // With a null or empty systolic value, the systolic text and unit are hidden and
        // updateBpColors is not called.
        if (AppStorage.ecgSystolic == null || AppStorage.ecgSystolic.length() <= 0) {
            sbpText.setVisibility(View.GONE);
            bpUnitText.setVisibility(View.GONE);
        } else {
            sbpText.setText(AppStorage.ecgSystolic);
            bpSymbolText.setText("/");
            dbpText.setText(AppStorage.ecgDiastolic);
            updateBpColors();
        }
    }

    // ── Fragment Helpers ─────────────────────────────────────────────────────

    private ResultEkgFragment createResultFragment(@NonNull EvdaBexEcg ecg) {
        ResultEkgFragment fragment = null;
        try {
            // On InvalidArgumentException the error is logged, the activity finishes and null is
            // returned to initView.
            fragment = ResultEkgFragment.newInstance(ecg, false, ResultFragmentOptions.create());
        } catch (InvalidArgumentException e) {
            Log.e("Sqflite", "Error creating Result Fragment!", e);
            finish();
            return null;
        }
        // The activity itself is registered as a listener as well as the anonymous one added in
        // initView.
        fragment.addListener(this);
        return fragment;
    }

    private void setDescribe(String describe) {
        describeText.setText(describe);
    }

    private String describeOf(EvdaBexDetermination evdaBexDetermination) {
        return EcgHeartRateResultUtil.fromEvdaBex(evdaBexDetermination).getDescribe();
    }

    private String tipOf(EvdaBexDetermination evdaBexDetermination) {
        return EcgHeartRateResultUtil.fromEvdaBex(evdaBexDetermination).getTipMessage();
    }

    /**
     * Called by EcgViewPreDrawListener with the ECG layout, once that layout exists.
     */
    final void addInvertListener(FrameLayout frameLayout) {
        TextView textView = frameLayout.findViewById(R.id.frag_ecg_results_invert);
        textView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Each text change in the invert label stores the opposite of the inversion value
                // held on the ECG. For example, an ECG set up with false leads to true being
                // saved, and a recreated screen then builds the trace inverted.
                boolean inverted = ecg.getEcgEvaluation().isInverted();
                LastResultActivity.this.inverted = !inverted;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void observeFragmentLifecycle(Fragment fragment) {
        // The observer keeps this activity and the fragment, and runs the layout setup on the
        // fragment's start and resume.
        fragment.getLifecycle().addObserver(new FragmentLifecycleObserver(this, fragment));
    }

    // ── UI Helpers ───────────────────────────────────────────────────────────

    private void setPulseIcon() {
        pulseImage.setImageResource(R.drawable.ic_ecg_normal_heart_icon);
    }

    private void setPulseColor() {
        pulseText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
    }

    private void updateDeviceIcon() {
        if (isAliveDevice()) {
            deviceIcon.setImageResource(R.drawable.ic_ecg_device_alive);
            deviceNameText.setText(R.string.ecg_alive_device_name);
        } else {
            deviceIcon.setImageResource(R.drawable.ic_ecg_device_sakruone);
            deviceNameText.setText(R.string.ecg_sakruone_device_name);
        }
    }

    private void updateDescribeColor() {
        if (isNormal()) {
            describeText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
        } else {
            describeText.setTextColor(ContextCompat.getColor(this, R.color.ecg_warning_color));
        }
    }

    private void updateBpColors() {
        int sbpInt = Integer.parseInt(AppStorage.ecgSystolic);
        int dbpInt = Integer.parseInt(AppStorage.ecgDiastolic);

        // Each value is judged against its own goal: systolic against systolicGoal, diastolic
        // against diastolicGoal. Only NORMAL gives the normal colour.
        BpStandType sbpResult = BpStandUtil.getSbpStandType(sbpInt, AppStorage.systolicGoal);
        if (sbpResult == BpStandType.NORMAL) {
            sbpText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
        } else {
            sbpText.setTextColor(ContextCompat.getColor(this, R.color.ecg_warning_color));
        }

        // The slash between the two values takes the warning colour when isBpWarning is true for
        // the pair and the goals.
        boolean isSbpGtDbp = BpStandUtil.isBpWarning(
                sbpInt, dbpInt, AppStorage.systolicGoal, AppStorage.diastolicGoal);
        if (isSbpGtDbp) {
            bpSymbolText.setTextColor(ContextCompat.getColor(this, R.color.ecg_warning_color));
        } else {
            bpSymbolText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
        }

        BpStandType dbpResult = BpStandUtil.getDbpStandType(dbpInt, AppStorage.diastolicGoal);
        if (dbpResult == BpStandType.NORMAL) {
            dbpText.setTextColor(ContextCompat.getColor(this, R.color.ecg_normal_color));
        } else {
            dbpText.setTextColor(ContextCompat.getColor(this, R.color.ecg_warning_color));
        }
    }

    // ── Data ─────────────────────────────────────────────────────────────────

    private boolean isAliveDevice() {
        // Reads ecgBpUiType, which onDestroy sets to an empty string when the activity finishes;
        // any value other than "Alive" selects the other device icon and name.
        return AppStorage.ecgBpUiType.equals("Alive");
    }

    private void computeNormal(EvdaBexEcg evdaBexEcg) {
        // The "normal" state is exactly whether EcgPdfUtils.isDeterminationValid holds for the
        // ECG.
        this.isNormal = EcgPdfUtils.isDeterminationValid(evdaBexEcg);
    }

    private boolean isNormal() {
        return this.isNormal;
    }

    private void scrollToTop() {
        rootScroll.smoothScrollTo(0, 0);
    }

    private void restoreIfNeeded(Bundle savedInstanceState) {
        // A fresh launch has no bundle, so every flag keeps its false default.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }
}
