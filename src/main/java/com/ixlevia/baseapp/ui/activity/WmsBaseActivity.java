/*
 * Abstract base activity that fixes the setup order for every screen: window and transition
 * options, font scale, content layout (with or without data binding), then the navigation and
 * status bars. Subclasses shape behaviour by overriding many hook methods, most of which return 0,
 * empty or false to mean "off". Lifecycle callbacks, loading-state changes and network events are
 * passed to ActivityFragmentHelper with this activity as the IBaseUI. The resumed flag tracks
 * whether the screen is between onResume and onPause.
 */
package com.ixlevia.baseapp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.launcher.ARouter;
import org.greenrobot.eventbus.Subscribe;
import com.torvolio.ecg.pdf.buildconfig.StatusBarColorUtils;
import io.reactivex.subjects.BehaviorSubject;
import com.torvolio.ecg.pdf.buildconfig.StringResolver;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ixlevia.baseapp.R;
import com.ixlevia.baseapp.bluetooth.BluetoothStateChangeEvent;
import com.ixlevia.baseapp.manager.WmsInitManager;
import com.ixlevia.baseapp.network.NetChangeEvent;
import com.ixlevia.baseapp.ui.interfaces.IBaseUI;
import com.ixlevia.baseapp.ui.view.LoadingLayout;
import com.ixlevia.baseapp.utils.ActivityFragmentHelper;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;
import com.ixlevia.common.utils.ScreenAdaptationUtils;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 基础Activity
 */

public abstract class WmsBaseActivity<DB extends ViewDataBinding>
        extends AppCompatActivity implements IBaseUI {

    /**
     * Set in onCreate after super.onCreate, so getContext returns null if it is called any
     * earlier.
     */
    protected Context mContext;

    /**
     * Activity是否在屏幕中显示
     */
    private boolean resumed = true;

    /**
     * Guards initData so ActivityFragmentHelper.initData runs at most once per activity instance,
     * however often initData is called.
     */
    private boolean dataInitialized;

    /**
     * Created lazily by getLifecycleSubject; a BehaviorSubject replays the latest ActivityEvent to
     * each new subscriber.
     */
    private BehaviorSubject<ActivityEvent> lifecycleSubject;

    //数据绑定开启后才可以获取
    protected DB binding;

    /**
     * Held only through setLoadingLayout and getLoadingLayout; null until something calls the
     * setter.
     */
    protected LoadingLayout mLoadingLayout;

    /**
     * 固定scaledDensity，字体大小不随系统设置变化
     */
    private void resetFontScale() {
        // px = sp × scaledDensity, so tying it to density makes text follow the screen density,
        // whatever the user's font size setting.
        getResources().getDisplayMetrics().scaledDensity = getResources().getDisplayMetrics().density;
    }

    protected ScreenAdaptationUtils.Orientation getOrientation() {
        return ScreenAdaptationUtils.Orientation.WIDTH;
    }

    /**
     * 获取Activity状态管理
     *
     * @return
     */
    @Override
    public BehaviorSubject<ActivityEvent> getLifecycleSubject() {
        if (lifecycleSubject == null) {
            lifecycleSubject = BehaviorSubject.create();
        }
        return lifecycleSubject;
    }

    /**
     * 获取当前Activity的rootView
     *
     * @return
     */
    @Override
    public View getRootView() {
        // Call only after onCreate has set the content view: with data binding on, binding is
        // still null before that.
        if (enableDataBinding()) {
            return binding.getRoot();
        } else {
            return findViewById(android.R.id.content);
        }
    }

    @Override
    public void initData() {
        if (!dataInitialized) {
            ActivityFragmentHelper.initData(this);
            dataInitialized = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initNavigationBar() {
        // Everything below, including the translucent status flag, applies only when a subclass
        // enables the navigation bar.
        if (!enableNavigationBar()) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup vgNav = findViewById(R.id.id_navigator);
        // If the layout has no id_navigator view, neither the back button nor double-tap handling
        // is set up.
        if (vgNav != null) {
            // A back icon of 0 leaves the back button untouched, so showBackBtn has no effect
            // unless an icon is given.
            if (getBackIcon() != 0) {
                ImageView mIvBack = findViewById(R.id.id_back_btn);
                if (mIvBack != null) {
                    mIvBack.setVisibility(showBackBtn() ? View.VISIBLE : View.GONE);
                    mIvBack.setImageResource(getBackIcon());
                    mIvBack.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // Clicks go through onBackPressed, so a subclass override of it also
                            // governs this button.
                            onBackPressed();
                        }
                    });
                }
            }
            final GestureDetector gestureDetector = new GestureDetector(mContext,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            onTopDoubleTap();
                            return super.onDoubleTap(e);
                        }
                    });
            vgNav.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result lets it consume touches on the bar; a double
                    // tap reaches onTopDoubleTap through onDoubleTap above.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * 双击顶部
     */
    protected void onTopDoubleTap() {

    }

    /**
     * 是否显示返回键，默认显示
     *
     * @return
     */
    protected boolean showBackBtn() {
        return true;
    }

    /**
     * 默认导航栏返回键
     */
    @DrawableRes
    protected int getBackIcon() {
        // 0 means no icon, which switches off the back-button setup in initNavigationBar.
        return 0;
    }

    /**
     * 设置状态栏
     */
    protected void initStatusBar() {
        // 0 doubles as "no colour", so a fully transparent colour (0x00000000) can never be
        // applied here; a hidden status bar also skips colouring.
        if (getStatusBarColor() == 0 || hideStatusBar()) return;
        //只有颜色
        StatusBarColorUtils.setColor(this, getStatusBarColor());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the bottom slide-in and slide-out animations to this activity's transition.
        if (isShowActivityFromBottom()) {
            overridePendingTransition(R.anim.dialog_in_bottom, R.anim.dialog_out_bottom);
        }
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        if (hideStatusBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //设置深色
        StringResolver.setDarkMode(this, isDarkStatusBarTextColor());

        super.onCreate(savedInstanceState);
        mContext = this;

        enableScreenAdaptation();

        // Applied before inflation, so sp sizes in the layout are converted with the pinned
        // scaledDensity.
        resetFontScale();

        int layoutId = inflateContentView();
        // A subclass returning 0 from inflateContentView fails fast here instead of showing a
        // blank window.
        if (layoutId == 0) {
            throw new IllegalArgumentException("you should add a layout file");
        }
        // Only the data binding path assigns binding; otherwise it stays null for the activity's
        // whole life.
        if (enableDataBinding()) {
            binding = DataBindingUtil.setContentView(this, layoutId);
        } else {
            setContentView(layoutId);
        }
        ActivityFragmentHelper.onCreate(this);

        // Runs after the layout is set, because initNavigationBar looks up its views by id.
        initNavigationBar();
        initStatusBar();
    }

    /**
     * 是否开启屏幕适配
     */
    protected boolean enableScreenAdaptation() {
        return WmsInitManager.enableScreenAdaption();
    }

    protected boolean isDarkStatusBarTextColor() {
        return false;
    }

    /**
     * 是否从底部弹出
     *
     * @return
     */
    protected boolean isShowActivityFromBottom() {
        return false;
    }

    /**
     * 是否隐藏状态栏
     *
     * @return
     */
    protected boolean hideStatusBar() {
        return false;
    }

    /**
     * 获取状态条颜色
     *
     * @return
     */
    @ColorInt
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityFragmentHelper.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so ARouter injection fills fields from
        // its extras rather than the launching intent's. When injection is off, the old intent
        // stays.
        if (enableReject()) {
            setIntent(intent);
            ARouter.getInstance().inject(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the helper runs, so isShowing already reports false during the helper's
        // pause handling.
        resumed = false;
        ActivityFragmentHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the helper runs, so isShowing already reports true during the helper's resume
        // handling.
        resumed = true;
        ActivityFragmentHelper.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityFragmentHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityFragmentHelper.onStop(this);
    }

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
    public int getEmptyImage() {
        return 0;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    public View getEmptyAndLoadingView() {
        return null;
    }

    @Override
    public String getRetryText() {
        return "";
    }

    @Override
    public boolean enableNetworkConnectedAutoLoadData() {
        return false;
    }

    @Override
    public void onLoadingRetryClick() {
        //请求超时，点击进行重试
        ActivityFragmentHelper.setLoadingRetryClick(this);
    }

    protected boolean isShowing() {
        // True from construction until the first onPause, so it also reports true before the first
        // onResume.
        return resumed;
    }

    @Override
    public int getTopCenterTextRes() {
        return 0;
    }

    @Override
    public String getTopCenterText() {
        return "";
    }

    @Override
    @DrawableRes
    public int getTopLeftImgRes() {
        return 0;
    }

    @Override
    @StringRes
    public int getTopRightTextRes() {
        return 0;
    }

    @Override
    public String getTopRightText() {
        return "";
    }

    @Override
    @DrawableRes
    public int getTopRightImgRes() {
        return 0;
    }

    @Override
    public void onTopRightBtnClick() {

    }

    @LayoutRes
    @Override
    public abstract int inflateContentView();

    @Override
    public void initView() {

    }

    @Override
    public void initEmptyInflateListener(View rootView) {
        ActivityFragmentHelper.initEmptyInflateListener(this, rootView);
    }

    @Override
    public void init() {
    }

    @Override
    public void initTop() {
        ActivityFragmentHelper.initTop(this);
    }

    @Override
    public void onTopLeftImgClick() {

    }

    @Override
    public void onTopRightImgClick() {

    }

    @Override
    public void onDialogDismiss() {
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * 是否开启数据绑定
     *
     * @return
     */
    @Override
    public boolean enableDataBinding() {
        // Read on every call, so the builder setting must not change after onCreate, or
        // getRootView and binding will disagree.
        return WmsInitManager.getBuilder().isEnableDatabinding();
    }

    /**
     * 是否开启统计
     *
     * @return
     */
    @Override
    public boolean enableStat() {
        return false;
    }

    /**
     * 是否进行ARouter注入
     */
    @Override
    public boolean enableReject() {
        return WmsInitManager.getBuilder().isDefaultEnableBaiduStatKey();
    }

    /**
     * 是否注册Evnet Bus
     *
     * @return
     */
    @Override
    public boolean enableEventBus() {
        return false;
    }

    /**
     * 统计名称
     *
     * @return
     */
    @Override
    public String getStatName() {
        return "";
    }

    /**
     * 是否启用导航栏
     *
     * @return
     */
    protected boolean enableNavigationBar() {
        return false;
    }

    @Override
    public void setLoadingLayout(LoadingLayout loadingLayout) {
        mLoadingLayout = loadingLayout;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    public void setLoadEmpty() {
        //请求成功，但是数据返回为空
        ActivityFragmentHelper.setLoadEmpty(this);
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
    public void setLoadError() {
        ActivityFragmentHelper.setLoadError(this);
    }

    /**
     * Delivered on the main thread when this activity is registered with EventBus. The event's
     * connected flag is not read here; only the notification is passed on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveNetChangedEvent(NetChangeEvent event) {
        //网络状态发生了变化将回调该方法
        ActivityFragmentHelper.setNetworkConnectedAutoLoadData(this);
    }

    /**
     * Left empty; subclasses can override it to react to Bluetooth state changes on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveBluetoothStateChangedEvent(BluetoothStateChangeEvent event) {
        //蓝牙状态发生了变化
    }
}
