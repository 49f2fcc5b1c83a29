package com.torvolio.common.activity.base;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixlevia.baseapp.R;
import com.ixlevia.baseapp.ui.activity.WmsBaseActivity;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;

/**
 * Base for screens without a view model: the text getBackText at the top left of the top
 * navigation goes back.
 */
public abstract class BaseActivity<DB extends ViewDataBinding> extends WmsBaseActivity<DB> {

    public String getBackText() {
        return "";
    }

    /** Whether the screen may be closed by swiping from its edge; no swipe-back is wired here. */
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initTop() {
        super.initTop();
        TextView backText = getRootView().findViewById(R.id.id_left_text);
        if (backText == null || getBackText().isEmpty()) {
            return;
        }
        backText.setVisibility(View.VISIBLE);
        backText.setText(getBackText());
        backText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
    }
}
