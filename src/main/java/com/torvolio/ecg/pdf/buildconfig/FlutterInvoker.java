package com.torvolio.ecg.pdf.buildconfig;

import io.flutter.plugin.common.MethodChannel;

/**
 * One call into Flutter: the argument goes as its JSON text, as the channels send their DTOs, and
 * is logged with the method name.
 */
public class FlutterInvoker {
    private static final String TAG = "FlutterInvoker";
    private Object args;

    public FlutterInvoker withArgs(Object args) {
        this.args = args;
        return this;
    }

    /** Two values sent together, as a two-element array. */
    public FlutterInvoker withPair(Object first, Object second) {
        this.args = java.util.Arrays.asList(first, second);
        return this;
    }

    public void invoke(MethodChannel channel, String method) {
        String json = JsonUtils.toJson(args);
        AppLogger.i(TAG, method, json);
        channel.invokeMethod(method, json);
    }
}
