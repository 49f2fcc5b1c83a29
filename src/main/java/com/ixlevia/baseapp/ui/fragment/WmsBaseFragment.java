/*
 * Abstract base fragment that inflates a content layout, either through data binding or a plain
 * inflater, and tracks visibility for optional lazy loading. It forwards its start, resume, pause,
 * stop and destroy callbacks and its load-state setters to ActivityFragmentHelper, passing itself
 * as the IBaseUI. onAttach stores the context that getContext falls back to. onCreateView builds
 * the view, then runs the helper's onCreate at once or, when isLazyLoad is true, defers it until
 * setUserVisibleHint has reported visible. Most IBaseUI members return empty defaults for
 * subclasses to override.
 */
package com.ixlevia.baseapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ixlevia.baseapp.bluetooth.BluetoothStateChangeEvent;
import com.ixlevia.baseapp.manager.ActivityManager;
import com.ixlevia.baseapp.manager.WmsInitManager;
import com.ixlevia.baseapp.network.NetChangeEvent;
import com.ixlevia.baseapp.ui.interfaces.IBaseUI;
import com.ixlevia.baseapp.ui.view.LoadingLayout;
import com.ixlevia.baseapp.utils.ActivityFragmentHelper;
import com.ixlevia.logger.Logger;

import org.greenrobot.eventbus.ThreadMode;

public abstract class WmsBaseFragment<DB extends ViewDataBinding> extends Fragment implements IBaseUI {
    protected DB binding;
    protected View mInflateView;
    protected Context mContext;
    /**
     * Created lazily by getLifecycleSubject and null until first requested.
     */
    private Subject<ActivityEvent> lifecycleSubject;
    /**
     * Set only through setLoadingLayout, so getLoadingLayout returns null until then.
     */
    protected LoadingLayout mLoadingLayout;
    /**
     * Guards initData so the helper's initData runs at most once per instance, however often
     * initData is called.
     */
    private boolean isDataInitialized;
    /**
     * 标志位，标志Fragment已经初始化完成。
     */
    private boolean isInitView;
    /**
     * 是否可见状态，为了区分getUserVisibleHint
     */
    private boolean isVisible;

    /**
     * Cleared after the deferred onCreate has run, so in lazy mode later visible hints or a
     * recreated view never repeat it.
     */
    private boolean isFirstLoad = true;

    /**
     * When true, onCreateView skips ActivityFragmentHelper.onCreate. It runs instead once the
     * fragment is both visible and has its view, at most once.
     */
    protected boolean isLazyLoad() {
        return false;
    }

    /**
     * Runs the deferred onCreate only when three flags agree: first load still pending, visible,
     * and view created. It is called from both onCreateView and setUserVisibleHint because either
     * may come first. For example, a visible hint before the view exists finds isInitView false
     * and skips; onCreateView then sets it, and its own call succeeds.
     */
    private void loadDataIfReady() {
        if (isFirstLoad) {
            Logger.log("第一次加载  isInitView  " + isInitView + "  isVisible  " + isVisible + "   " + this.getClass().getSimpleName());
        } else {
            Logger.log("不是第一次加载 isInitView  " + isInitView + "  isVisible  " + isVisible + "   " + this.getClass().getSimpleName());
        }
        if (isFirstLoad && isVisible && isInitView) {
            Logger.log("完成数据第一次加载");
            ActivityFragmentHelper.onCreate(this);
            isInitView = true;
            isFirstLoad = false;
        } else {
            Logger.log("不加载   " + this.getClass().getSimpleName());
        }
    }

    @Nullable
    @Override
    public Context getContext() {
        // super.getContext() is null while the fragment is not attached to a host; the context
        // saved in onAttach is returned instead, which is null only if onAttach has never run.
        if (super.getContext() == null) {
            return mContext;
        }
        return super.getContext();
    }

    @Override
    public boolean enableEventBus() {
        return false;
    }

    @Override
    public boolean enableStat() {
        return WmsInitManager.getBuilder().isDefaultEnableBaiduStatKey();
    }

    @Override
    public Subject<ActivityEvent> getLifecycleSubject() {
        // As a BehaviorSubject it replays the most recent event to each new subscriber.
        if (lifecycleSubject == null) {
            lifecycleSubject = BehaviorSubject.create();
        }
        return lifecycleSubject;
    }

    @Override
    public void initData() {
        if (!isDataInitialized) {
            ActivityFragmentHelper.initData(this);
            isDataInitialized = true;
        }
    }

    @Override
    public boolean enableDataBinding() {
        return WmsInitManager.getBuilder().isEnableDatabinding();
    }

    @Override
    public boolean enableNetworkConnectedAutoLoadData() {
        return false;
    }

    @Override
    public boolean enableReject() {
        return false;
    }

    protected void initLayout(ViewGroup container) {

        // A 0 id means no layout was given and fails fast with IllegalArgumentException before any
        // inflation.
        int layoutId = inflateContentView();
        if (layoutId == 0) {
            throw new IllegalArgumentException("you should add a layout file");
        }
        // With data binding on, the root comes from the binding; otherwise binding stays null and
        // subclasses must not rely on it.
        if (enableDataBinding()) {
            binding = DataBindingUtil.inflate(getLayoutInflater(), inflateContentView(), container, false);
            mInflateView = binding.getRoot();
        } else {
            mInflateView = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the getContext fallback.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initLayout(container);
        // Set before the lazy check so that loadDataIfReady sees the view as ready.
        isInitView = true;
        // Non-lazy fragments run the helper's onCreate on every view creation; lazy ones go
        // through the one-shot gate.
        if (!isLazyLoad()) {
            ActivityFragmentHelper.onCreate(this);
        } else {
            loadDataIfReady();
        }
        return mInflateView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityFragmentHelper.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityFragmentHelper.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityFragmentHelper.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityFragmentHelper.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityFragmentHelper.onStop(this);
    }

    /**
     * The layout, image and text getters below return 0, null or an empty string as defaults;
     * subclasses override the ones they need.
     */
    @Override
    public int generateEmptyLayout() {
        return 0;
    }

    @Override
    public int generateLoadingLayout() {
        return 0;
    }

    @Override
    public int generateTimeoutLayout() {
        return 0;
    }

    @Override
    public View getEmptyAndLoadingView() {
        return null;
    }

    @Override
    public int getEmptyImage() {
        return 0;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    public String getRetryText() {
        return "";
    }

    @Override
    public void init() {

    }

    @Override
    public void initEmptyInflateListener(View emptyInflateView) {
        ActivityFragmentHelper.initEmptyInflateListener(this, emptyInflateView);
    }

    @Override
    public void initTop() {
        ActivityFragmentHelper.initTop(this);
    }

    @Override
    public void initView() {

    }


    protected void finish() {
        // Delegates to ActivityManager rather than getActivity(), so the activity closed is the
        // one that manager reports as current.
        ActivityManager.finishCurrentActivity();
    }

    @Override
    public void onLoadingRetryClick() {
        ActivityFragmentHelper.setLoadingRetryClick(this);
    }

    protected void runOnUiThread(Runnable runnable) {
        // When detached, getActivity() is null and the runnable is dropped rather than queued.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void setLoadEmpty() {
        ActivityFragmentHelper.setLoadEmpty(this);
    }

    @Override
    public void setLoadError() {
        ActivityFragmentHelper.setLoadError(this);
    }

    @Override
    public void setLoadingLayout(LoadingLayout loadingLayout) {
        this.mLoadingLayout = loadingLayout;
    }

    @Override
    public void setLoadSuccess() {
        ActivityFragmentHelper.setLoadSuccess(this);
    }

    @Override
    public void setLoading() {
        ActivityFragmentHelper.setLoading(this);
    }

    @Override
    public View getRootView() {
        return mInflateView;
    }

    @Override
    public String getStatName() {
        return "";
    }

    @Override
    public String getTopCenterText() {
        return "";
    }

    @Override
    public int getTopCenterTextRes() {
        return 0;
    }

    @Override
    @DrawableRes
    public int getTopLeftImgRes() {
        return 0;
    }

    @Override
    @DrawableRes
    public int getTopRightImgRes() {
        return 0;
    }

    @Override
    public String getTopRightText() {
        return "";
    }

    @Override
    @StringRes
    public int getTopRightTextRes() {
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Visibility is tracked only in lazy mode; otherwise the hint just goes to super.
        if (!isLazyLoad()) {
            return;
        }
        if (visible) {
            isVisible = true;
            loadDataIfReady();
        } else {
            // Hiding only clears the flag; a load already done is not undone, and once isFirstLoad
            // is false a later visible hint cannot repeat it.
            isVisible = false;
        }
    }

    @Override
    public void onTopLeftImgClick() {

    }

    @Override
    public void onTopRightBtnClick() {

    }

    @Override
    public void onTopRightImgClick() {

    }

    @Override
    public void onDialogDismiss() {

    }

    /**
     * 要加载的布局文件
     */
    @Override
    @LayoutRes
    public abstract int inflateContentView();

    /**
     * Delivered on the main thread per ThreadMode.MAIN, so the helper can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveNetChangedEvent(NetChangeEvent netChangeEvent) {
        ActivityFragmentHelper.setNetworkConnectedAutoLoadData(this);
    }

    /**
     * Empty by default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveBluetoothStateChangedEvent(BluetoothStateChangeEvent event) {

    }

}
