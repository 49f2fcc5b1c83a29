/*
 * Adds a view model to the base activity: init asks ActivityFragmentHelper to create it, passing
 * this activity as IViewModel and, through getBaseUI, as the base UI. The status and toast
 * callbacks are built lazily by the helper and cached. View-model teardown runs after the base
 * activity's own onDestroy.
 */
package com.ixlevia.baseapp.ui.activity;

import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.ixlevia.baseapp.ui.interfaces.IBaseUI;
import com.ixlevia.baseapp.ui.interfaces.IViewModel;
import com.ixlevia.baseapp.utils.ActivityFragmentHelper;
import com.ixlevia.baseapp.viewmodel.BaseViewModel;

/**
 * 带ViewModel的Activity，所有界面建议集成
 *
 */

public abstract class WmsBaseViewModelActivity<DB extends ViewDataBinding, VM extends BaseViewModel>
        extends WmsBaseActivity<DB> implements IViewModel<VM> {

    /**
     * Null until init runs.
     */
    public VM viewModel;

    private Observable.OnPropertyChangedCallback viewModelStatusCallback;
    private Observable.OnPropertyChangedCallback viewModelToastShowCallback;

    @Override
    public Observable.OnPropertyChangedCallback getViewModelStatusCallback() {
        // Each of the two getters builds its callback once, so every caller receives the same
        // instance.
        if (viewModelStatusCallback == null) {
            viewModelStatusCallback = ActivityFragmentHelper.getViewModelStatusCallback(this);
        }
        return viewModelStatusCallback;
    }

    @Override
    public Observable.OnPropertyChangedCallback getViewModelToastShowCallback() {
        if (viewModelToastShowCallback == null) {
            viewModelToastShowCallback = ActivityFragmentHelper.getViewModelToastShowCallback(this);
        }
        return viewModelToastShowCallback;
    }

    @Override
    public IBaseUI getBaseUI() {
        return this;
    }

    @Override
    public boolean showViewModelToast() {
        return true;
    }

    @Override
    public void init() {
        super.init();
        viewModel = ActivityFragmentHelper.initViewModel(this);
        //发现binding为空，则不调用
        if (binding != null) {
            // Lets LiveData used in binding expressions update the views while this activity is
            // alive.
            binding.setLifecycleOwner(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityFragmentHelper.viewModelOnDestroy(this);
    }
}
