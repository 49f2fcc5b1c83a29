/*
 * Contract a screen implements. It covers feature switches for data binding, event bus, statistics
 * and network auto-load, and lifecycle access through an RxJava Subject of ActivityEvent. It also
 * covers initialisation hooks and top-bar texts, images and click callbacks, and, through
 * ILoadLayout, the loading-state views.
 */
package com.ixlevia.baseapp.ui.interfaces;

import android.content.Context;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import io.reactivex.subjects.Subject;
import com.trello.rxlifecycle3.android.ActivityEvent;

public interface IBaseUI extends ILoadLayout {
    /**
     * 是否启用databinding
     */
    boolean enableDataBinding();

    /**
     * 是否启用事件总线
     */
    boolean enableEventBus();

    boolean enableReject();

    /**
     * 是否启用网络连接自动加载数据
     */
    boolean enableNetworkConnectedAutoLoadData();

    /**
     * 是否启动统计（百度）
     */
    boolean enableStat();

    Context getContext();

    /**
     * WmsBaseFragment supplies a lazily created BehaviorSubject here.
     */
    Subject<ActivityEvent> getLifecycleSubject();


    /**
     * 要加载的布局文件
     */
    @LayoutRes
    int inflateContentView();

    void init();

    /**
     * 初始化数据
     */
    void initData();

    /**
     * 初始化View相关
     */
    void initView();

    /**
     * 初始化Top相关设置
     */
    void initTop();

    /**
     * In WmsBaseFragment this is the inflated content view, which is null before onCreateView.
     */
    View getRootView();

    String getStatName();


    /**
     * Top左边按钮点击
     */
    void onTopLeftImgClick();

    /**
     * Top右边按钮点击
     */
    void onTopRightBtnClick();

    void onTopRightImgClick();

    void onDialogDismiss();

    String getTopCenterText();

    @StringRes
    int getTopCenterTextRes();

    @StringRes
    int getTopRightTextRes();

    String getTopRightText();

    @DrawableRes
    int getTopLeftImgRes();

    @DrawableRes
    int getTopRightImgRes();
}
