/*
 * Shows one measurement tip at a time in a dialog whose layout holds a separate panel for each
 * kind of tip. The caller sets the Type and, where needed, the content, duration and device type,
 * then shows the fragment. updateTipView runs from show() and again from onResume(); it hides
 * every panel and reveals only the one for the current type. Most panels send clicks through the
 * shared dialogListener to the TipListener. The report panel and the connecting panel's retry
 * button have their own handlers, and the count-down panel dismisses the dialog when its animation
 * ends.
 */
package com.torvolio.ecg.measure.view;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.fragment.app.FragmentTransaction;

import com.torvolio.common.bean.BindType;
import com.torvolio.ecg.measure.MeasureResources;
import com.torvolio.ecg.pdf.buildconfig.AppConfig;
import com.torvolio.ecg.pdf.buildconfig.MeasureDialogBinding;
import com.torvolio.ecg.pdf.buildconfig.ScreenUtils;
import com.ixlevia.baseapp.ui.view.BaseDialogFragment;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;
import com.ixlevia.logger.Logger;

public class MeasureTipsDialogFragment extends BaseDialogFragment<MeasureDialogBinding> {

    public static MeasureTipsDialogFragment newInstance() {
        return new MeasureTipsDialogFragment();
    }

    /**
     * Chooses which panel updateTipView shows; every constant has its own case in the switch.
     */
    public enum Type {
        COUNT_DOWN, STATUS_ERROR, DISCONNECT, CONNECTING, SIGNAL_QUALITY, LOST_PACKAGE, BATTERY_LOW, VIEW_PREORT, CONNECT_FAIL, SIMPLE_TIP
    }

    /**
     * Count-down length in milliseconds; showCountDown shows one number per whole second of it.
     */
    private int duration = 7500;
    private String content;
    private Type type;
    /**
     * May stay null. Every call through it is null-checked, so the dialog still dismisses where
     * the code says but reports nothing.
     */
    private TipListener tipListener;
    /**
     * Pushed into the binding only by showStatusError.
     */
    private BindType deviceType = BindType.ECG_CARD;


    public BindType getDeviceType() {
        return deviceType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDeviceType(BindType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * A class with empty methods rather than an interface, so a caller overrides only the
     * callbacks it needs.
     */
    public static class TipListener {
        public void onConfirm() {

        }

        public void onRetry() {

        }

        public void onCancel() {

        }

        public void onAction(Type type) {

        }

        public void onShow() {

        }

        public void onAnimationFinish() {

        }
    }

    private void showSignalQuality() {
        binding.signalErrorLayout.setVisibility(View.VISIBLE);
        binding.signalErrorLayout.setOnMeasureListener(dialogListener);
    }

    private void showSimpleTip() {
        binding.simpleTipLayout.setContent(content);
        binding.simpleTipLayout.setVisibility(View.VISIBLE);
        binding.simpleTipLayout.setOnMeasureListener(dialogListener);
    }

    private void showStatusError() {
        binding.statusErrorLayout.setVisibility(View.VISIBLE);
        binding.statusErrorLayout.setContent(content);
        binding.statusErrorLayout.setOnMeasureListener(dialogListener);
        binding.setBindType(deviceType);
    }

    private void showViewReport() {
        binding.saveReportLayout.setContent(content);
        binding.saveReportLayout.setVisibility(View.VISIBLE);
        // Unlike the shared listener, confirm dismisses and then calls onConfirm, and cancel calls
        // onRetry without dismissing. Close calls onAction(VIEW_PREORT) and then dismisses.
        binding.saveReportLayout.setOnMeasureListener(new MeasureDialogView.MeasureListener() {
            @Override
            public void onConfirm() {
                dismiss();
                if (tipListener != null) {
                    tipListener.onConfirm();
                }
            }

            @Override
            public void onCancel() {
                if (tipListener != null) {
                    tipListener.onRetry();
                }
            }

            @Override
            public void onClose() {
                if (tipListener != null) {
                    tipListener.onAction(Type.VIEW_PREORT);
                }
                dismiss();
            }
        });
    }


    private void showBatteryLow() {
        binding.batteryLayout.setContent(content);
        binding.batteryLayout.setVisibility(View.VISIBLE);
        binding.batteryLayout.setOnMeasureListener(dialogListener);
    }

    private void showConnectFail() {
        binding.connectFailLayout.setContent(content);
        binding.connectFailLayout.setVisibility(View.VISIBLE);
        binding.connectFailLayout.setOnMeasureListener(dialogListener);
        binding.connectFailLayout.setTitleVisible(true);
    }

    private void showConnecting() {
        // Uses the device type from AppConfig, not the deviceType field of this fragment.
        binding.connectingLayout.setBindType(AppConfig.getInstance().getDeviceType());
        // Retry only reports onAction(CONNECTING) and leaves the dialog open.
        binding.connectingLayout.retryView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (tipListener != null) {
                    tipListener.onAction(Type.CONNECTING);
                }
            }
        });
        binding.connectingLayout.getRoot().setVisibility(View.VISIBLE);
    }

    private void showCountDown() {
        binding.countDownLayout.getRoot().setVisibility(View.VISIBLE);
        // one scale pulse per second, repeated for the whole duration
        ScaleAnimation animation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each cycle lasts one second. With the default 7500 ms the repeat count below is 7500 /
        // 1000 - 1 = 6, which gives 7 cycles and 7 seconds in all.
        animation.setDuration(1000);
        // A duration under 1000 makes this -1, which Animation treats as INFINITE, so
        // onAnimationEnd, and with it the dismiss, never runs.
        animation.setRepeatCount(duration / 1000 - 1);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The first cycle shows the full second count. With 7500 ms it shows 7, and the
                // six repeats then show 6 down to 1.
                binding.countDownLayout.countDownText.setText(String.valueOf(countDown));
                countDown--;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.Q("onAnimationRepeat...." + countDown + "," + Thread.currentThread().getName());
                binding.countDownLayout.countDownText.setText(String.valueOf(countDown));
                countDown--;
            }

            // Set when the listener object is built, so it uses the duration current when
            // showCountDown runs. Integer division drops the 500 ms left over from 7500.
            long countDown = duration / 1000;

            // After the last cycle the caller is told first, then the dialog dismisses itself.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (tipListener != null) {
                    tipListener.onAnimationFinish();
                }
                dismiss();
            }
        });
        binding.countDownLayout.countDownText.startAnimation(animation);
    }


    private void showDisconnect() {
        binding.disconnectLayout.setContent(content);
        binding.disconnectLayout.setVisibility(View.VISIBLE);
        binding.disconnectLayout.setOnMeasureListener(dialogListener);
    }

    /**
     * updateTipView runs at least twice and setType can change the type in between, so every panel
     * is hidden before the current one is shown.
     */
    private void hideAll() {
        binding.countDownLayout.getRoot().setVisibility(View.GONE);
        binding.statusErrorLayout.setVisibility(View.GONE);
        binding.signalErrorLayout.setVisibility(View.GONE);
        binding.connectingLayout.getRoot().setVisibility(View.GONE);
        binding.disconnectLayout.setVisibility(View.GONE);
        binding.batteryLayout.setVisibility(View.GONE);
        binding.saveReportLayout.setVisibility(View.GONE);
        binding.connectFailLayout.setVisibility(View.GONE);
        binding.simpleTipLayout.setVisibility(View.GONE);
        binding.lostPackageLayout.setVisibility(View.GONE);
    }

    private void showLostPackage() {
        binding.lostPackageLayout.setVisibility(View.VISIBLE);
        binding.lostPackageLayout.setOnMeasureListener(dialogListener);
    }


    /**
     * Used by every panel except the report panel. onClose reports the type at click time and does
     * not dismiss.
     */
    private final MeasureDialogView.MeasureListener dialogListener = new MeasureDialogView.MeasureListener() {
        @Override
        public void onConfirm() {
            if (tipListener != null) {
                tipListener.onConfirm();
            }
        }

        @Override
        public void onCancel() {
            if (tipListener != null) {
                tipListener.onCancel();
            }
        }

        @Override
        public void onClose() {
            if (tipListener != null) {
                tipListener.onAction(type);
            }
        }
    };


    /**
     * type must be set first, since a switch on a null enum throws NullPointerException. The
     * default sizing uses getWidth(), overridden below to ScreenUtils.dp(350).
     */
    public void updateTipView() {
        initSize(getWidth(), getHeight());
        hideAll();
        switch (type) {
            case COUNT_DOWN:
                showCountDown();
                break;
            case STATUS_ERROR:
                showStatusError();
                break;
            case SIGNAL_QUALITY:
                showSignalQuality();
                break;
            case LOST_PACKAGE:
                showLostPackage();
                break;
            case CONNECTING:
                showConnecting();
                break;
            case DISCONNECT:
                showDisconnect();
                break;
            case BATTERY_LOW:
                showBatteryLow();
                break;
            case VIEW_PREORT:
                showViewReport();
                break;
            case CONNECT_FAIL:
                // Called again after the default sizing, so this panel's width becomes 90% of
                // ScreenUtils.screenWidth().
                initSize((int) (ScreenUtils.screenWidth() * 0.9f), getHeight());
                showConnectFail();
                break;
            case SIMPLE_TIP:
                showSimpleTip();
                break;
            default:
                break;
        }
    }



    @Override
    public void initView() {
        super.initView();
        // Finds the first view with the close-button id in the inflated layout; if there is none,
        // no handler is added.
        View closeView = binding.getRoot().findViewById(MeasureResources.ViewIds.close_button);
        if (null != closeView) {
            closeView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    // Dismisses first, then reports the type current at click time.
                    dismiss();
                    if (tipListener != null) {
                        tipListener.onAction(type);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the panel so it matches type whenever the fragment resumes.
        updateTipView();
    }


    @Override
    public int getWidth() {
        return ScreenUtils.dp(350);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The panel is chosen before the base class shows the dialog.
        updateTipView();
        return super.show(transaction, tag);
    }

    @Override
    public int inflateContentView() {
        return MeasureResources.LayoutIds.dialog_measure_tips;
    }

    public void setTipListener(TipListener tipListener) {
        this.tipListener = tipListener;
    }

    /**
     * Takes effect on the next updateTipView. show() and onResume() both call it, and calling it
     * directly switches a dialog that is already showing.
     */
    public void setType(Type type) {
        this.type = type;
    }
}
