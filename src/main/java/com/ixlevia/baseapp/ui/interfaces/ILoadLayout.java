/*
 * Members a screen provides for its loading, empty, error and timeout states: layout ids, the
 * empty-state image and texts, the LoadingLayout holder, and setters that switch between states.
 * WmsBaseFragment stores the LoadingLayout itself and forwards the state setters to
 * ActivityFragmentHelper.
 */
package com.ixlevia.baseapp.ui.interfaces;

import android.view.View;

import androidx.annotation.LayoutRes;

import com.ixlevia.baseapp.ui.view.LoadingLayout;

/**
 * 显示加载和结果
 */
public interface ILoadLayout {


    /**
     * loading加载的layout
     */
    @LayoutRes
    int generateLoadingLayout();

    /**
     * 空布局
     */
    @LayoutRes
    int generateEmptyLayout();

    /**
     * 超时布局
     */
    @LayoutRes
    int generateTimeoutLayout();

    int getEmptyImage();

    String getEmptyText();

    String getRetryText();

    LoadingLayout getLoadingLayout();

    View getEmptyAndLoadingView();

    /**
     * 设置加载状态
     */
    void setLoading();

    void setLoadError();

    void setLoadSuccess();

    void setLoadEmpty();

    void initEmptyInflateListener(View emptyView);

    void setLoadingLayout(LoadingLayout loadingLayout);

    void onLoadingRetryClick();
}
