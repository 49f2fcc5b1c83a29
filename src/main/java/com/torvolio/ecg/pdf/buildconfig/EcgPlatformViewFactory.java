package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import java.util.Map;

public class EcgPlatformViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;


    public EcgPlatformViewFactory(BinaryMessenger messager) {
        super(io.flutter.plugin.common.b.b_3);
        messenger = messager;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // args must be null or a Map with String keys. Any other type throws ClassCastException.
        Map<String, Object> params = (Map<String, Object>) args;
        return new EcgPlatformView(context,messenger,viewId,params);
    }
}
