/*
 * Base dialog fragment that inflates a data-binding layout and styles the dialog window before
 * subclasses set up their views. onCreateView inflates the layout from inflateContentView, then
 * calls initWindow, init and initView in that order, so both hooks can already use binding.
 * initWindow takes cancelability, size and dimming from overridable getters and applies size and
 * dimming through initSize. show sets two private framework fields by reflection before adding the
 * fragment with commitAllowingStateLoss. dismiss also allows state loss, and a registered listener
 * is called after every onDismiss.
 */
package com.ixlevia.baseapp.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlevia.baseapp.R;

import java.lang.reflect.Field;

/**
 * 两点改进：
 * 1. 直接调用DialogFragment的show方法即可
 * 2. 显示失败时不会抛出异常
 */
public abstract class BaseDialogFragment<DB extends ViewDataBinding> extends DialogFragment {

    /**
     * Null until onCreateView inflates the layout; subclasses can rely on it from init and
     * initView onwards.
     */
    protected DB binding;
    private OnDialogFragmentDismissListener dismissListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment framework attaches the returned root
        // itself; initWindow runs before the subclass hooks so the window is styled before views
        // are set up.
        binding = DataBindingUtil.inflate(inflater, inflateContentView(), container, false);
        initWindow();
        init();
        initView();
        return binding.getRoot();
    }

    /**
     * Only positive pixel sizes are written. The default getters return MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2), which fail the > 0 checks, so those defaults leave the window's own width
     * and height unchanged.
     */
    protected void initSize(int width, int height) {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager vm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (vm!=null){
            vm.getDefaultDisplay().getMetrics(dm);
        }

        if (width > 0) {
            params.width = width;
        }

        if (height > 0) {
            params.height = height;
        }

        // A dim amount of 0 removes the shade behind the dialog when a subclass returns false from
        // isBackgroundDark.
        if (!isBackgroundDark()) {
            params.dimAmount = 0;
        }

        window.setAttributes(params);
    }

    protected abstract int inflateContentView();

    protected void init() {
    }

    protected void initView() {
    }

    public void setOnDialogFragmentDismissListener(OnDialogFragmentDismissListener mDismissListener) {
        this.dismissListener = mDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDiologDismiss();
        }
    }

    protected void initWindow() {
        // Applied before the null-dialog check, so cancelability is set even when no dialog exists
        // yet.
        setCancelable(isCanceable());
        if (getDialog() == null) {
            return;
        }
        // Called from onCreateView, before the returned view becomes the dialog's content, which
        // is when requestWindowFeature must run.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        // Raw pixels, not dp: 64px on each side keeps a full-width window off the screen edges, so
        // it looks narrower on low-density screens.
        window.getDecorView().setPadding(64, 0, 64, 0);
        initSize(getWidth(), getHeight());
    }

    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public boolean isBackgroundDark() {
        return true;
    }

    public boolean isCanceable() {
        // Default false: neither the back key nor a touch outside closes the dialog unless a
        // subclass overrides this.
        return false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Looks the fields up two classes above the runtime class, which is DialogFragment
            // only when the concrete dialog extends this class directly; any lookup failure is
            // printed and the add below still runs.
            Field mDismissField = getClass().getSuperclass().getSuperclass().getDeclaredField("mDismissed");
            mDismissField.setAccessible(true);
            mDismissField.set(this, false);
            Field mShownByMeField = getClass().getSuperclass().getSuperclass().getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Unlike commit, this does not throw when the host has already saved its state; the add
        // may be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }


    @Override
    public void dismiss() {
        // Routes every dismiss through the state-loss-tolerant path, for the same reason as in
        // show.
        dismissAllowingStateLoss();
    }

    public interface OnDialogFragmentDismissListener {
        void onDiologDismiss();
    }

}
