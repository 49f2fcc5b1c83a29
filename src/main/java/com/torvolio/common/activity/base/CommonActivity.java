/*
 * Base activity for data-binding view-model screens that sets shared UI: a white, light-mode
 * status bar unless hideStatusBar returns true, the back icon, and the empty, loading and timeout
 * layouts. It also wires an optional title bar, whose text and back action come from getTitleText
 * and onBackPressed. A single LoadingDialog is created lazily by showLoadingDialog and reused by
 * isLoadingDialogShowing and dismissLoadingDialog. Subclasses switch the title bar on by
 * overriding hasTitleBar and getTitleText.
 */
package com.torvolio.common.activity.base;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.torvolio.common.ResourceIds;
import com.torvolio.common.bean.MessageEvent;
import org.greenrobot.eventbus.Subscribe;
import com.torvolio.ecg.pdf.buildconfig.LoadingDialog;
import com.torvolio.ecg.pdf.buildconfig.StatusBarColorUtils;
import com.torvolio.ecg.pdf.buildconfig.StringResolver;
import com.ixlevia.baseapp.ui.activity.WmsBaseViewModelActivity;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;
import com.ixlevia.baseapp.viewmodel.BaseViewModel;

import org.greenrobot.eventbus.ThreadMode;

public abstract class CommonActivity<DB extends ViewDataBinding, VM extends BaseViewModel> extends WmsBaseViewModelActivity<DB, VM> {

    private LoadingDialog loadingDialog;

    /**
     * Besides returning the back drawable, this runs setupTitleBar, so the title bar is wired
     * whenever this method is called.
     */
    @Override
    public int getBackIcon() {
        hasTitleBar();
        setupTitleBar();
        return ResourceIds.Drawable2.icon_back;
    }

    @Override
    public void initStatusBar() {
        if (hideStatusBar()) {
            return;
        }
        StatusBarColorUtils.setColor(this, android.R.color.white);
        StringResolver.setLightMode(this, true);
    }

    @Override
    public boolean enableNavigationBar() {
        return true;
    }

    /**
     * Empty EventBus handler delivered on the main thread; subclasses override it to react to
     * MessageEvent posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBusMessage(MessageEvent messageEvent) {

    }

    /**
     * If dismissal throws, the error is printed and the reference is dropped, so the next
     * showLoadingDialog builds a new dialog.
     */
    public void dismissLoadingDialog() {
        try {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog = null;
        }
    }

    @Override
    public boolean enableNetworkConnectedAutoLoadData() {
        return true;
    }

    @Override
    public int generateEmptyLayout() {
        return ResourceIds.Layout2.layout_empty;
    }

    @Override
    public int generateLoadingLayout() {
        return ResourceIds.Layout2.layout_loading;
    }

    @Override
    public int generateTimeoutLayout() {
        return ResourceIds.Layout2.layout_timeout;
    }

    public String getTitleText() {
        return "";
    }

    public boolean hasTitleBar() {
        return false;
    }

    public boolean isLoadingDialogShowing() {
        // Reports false before the first showLoadingDialog call and after a failed dismissal has
        // cleared the reference.
        if (null == loadingDialog) return false;
        return loadingDialog.isShowing();
    }

    public void setupTitleBar() {
        // This does nothing unless a subclass returns true from hasTitleBar. It also stops quietly
        // if the layout lacks title_bar or back_title.
        if (!hasTitleBar()) {
            return;
        }
        View titleBar = findViewById(ResourceIds.Id.title_bar);
        if (titleBar == null) {
            return;
        }
        TextView textView = titleBar.findViewById(ResourceIds.Id.back_title);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getTitleText());
            // Tapping the title text runs onBackPressed through NoDoubleClickListener's
            // onNoDoubleClick callback.
            textView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void showLoadingDialog(String msg) {
        // The message is applied only when the dialog is created; later calls reuse the dialog
        // with its first message.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(msg);
        }
        loadingDialog.show();
    }
}
