/*
 * Creates EcgPlatformView instances for Flutter platform views, decoding creation arguments with
 * StandardMessageCodec and giving every view the same BinaryMessenger received at construction.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class EcgPlatformViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;


    public EcgPlatformViewFactory(BinaryMessenger messager) {
        super(StandardMessageCodec.INSTANCE);
        messenger = messager;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The cast is unchecked, so creation arguments that are not a map fail here with a
        // ClassCastException, while null arguments pass through as a null map.
        Map<String, Object> params = (Map<String, Object>) args;
        return new EcgPlatformView(context,messenger,viewId,params);
    }
}
