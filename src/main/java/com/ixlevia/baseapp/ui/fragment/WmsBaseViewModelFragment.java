/*
 * Adds a view model of type VM to the base fragment. init creates it through
 * ActivityFragmentHelper after the base init has run. The status and toast property-change
 * callbacks are built on first request and cached. onDestroy does view-model cleanup after the
 * base teardown. getViewModel from IViewModel is left for concrete subclasses to implement.
 */
package com.ixlevia.baseapp.ui.fragment;

import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.ixlevia.baseapp.ui.interfaces.IBaseUI;
import com.ixlevia.baseapp.ui.interfaces.IViewModel;
import com.ixlevia.baseapp.utils.ActivityFragmentHelper;
import com.ixlevia.baseapp.viewmodel.BaseViewModel;

public abstract class WmsBaseViewModelFragment<DB extends ViewDataBinding, VM extends BaseViewModel> extends WmsBaseFragment<DB> implements IViewModel<VM> {

    protected VM viewModel;
    private Observable.OnPropertyChangedCallback statusCallback;
    private Observable.OnPropertyChangedCallback toastShowCallback;

    @Override
    public Observable.OnPropertyChangedCallback getViewModelStatusCallback() {
        // Built once and cached, so repeated calls return the same callback object.
        if (statusCallback == null) {
            statusCallback = ActivityFragmentHelper.getViewModelStatusCallback(this);
        }
        return statusCallback;
    }

    @Override
    public Observable.OnPropertyChangedCallback getViewModelToastShowCallback() {
        if (toastShowCallback == null) {
            toastShowCallback = ActivityFragmentHelper.getViewModelToastShowCallback(this);
        }
        return toastShowCallback;
    }

    @Override
    public void init() {
        // Base init runs first; viewModel stays null until this line.
        super.init();
        viewModel = ActivityFragmentHelper.initViewModel(this);
    }

    @Override
    public void onDestroy() {
        // Base teardown first, then the view-model cleanup.
        super.onDestroy();
        ActivityFragmentHelper.viewModelOnDestroy(this);
    }

    @Override
    public IBaseUI getBaseUI() {
        return this;
    }

    @Override
    public boolean showViewModelToast() {
        return true;
    }
}
