/*
 * Gathers the module's generated resource identifiers from R into nested constant holders, sorted
 * by resource kind and by naming style, so views and bindings can use the names they were written
 * against. Each field copies the matching R field and holds no value of its own. A resource
 * renamed or removed in R therefore surfaces here as a compile error, not at run time.
 */
package com.torvolio.ecg.measure;

/**
 * The measuring screens' resources under the names their views and bindings use.
 */
public final class MeasureResources {
    /**
     * Only static constants live here, so no instance is ever made.
     */
    private MeasureResources() {
    }

    /**
     * Lower-case holder for the measuring screen's view IDs, whose names match R.id one for one.
     */
    public static final class id {
        public static final int tv_title = R.id.tv_title;
        public static final int ecg_real_time_view = R.id.ecg_real_time_view;
        public static final int tv_ecg_hint = R.id.tv_ecg_hint;
        public static final int ll_data = R.id.ll_data;
        public static final int ll_info = R.id.ll_info;
        public static final int cl_content = R.id.cl_content;
        public static final int tv_signal = R.id.tv_signal;
        public static final int iv_signal = R.id.iv_signal;
        public static final int tv_device = R.id.tv_device;
        public static final int ll_bottom = R.id.ll_bottom;
        public static final int count_down_progress = R.id.count_down_progress;
        public static final int iv_battery = R.id.iv_battery;
    }

    /**
     * A separate holder for the measure item views; Id and id differ only by case, so the intended
     * one has to be imported or qualified explicitly.
     */
    public static final class Id {
        public static final int measure_icon = R.id.measure_icon;
        public static final int measure_layout = R.id.measure_layout;
        public static final int measure_text = R.id.measure_text;
        public static final int measure_image = R.id.measure_image;
        public static final int measure_indicator = R.id.measure_indicator;
    }

    /**
     * Among the ID holders, this is the only one whose constant name differs from its R.id name,
     * using camel case for btn_measure_time.
     */
    public static final class Ids {
        public static final int btnMeasureTime = R.id.btn_measure_time;
    }

    public static final class ViewIds {
        public static final int dialog_content = R.id.dialog_content;
        public static final int content_layout = R.id.content_layout;
        public static final int button_layout = R.id.button_layout;
        public static final int confirm_button = R.id.confirm_button;
        public static final int cancel_button = R.id.cancel_button;
        public static final int close_button = R.id.close_button;
        public static final int title_text = R.id.title_text;
        public static final int title_icon = R.id.title_icon;
    }

    /**
     * Two names here point at differently named layouts: dialog_measure_tips is
     * fragment_measure_tips, and dialogMeasureTime is fragment_choose_measure_time.
     */
    public static final class LayoutIds {
        public static final int view_measure_dialog = R.layout.view_measure_dialog;
        public static final int dialog_measure_tips = R.layout.fragment_measure_tips;
        public static final int dialogMeasureTime = R.layout.fragment_choose_measure_time;
        public static final int itemMeasureTime = R.layout.item_measure_time;
    }

    public static final class string {
        public static final int card_device_hint = R.string.card_device_hint;
        public static final int device_hint = R.string.device_hint;
    }

    /**
     * Labels for the selectable measurement durations, in ascending order from 30 seconds to 5
     * minutes.
     */
    public static final class Strings {
        public static final int measureTime30Seconds = R.string.measure_time_30_seconds;
        public static final int measureTime1Minute = R.string.measure_time_1_minute;
        public static final int measureTime3Minutes = R.string.measure_time_3_minutes;
        public static final int measureTime5Minutes = R.string.measure_time_5_minutes;
    }

    public static final class color {
        public static final int heart_rate_invalid = R.color.heart_rate_invalid;
    }

    /**
     * The int[] fields are the attribute arrays passed to obtainStyledAttributes; the int fields
     * are indices into those arrays, used to read each attribute from the returned TypedArray.
     */
    public static final class Styleable {
        /**
         * The array reference is shared with R, so writing into this array changes R's array too.
         */
        public static final int[] CountDownProgress = R.styleable.CountDownProgress;
        /**
         * Each CountDownProgress index is valid only against the CountDownProgress array, and each
         * MeasureDialogView index only against its own array.
         */
        public static final int CountDownProgress_bgColor = R.styleable.CountDownProgress_bgColor;
        public static final int CountDownProgress_progressColor = R.styleable.CountDownProgress_progressColor;
        public static final int CountDownProgress_bgStrokeWidth = R.styleable.CountDownProgress_bgStrokeWidth;
        public static final int CountDownProgress_progressStrokeWidth = R.styleable.CountDownProgress_progressStrokeWidth;
        public static final int CountDownProgress_textColor = R.styleable.CountDownProgress_textColor;
        public static final int CountDownProgress_textSize = R.styleable.CountDownProgress_textSize;
        public static final int CountDownProgress_showText = R.styleable.CountDownProgress_showText;
        public static final int[] MeasureDialogView = R.styleable.MeasureDialogView;
        public static final int MeasureDialogView_showConfirm = R.styleable.MeasureDialogView_showConfirm;
        public static final int MeasureDialogView_showCancel = R.styleable.MeasureDialogView_showCancel;
        public static final int MeasureDialogView_showClose = R.styleable.MeasureDialogView_showClose;
        public static final int MeasureDialogView_content = R.styleable.MeasureDialogView_content;
        public static final int MeasureDialogView_confirmText = R.styleable.MeasureDialogView_confirmText;
        public static final int MeasureDialogView_cancelText = R.styleable.MeasureDialogView_cancelText;
        public static final int MeasureDialogView_centered = R.styleable.MeasureDialogView_centered;
    }
}
