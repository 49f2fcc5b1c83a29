/*
 * Lets the user pick four ECG options (mains filter frequency, filter mode, page size and
 * recording length) and saves each one as an integer code in SdkOptionStore under "ecg_lvbo",
 * "ecg_lvbo_type", "ecg_page" and "ecg_time". onCreate routes taps on the five rows to onClick and
 * fills each row's label from the stored codes. Tapping an option row opens a newly inflated
 * dialog with the radio button for the current code already checked. Choosing an option writes its
 * code, updates the row label and dismisses the dialog, while cancel only dismisses it. The back
 * key and the back row both leave by starting EcgSyncActivity with the incoming extras and
 * finishing this screen.
 */
package cn.com.elvodor.omronplus.view.ecg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.elvodor.omronplus.R;

import com.torvolio.ecg.pdf.buildconfig.SdkOptionStore;

/**
 * 心電図設定画面
 */

public class EcgSettingActivity extends Activity implements View.OnClickListener {
    /**
     * Each row is registered with this activity's onClick, and a switch on the view id decides
     * which dialog opens.
     */
    LinearLayout lvboLayout, timeLayout, backLayout, lvboTypeLayout, pageLayout;
    /**
     * Both refreshSettingLabels and the apply methods write these labels, so the two must map each
     * code to the same text.
     */
    TextView lvboTypeText, lvboText, timeText, pageText;
    /**
     * Set to the activity itself in onCreate before any listener is bound, because the apply
     * methods and the back intents read it.
     */
    private Context context;
    /**
     * Comes from the incoming intent and is null when the extra is absent. It is passed back
     * unchanged to EcgSyncActivity.
     */
    private String deviceType;
    /**
     * These are only the literals 3 to 6. Their meaning as a setting depends on which store key
     * they are written under.
     */
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private static final int SIX = 6;

    /**
     * Code 3 is also the default that showLvboDialog and refreshSettingLabels use when nothing is
     * stored, so with no saved value this option shows as selected.
     */
    private void applyHz60(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_lvbo", THREE);
        lvboText.setText(R.string.hz60);
        mCameraDialog.dismiss();
    }

    /**
     * Code 1 under "ecg_lvbo". The dialog's first radio button and refreshSettingLabels both map 1
     * to the auto50hz label.
     */
    private void applyAuto50Hz(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_lvbo", 1);
        lvboText.setText(R.string.auto50hz);
        mCameraDialog.dismiss();
    }

    private void applyHz50(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_lvbo", 2);
        lvboText.setText(R.string.hz50);
        mCameraDialog.dismiss();
    }

    /**
     * Code 1 is the default this activity reads for "ecg_lvbo_type", so this option is preselected
     * when nothing is stored.
     */
    private void applyEnhancedFilter(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_lvbo_type", 1);
        lvboTypeText.setText("增強");
        mCameraDialog.dismiss();
    }

    private void applyOriginalFilter(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_lvbo_type", 2);
        lvboTypeText.setText("原始");
        mCameraDialog.dismiss();
    }

    /**
     * The page default in this activity is 2, so A4 is checked only after this method has stored
     * 1.
     */
    private void applyA4Page(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_page", 1);
        pageText.setText(R.string.A4);
        mCameraDialog.dismiss();
    }

    private void applyLetterPage(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_page", 2);
        pageText.setText("信纸");
        mCameraDialog.dismiss();
    }

    /**
     * Time codes run one above the minute count. 1 is 30 seconds and 2 to 6 are 1 to 5 minutes, so
     * applyTime3Minutes stores FOUR and refreshSettingLabels maps 4 back to the same label.
     */
    private void applyTime30Seconds(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_time", 1);
        timeText.setText(R.string.second30);
        mCameraDialog.dismiss();
    }

    private void applyTime1Minute(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_time", 2);
        timeText.setText("1分钟");
        mCameraDialog.dismiss();
    }

    private void applyTime2Minutes(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_time", THREE);
        timeText.setText("2分钟");
        mCameraDialog.dismiss();
    }

    private void applyTime3Minutes(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_time", FOUR);
        timeText.setText("3分钟");
        mCameraDialog.dismiss();
    }

    private void applyTime4Minutes(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_time", FIVE);
        timeText.setText("4分钟");
        mCameraDialog.dismiss();
    }

    private void applyTime5Minutes(Dialog mCameraDialog, View view) {
        SdkOptionStore.put(context, "ecg_time", SIX);
        timeText.setText("5分钟");
        mCameraDialog.dismiss();
    }

    /**
     * The flag is added before the colour is set, because a window's status bar colour only shows
     * when the window draws its system bar backgrounds.
     */
    private void configureStatusBar() {
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.state_bar_color));
        }
    }

    /**
     * Stored code with default 3. A new dialog is built on every call, and a code outside 1 to 3
     * leaves every radio button unchecked.
     */
    private void showLvboDialog() {
        int lvbo = (int) SdkOptionStore.get(this, "ecg_lvbo", THREE);
        LayoutInflater cameraInflate = LayoutInflater.from(this);
        // With a null parent, the layout's root layout_* attributes are not applied. The view is
        // attached to the dialog by setContentView below.
        @SuppressLint("InflateParams") View cameraView = cameraInflate.inflate(R.layout.dialog_ecg_lvbo_choose, null);
        Dialog mCameraDialog = new Dialog(this, R.style.pickPhotoDialog);
        mCameraDialog.setContentView(cameraView);
        // setChecked does not fire the click listeners bound afterwards, so pre-checking writes
        // nothing to the store.
        if (lvbo == 1) {
            RadioButton lvboOne = cameraView.findViewById(R.id.rb_ecg_lvbo_one);
            lvboOne.setChecked(true);
        } else if (lvbo == 2) {
            RadioButton lvboTwo = cameraView.findViewById(R.id.rb_ecg_lvbo_two);
            lvboTwo.setChecked(true);
        } else if (lvbo == THREE) {
            RadioButton lvboThree = cameraView.findViewById(R.id.rb_ecg_lvbo_three);
            lvboThree.setChecked(true);
        }
        // Tapping any option, even the one already checked, writes its code and closes the dialog.
        bindLvboOptions(cameraView, mCameraDialog);
        // Cancel closes the dialog without writing, so the stored code and the label stay as they
        // were.
        cameraView.findViewById(R.id.btn_ecg_lvbo_cancel).setOnClickListener(v -> dismissLvboDialog(mCameraDialog, v));

        mCameraDialog.show();
    }

    /**
     * Button one maps to code 1, two to code 2 and three to code 3, the same mapping
     * showLvboDialog uses to pre-check.
     */
    private void bindLvboOptions(View cameraView, Dialog mCameraDialog) {
        cameraView.findViewById(R.id.rb_ecg_lvbo_one).setOnClickListener(v -> applyAuto50Hz(mCameraDialog, v));

        cameraView.findViewById(R.id.rb_ecg_lvbo_two).setOnClickListener(v -> applyHz50(mCameraDialog, v));

        cameraView.findViewById(R.id.rb_ecg_lvbo_three).setOnClickListener(v -> applyHz60(mCameraDialog, v));
    }

    /**
     * Filter mode has two codes with default 1. Any other stored value leaves both buttons
     * unchecked.
     */
    private void showLvboTypeDialog() {
        int lvboType = (int) SdkOptionStore.get(this, "ecg_lvbo_type", 1);
        LayoutInflater cameraInflate = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View cameraView = cameraInflate.inflate(R.layout.dialog_ecg_lvbo_type_choose, null);
        Dialog mCameraDialog = new Dialog(this, R.style.pickPhotoDialog);
        mCameraDialog.setContentView(cameraView);

        if (lvboType == 1) {
            RadioButton lvboOne = cameraView.findViewById(R.id.rb_ecg_lvbo_type_one);
            lvboOne.setChecked(true);
        } else if (lvboType == 2) {
            RadioButton lvboTwo = cameraView.findViewById(R.id.rb_ecg_lvbo_type_two);
            lvboTwo.setChecked(true);
        }

        cameraView.findViewById(R.id.rb_ecg_lvbo_type_one).setOnClickListener(v -> applyEnhancedFilter(mCameraDialog, v));

        cameraView.findViewById(R.id.rb_ecg_lvbo_type_two).setOnClickListener(v -> applyOriginalFilter(mCameraDialog, v));

        cameraView.findViewById(R.id.btn_ecg_lvbo_type_cancel).setOnClickListener(v -> dismissLvboTypeDialog(mCameraDialog, v));
        mCameraDialog.show();
    }

    private void showPageDialog() {
        // Default 2 here matches refreshSettingLabels, so a screen with nothing stored shows the
        // second page option in both places.
        int page = (int) SdkOptionStore.get(this, "ecg_page", 2);
        LayoutInflater cameraInflate = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View cameraView = cameraInflate.inflate(R.layout.dialog_ecg_page_choose, null);
        Dialog mCameraDialog = new Dialog(this, R.style.pickPhotoDialog);
        mCameraDialog.setContentView(cameraView);

        if (page == 1) {
            RadioButton pageOne = cameraView.findViewById(R.id.rb_ecg_page_one);
            pageOne.setChecked(true);
        } else if (page == 2) {
            RadioButton pageTwo = cameraView.findViewById(R.id.rb_ecg_page_two);
            pageTwo.setChecked(true);
        }

        cameraView.findViewById(R.id.rb_ecg_page_one).setOnClickListener(v -> applyA4Page(mCameraDialog, v));

        cameraView.findViewById(R.id.rb_ecg_page_two).setOnClickListener(v -> applyLetterPage(mCameraDialog, v));

        cameraView.findViewById(R.id.btn_ecg_page_cancel).setOnClickListener(v -> dismissPageDialog(mCameraDialog, v));
        mCameraDialog.show();
    }

    /**
     * Six codes with default 1, checked in the same order as the labels in refreshSettingLabels.
     */
    private void showTimeDialog() {
        int time = (int) SdkOptionStore.get(this, "ecg_time", 1);
        LayoutInflater cameraInflate = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View cameraView = cameraInflate.inflate(R.layout.dialog_ecg_time_choose, null);
        Dialog mCameraDialog = new Dialog(this, R.style.pickPhotoDialog);
        mCameraDialog.setContentView(cameraView);

        if (time == 1) {
            RadioButton timeOne = cameraView.findViewById(R.id.rb_ecg_time_one);
            timeOne.setChecked(true);
        } else if (time == 2) {
            RadioButton timeTwo = cameraView.findViewById(R.id.rb_ecg_time_two);
            timeTwo.setChecked(true);
        } else if (time == THREE) {
            RadioButton timeThree = cameraView.findViewById(R.id.rb_ecg_time_three);
            timeThree.setChecked(true);
        } else if (time == FOUR) {
            RadioButton timeFour = cameraView.findViewById(R.id.rb_ecg_time_four);
            timeFour.setChecked(true);
        } else if (time == FIVE) {
            RadioButton timeFive = cameraView.findViewById(R.id.rb_ecg_time_five);
            timeFive.setChecked(true);
        } else if (time == SIX) {
            RadioButton timeSix = cameraView.findViewById(R.id.rb_ecg_time_six);
            timeSix.setChecked(true);
        }

        // Both helpers must run before show, or some of the six options or the cancel button will
        // not respond.
        bindTimeOptionsFirst(cameraView, mCameraDialog);
        bindTimeOptionsSecond(cameraView, mCameraDialog);

        mCameraDialog.show();
    }

    /**
     * Binds the codes 1 to 3: 30 seconds, 1 minute and 2 minutes.
     */
    private void bindTimeOptionsFirst(View cameraView, Dialog mCameraDialog) {
        cameraView.findViewById(R.id.rb_ecg_time_one).setOnClickListener(v -> applyTime30Seconds(mCameraDialog, v));

        cameraView.findViewById(R.id.rb_ecg_time_two).setOnClickListener(v -> applyTime1Minute(mCameraDialog, v));

        cameraView.findViewById(R.id.rb_ecg_time_three).setOnClickListener(v -> applyTime2Minutes(mCameraDialog, v));
    }

    /**
     * Binds the codes 4 to 6 and the cancel button, which only dismisses.
     */
    private void bindTimeOptionsSecond(View cameraView, Dialog mCameraDialog) {
        cameraView.findViewById(R.id.rb_ecg_time_four).setOnClickListener(v -> applyTime3Minutes(mCameraDialog, v));

        cameraView.findViewById(R.id.rb_ecg_time_five).setOnClickListener(v -> applyTime4Minutes(mCameraDialog, v));

        cameraView.findViewById(R.id.rb_ecg_time_six).setOnClickListener(v -> applyTime5Minutes(mCameraDialog, v));

        cameraView.findViewById(R.id.btn_ecg_time_cancel).setOnClickListener(v -> dismissTimeDialog(mCameraDialog, v));
    }

    private void readDeviceType() {
        // Without an intent, deviceType stays null and null is forwarded on back navigation.
        if (getIntent() != null) {
            deviceType = getIntent().getStringExtra("deviceType");
        }
    }

    /**
     * All five rows share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        lvboLayout.setOnClickListener(this);
        pageLayout.setOnClickListener(this);
        lvboTypeLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds every label from the stored codes, using the same defaults as the dialogs. An
     * unknown code leaves that label with its layout text.
     */
    private void refreshSettingLabels() {
        int time = (int) SdkOptionStore.get(this, "ecg_time", 1);
        if (time == 1) {
            timeText.setText(R.string.second30);
        } else if (time == 2) {
            timeText.setText("1分钟");
        } else if (time == THREE) {
            timeText.setText("2分钟");
        } else if (time == FOUR) {
            timeText.setText("3分钟");
        } else if (time == FIVE) {
            timeText.setText("4分钟");
        } else if (time == SIX) {
            timeText.setText("5分钟");
        }
        // Default 3 matches showLvboDialog, so with nothing stored the label and the checked
        // button agree.
        int lvbo = (int) SdkOptionStore.get(this, "ecg_lvbo", THREE);
        if (lvbo == 1) {
            lvboText.setText(R.string.auto50hz);
        } else if (lvbo == 2) {
            lvboText.setText(R.string.hz50);
        } else if (lvbo == THREE) {
            lvboText.setText(R.string.hz60);
        }

        int page = (int) SdkOptionStore.get(this, "ecg_page", 2);
        if (page == 1) {
            pageText.setText(R.string.A4);
        } else if (page == 2) {
            pageText.setText("信纸");
        }

        int lvboType = (int) SdkOptionStore.get(this, "ecg_lvbo_type", 1);
        if (lvboType == 1) {
            lvboTypeText.setText("增強");
        } else if (lvboType == 2) {
            lvboTypeText.setText("原始");
        }
    }

    /**
     * The order matters: the window is styled, the views are inflated and looked up, context is
     * set, and only then are listeners bound and labels filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureStatusBar();
        readDeviceType();
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_ecg_setting);

        timeText = findViewById(R.id.tv_ecg_time);
        lvboText = findViewById(R.id.tv_ecg_lvbo);
        pageText = findViewById(R.id.tv_ecg_page);
        lvboTypeText = findViewById(R.id.tv_ecg_lvbo_type);
        backLayout = findViewById(R.id.back_layout);
        timeLayout = findViewById(R.id.ll_ecg_time);
        lvboLayout = findViewById(R.id.ll_ecg_lvbo);
        pageLayout = findViewById(R.id.ll_ecg_page);
        lvboTypeLayout = findViewById(R.id.ll_ecg_lvbo_type);

        context = this;

        bindClickListeners();
        // Runs after the lookups because it writes straight into the label views.
        refreshSettingLabels();
    }

    /**
     * Returning true consumes the back key, so the default back handling does not run. The screen
     * instead starts EcgSyncActivity and finishes, as the back row does. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(context, EcgSyncActivity.class);
            // These extras are copied from this activity's own intent through the getters, so
            // EcgSyncActivity receives what was passed in here.
            intent.putExtra("token", getToken());
            intent.putExtra("user_id", getUserId());
            intent.putExtra("ecg_type", getEcgType());
            intent.putExtra("member_id", getMemberId());
            intent.putExtra("deviceType", deviceType);
            startActivity(intent);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The four dismiss helpers serve the cancel buttons. They are static because they touch no
     * activity state.
     */
    private static void dismissLvboTypeDialog(Dialog mCameraDialog, View v) {
        mCameraDialog.dismiss();
    }

    private static void dismissPageDialog(Dialog mCameraDialog, View v) {
        mCameraDialog.dismiss();
    }

    private static void dismissTimeDialog(Dialog mCameraDialog, View v) {
        mCameraDialog.dismiss();
    }

    private static void dismissLvboDialog(Dialog mCameraDialog, View v) {
        mCameraDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ecg_lvbo:
                showLvboDialog();
                break;
            case R.id.ll_ecg_lvbo_type:
                showLvboTypeDialog();
                break;
            case R.id.ll_ecg_page:
                showPageDialog();
                break;
            case R.id.ll_ecg_time:
                showTimeDialog();
                break;
            // Builds the same intent as onKeyDown. A change to the forwarded extras must be made
            // in both places.
            case R.id.back_layout:
                Intent intent = new Intent(context, EcgSyncActivity.class);
                intent.putExtra("token", getToken());
                intent.putExtra("user_id", getUserId());
                intent.putExtra("ecg_type", getEcgType());
                intent.putExtra("member_id", getMemberId());
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 when the extra is absent.
     */
    public int getEcgType() {
        Intent intent = getIntent();
        return intent.getIntExtra("ecg_type", 1);
    }

    /**
     * Returns -1 when the extra is absent. getMemberId below has the same default.
     */
    public int getUserId() {
        Intent intent = getIntent();
        return intent.getIntExtra("user_id", -1);
    }

    public int getMemberId() {
        Intent intent = getIntent();
        return intent.getIntExtra("member_id", -1);
    }

    /**
     * Returns null when the extra is absent, and null is then forwarded as the token.
     */
    public String getToken() {
        Intent intent = getIntent();
        return intent.getStringExtra("token");
    }
}
