/*
 * Shared lifecycle and screen-state logic that an activity or fragment hands off to through
 * IBaseUI and IViewModel. onCreate drives setup in a fixed order: it emits CREATE to the lifecycle
 * subject, may inject ARouter fields, builds the view, wraps the content in a LoadingLayout, fills
 * the title bar and loads data. View-model status changes reach the LoadingLayout through the
 * status callback and the setLoad* methods, and a non-empty toast field is shown through
 * BlackToast. The other lifecycle methods push matching events and undo the EventBus registration
 * and view-model callbacks made at setup.
 */
package com.ixlevia.baseapp.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.databinding.Observable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.torvolio.ecg.pdf.buildconfig.StringResolver;
import com.torvolio.ecg.pdf.buildconfig.WifiUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ixlevia.baseapp.R;
import com.ixlevia.baseapp.manager.EventBusManager;
import com.ixlevia.baseapp.manager.WmsInitManager;
import com.ixlevia.baseapp.ui.interfaces.IBaseUI;
import com.ixlevia.baseapp.ui.interfaces.IViewModel;
import com.ixlevia.baseapp.ui.view.LoadingLayout;
import com.ixlevia.baseapp.viewmodel.BaseViewModel;
import com.ixlevia.logger.Logger;

public class ActivityFragmentHelper {


    /**
     * Builds a listener that maps each view-model status to a LoadingLayout state through the
     * IBaseUI setters; Fail and NO_NET both show the error view, and any other value changes
     * nothing on screen.
     */
    public static Observable.OnPropertyChangedCallback getViewModelStatusCallback(IViewModel base) {
        BaseViewModel viewModel = base.getViewModel();
        IBaseUI baseUI = base.getBaseUI();
        return new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                switch (viewModel.status.get()) {
                    case Loading:
                        baseUI.setLoading();
                        break;
                    case Success:
                        baseUI.setLoadSuccess();
                        break;
                    case Fail:
                    case NO_NET:
                        baseUI.setLoadError();
                        break;
                    case Empty:
                        baseUI.setLoadEmpty();
                        break;
                }
                // Resetting to NONE after handling lets the same status be set again later and
                // still count as a change; if this reset itself triggers the callback again, NONE
                // matches no case.
                viewModel.status.set(BaseViewModel.Status.NONE);
            }
        };
    }

    /**
     * Builds a listener that shows the view model's toast text once, then clears it to an empty
     * string. The same message can then be shown again, and the pass caused by the clearing is
     * stopped by the isEmpty check.
     */
    public static Observable.OnPropertyChangedCallback getViewModelToastShowCallback(IViewModel base) {
        BaseViewModel viewModel = base.getViewModel();
        return new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (!TextUtils.isEmpty(viewModel.showToast.get())) {
                    BlackToast.show(viewModel.showToast.get());
                    viewModel.showToast.set("");
                }
            }
        };
    }


    /**
     * Shows the loading view only when both the wrapped view and its LoadingLayout exist;
     * otherwise it does nothing.
     */
    public static void initData(IBaseUI base) {
        if (base.getEmptyAndLoadingView() != null && base.getLoadingLayout() != null) {
            base.setLoading();
        }
    }


    /**
     * Called with the inflated empty view. The retry button's text is replaced only if the UI
     * supplies non-empty text, but the click handler is attached whenever the button exists.
     */
    public static void initEmptyInflateListener(IBaseUI base, View emptyView) {
        TextView tv = emptyView.findViewById(R.id.retry_button);
        if (tv != null && !TextUtils.isEmpty(base.getRetryText())) {
            tv.setText(base.getRetryText());
        }
        if (tv != null) {
            tv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    base.setLoading();
                    // The 300 ms delay lets the loading view appear before initData starts;
                    // NoDoubleClickListener also drops a second tap within 2000 ms.
                    base.getRootView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            base.initData();
                        }
                    }, 300);
                }
            });
        }

    }


    /**
     * Wraps getEmptyAndLoadingView in a LoadingLayout and returns null if there is no such view.
     * onCreate stores the result, and every setLoad* method then does nothing while it is null.
     * For each layout getter, 0 means that part of the LoadingLayout is not set.
     */
    public static LoadingLayout initLoadLayout(IBaseUI base) {
        View view;
        if (base.getEmptyAndLoadingView() == null) {
            return null;
        } else {
            view = base.getEmptyAndLoadingView();
        }
        LoadingLayout loadingLayout = LoadingLayout.wrap(view);
        if (base.generateEmptyLayout() != 0) {
            loadingLayout.setEmpty(base.generateEmptyLayout());
            if (!TextUtils.isEmpty((base.getEmptyText()))) {
                loadingLayout.setEmptyText(base.getEmptyText());
            }
            if (base.getEmptyImage() != 0) {
                loadingLayout.setEmptyImage(base.getEmptyImage());
            }
            // Empty text, image and inflate listener are applied only when a custom empty layout
            // is given; the listener hands the inflated view back to the UI, which can route it to
            // initEmptyInflateListener.
            loadingLayout.setOnEmptyInflateListener(new LoadingLayout.OnInflateListener() {
                @Override
                public void onInflate(View emptyView) {
                    base.initEmptyInflateListener(emptyView);
                }
            });


        }

        if (base.generateLoadingLayout() != 0) {
            loadingLayout.setLoading(base.generateLoadingLayout());
        }
        if (base.generateTimeoutLayout() != 0) {
            loadingLayout.setError(base.generateTimeoutLayout());
        }

        // The retry listener is set in every case, not only when a timeout layout is supplied.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                base.onLoadingRetryClick();

            }
        });

        return loadingLayout;


    }


    /**
     * Fills the title bar from the root view. The centre title prefers the plain string over the
     * resource, while the right button prefers the resource over the string. Each image is shown
     * and wired only when its resource is non-zero and its view id exists in the layout.
     */
    public static void initTop(IBaseUI base) {
        if (!TextUtils.isEmpty(base.getTopCenterText())) {
            initTop(base, base.getTopCenterText());
        } else if (base.getTopCenterTextRes() != 0) {
            initTop(base, StringResolver.getString(base.getTopCenterTextRes()));
        }

        if (base.getTopRightTextRes() != 0) {
            initTopRightText(base, base.getContext().getString(base.getTopRightTextRes()));
        } else if (!TextUtils.isEmpty(base.getTopRightText())) {
            initTopRightText(base, base.getTopRightText());
        }
        if (base.getTopRightImgRes() != 0) {
            ImageView topRightImg = base.getRootView().findViewById(R.id.id_right_img);
            if (topRightImg != null) {
                topRightImg.setVisibility(View.VISIBLE);
                topRightImg.setImageResource(base.getTopRightImgRes());

                topRightImg.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        base.onTopRightImgClick();
                    }
                });


            }
        }

        if (base.getTopLeftImgRes() != 0) {
            ImageView topLeftImg = (ImageView) base.getRootView().findViewById(R.id.id_left_img);
            if (topLeftImg != null) {
                topLeftImg.setVisibility(View.VISIBLE);
                topLeftImg.setImageResource(base.getTopLeftImgRes());

                topLeftImg.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        base.onTopLeftImgClick();
                    }
                });


            }
        }
    }

    public static void initTopRightText(IBaseUI base, @StringRes final int textRes) {
        initTopRightText(base, base.getContext().getString(textRes));
    }

    /**
     * Shows and wires the right button only for non-empty text and only if the layout contains it;
     * otherwise the button keeps whatever visibility it had.
     */
    public static void initTopRightText(IBaseUI base, String textString) {
        if (!TextUtils.isEmpty(textString)) {
            TextView RightBtn = (TextView) base.getRootView().findViewById(R.id.id_right_btn);
            if (RightBtn != null) {
                RightBtn.setVisibility(View.VISIBLE);
                RightBtn.setText(textString);
                RightBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        base.onTopRightBtnClick();
                    }
                });
            }
        }
    }

    /**
     * An empty title, or a layout without the title view, leaves the current title text in place.
     */
    public static void initTop(IBaseUI base, String textString) {
        TextView tv = (TextView) base.getRootView().findViewById(R.id.title);
        if (tv != null && !TextUtils.isEmpty(textString)) {
            tv.setText(textString);
        }
    }

    /**
     * Registers the status callback, and the toast callback if enabled, on a non-null view model
     * and returns the view model, which may be null.
     */
    public static <VM extends BaseViewModel> VM initViewModel(IViewModel<VM> base) {
        VM viewModel = base.getViewModel();
        if (viewModel != null) {
            viewModel.status.addOnPropertyChangedCallback(base.getViewModelStatusCallback());
            if (base.showViewModelToast()) {
                viewModel.showToast.addOnPropertyChangedCallback(base.getViewModelToastShowCallback());
            }
        }
        return viewModel;
    }

    /**
     * Must mirror initViewModel. Removal only matches if the two callback getters return the same
     * objects that were added, and if showViewModelToast gives the same answer as it did at
     * registration.
     */
    public static void viewModelOnDestroy(IViewModel base) {
        BaseViewModel viewModel = base.getViewModel();
        if (viewModel != null) {
            viewModel.status.removeOnPropertyChangedCallback(base.getViewModelStatusCallback());
            if (base.showViewModelToast()) {
                viewModel.showToast.removeOnPropertyChangedCallback(base.getViewModelToastShowCallback());
            }
        }
    }

    /**
     * Order matters: injection runs before init, and the LoadingLayout is stored before initTop
     * and initData, so a setLoading from initData finds it. Unlike the other lifecycle methods,
     * this one does not accept a null base.
     */
    public static void onCreate(IBaseUI base) {
        base.getLifecycleSubject().onNext(ActivityEvent.CREATE);
        if (base.enableReject() && WmsInitManager.getBuilder().isEnableArouter()) {
            ARouter.getInstance().inject(base);
        }
        base.init();
        base.initView();
        base.setLoadingLayout(initLoadLayout(base));
        base.initTop();
        base.initData();

        // Either flag registers with EventBus; onDestroy unregisters on the same condition, so the
        // two checks must stay in step.
        if (base.enableEventBus() || base.enableNetworkConnectedAutoLoadData()) {
            EventBusManager.getInstance().register(base);
        }
    }


    /**
     * Null-tolerant lifecycle forwarders: each pushes its ActivityEvent into the UI's lifecycle
     * subject, and pause and resume also log the class name.
     */
    public static void onStart(@Nullable IBaseUI base) {
        if (base == null) {
            return;
        }
        base.getLifecycleSubject().onNext(ActivityEvent.START);

    }

    public static void onStop(@Nullable IBaseUI base) {
        if (base == null) {
            return;
        }
        base.getLifecycleSubject().onNext(ActivityEvent.STOP);

    }

    public static void onPause(@Nullable IBaseUI base) {
        if (base == null) {
            return;
        }
        base.getLifecycleSubject().onNext(ActivityEvent.PAUSE);
        Logger.logArgs("onPause:", base.getClass().getSimpleName());
    }

    public static void onResume(@Nullable IBaseUI base) {
        if (base == null) {
            return;
        }
        base.getLifecycleSubject().onNext(ActivityEvent.RESUME);
        Logger.logArgs("onResume:", base.getClass().getSimpleName());
    }

    public static void onDestroy(IBaseUI base) {
        if (base == null) {
            return;
        }
        base.getLifecycleSubject().onNext(ActivityEvent.DESTROY);
        if (base.enableEventBus() || base.enableNetworkConnectedAutoLoadData()) {
            EventBusManager.getInstance().unregister(base);
        }
        Logger.log("onDestroy:" + base.getClass().getSimpleName());
    }

    /**
     * Each setLoad* method does nothing until initLoadLayout has produced a layout.
     */
    public static void setLoading(IBaseUI base) {
        if (base.getLoadingLayout() == null) {
            return;
        }
        base.getLoadingLayout().showLoading();
    }

    public static void setLoadSuccess(IBaseUI base) {
        if (base.getLoadingLayout() == null) {
            return;
        }
        base.getLoadingLayout().showContent();
    }

    public static void setLoadError(IBaseUI base) {
        if (base.getLoadingLayout() == null) {
            return;
        }
        base.getLoadingLayout().showError();
    }

    public static void setLoadEmpty(IBaseUI base) {
        if (base.getLoadingLayout() == null) {
            return;
        }
        base.getLoadingLayout().showEmpty();
    }

    /**
     * Same delayed reload as the empty view's retry button: show loading, then call initData after
     * 300 ms.
     */
    public static void setLoadingRetryClick(IBaseUI base) {
        base.setLoading();
        base.getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                base.initData();
            }
        }, 300);
    }

    /**
     * Reloads only when the network is connected and the UI has opted in; if either is false, the
     * screen stays as it is.
     */
    public static void setNetworkConnectedAutoLoadData(IBaseUI base) {
        if (WifiUtils.isNetworkConnected() && base.enableNetworkConnectedAutoLoadData()) {
            base.initData();
        }
    }
}
