/*
 * Holds observable UI state for data binding: load status, dialog visibility, message and
 * cancelability, toast text and a load-finished flag. A BehaviorSubject carries lifecycle events,
 * receiving CREATE in the constructor and DESTROY when the ViewModel is cleared. Subclasses opt
 * into ARouter field injection by overriding enableReject.
 */
package com.ixlevia.baseapp.viewmodel;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

import com.alibaba.android.arouter.launcher.ARouter;
import io.reactivex.subjects.BehaviorSubject;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.ixlevia.logger.Logger;

/**
 * ViewModel 基类
 */
public class BaseViewModel extends ViewModel {
    // UI 状态
    public ObservableField<Status> status = new ObservableField<>(Status.Loading);
    public enum Status {Loading, Success, Fail, Empty, NO_NET,NONE}

    public ObservableBoolean showDialog = new ObservableBoolean(false);
    public ObservableField<String> dialogMsg = new ObservableField<>();
    public ObservableBoolean dialogCancelable = new ObservableBoolean(true);

    //Toast消息
    public ObservableField<String> showToast = new ObservableField<>("");

    //数据是否加载结束
    public ObservableBoolean loadDataFinish = new ObservableBoolean(false);

    /**
     * Replays the latest event, so a subscriber added after construction still receives CREATE.
     */
    private BehaviorSubject<ActivityEvent> lifecycleSubject;

    public BaseViewModel() {
        getLifecycleSubject().onNext(ActivityEvent.CREATE);

        // This is called from the constructor, so an override runs before subclass field
        // initializers and should not read instance fields.
        if (enableReject()) {
            ARouter.getInstance().inject(this);
        }
    }

    protected BehaviorSubject<ActivityEvent> getLifecycleSubject() {
        if (lifecycleSubject == null)
            lifecycleSubject = BehaviorSubject.create();

        return lifecycleSubject;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        getLifecycleSubject().onNext(ActivityEvent.DESTROY);
        Logger.log(getClass().getSimpleName()+" 销毁了");
    }

    protected boolean enableReject() {
        return false;
    }
}
