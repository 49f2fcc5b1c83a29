package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import cn.com.elvodor.omronplus.App;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import io.reactivex.rxjava3.core.Observable;

/**
 * Starts the SDKs that may only run once the user has agreed to the privacy policy: the push
 * service, whose registration result (true when it has a device id) the stream emits.
 */
public class SdkInitializer {

    public static Observable<Boolean> initSdksAsync() {
        return Observable.create(emitter -> {
            Context context = App.getAppContext();
            PushServiceFactory.init(context);
            PushServiceFactory.getCloudPushService().register(context, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    emitter.onNext(true);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    AppLogger.error("SdkInitializer", "initSdksAsync", "push register failed: " + errorCode + " " + errorMessage);
                    emitter.onNext(false);
                }
            });
        });
    }
}
