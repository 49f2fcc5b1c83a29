package com.torvolio.common.activity.base;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixlevia.baseapp.R;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;
import com.ixlevia.baseapp.viewmodel.BaseViewModel;

/**
 * Base for screens with a view model: a text button at the top left (when showTopLeftText) that
 * goes back, and a loading dialog.
 */
public abstract class BaseViewModelActivity<DB extends ViewDataBinding, VM extends BaseViewModel> extends CommonActivity<DB, VM> {

    public String getTopLeftText() {
        return "";
    }

    public boolean showTopLeftText() {
        return false;
    }

    @Override
    public void initTop() {
        super.initTop();
        TextView leftText = getRootView().findViewById(R.id.id_left_text);
        if (leftText == null || !showTopLeftText()) {
            return;
        }
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(getTopLeftText());
        leftText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showLoading(String msg) {
        showLoadingDialog(msg);
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    public boolean isActivityFinished() {
        return isFinishing() || isDestroyed();
    }
}
