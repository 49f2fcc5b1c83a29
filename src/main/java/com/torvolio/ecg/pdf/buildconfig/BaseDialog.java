package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog shown from its layout (getLayoutId); initView then finds and fills its views. The
 * subclass says where it sits, whether it spans the width and whether it can be cancelled.
 */
public abstract class BaseDialog extends Dialog {

    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public BaseDialog(Activity activity) {
        super(activity);
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public boolean isFullWidth() {
        return false;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public boolean isCancelable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setCancelable(isCancelable());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(getGravity());
            if (isFullWidth()) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        initView();
    }
}
