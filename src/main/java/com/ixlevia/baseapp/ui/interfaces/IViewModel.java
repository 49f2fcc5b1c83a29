/*
 * Links a screen to its BaseViewModel by exposing the model, the IBaseUI it belongs to, a toast
 * switch and the two property-change callbacks.
 */
package com.ixlevia.baseapp.ui.interfaces;

import androidx.databinding.Observable;

import com.ixlevia.baseapp.viewmodel.BaseViewModel;

public interface IViewModel<VM extends BaseViewModel> {
    VM getViewModel();

    IBaseUI getBaseUI();

    boolean showViewModelToast();

    Observable.OnPropertyChangedCallback getViewModelStatusCallback();

    Observable.OnPropertyChangedCallback getViewModelToastShowCallback();

}
