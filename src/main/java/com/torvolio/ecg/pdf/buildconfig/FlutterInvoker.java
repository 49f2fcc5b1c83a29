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

    /** A result as the channels answer: code "200", an empty message and the value as data. */
    public FlutterInvoker sendResult(Object data) {
        return withReply("200", "", data);
    }

    /** A failure: its code and message, and the data that goes with it. */
    public FlutterInvoker sendError(String code, String message, Object data) {
        return withReply(code, message, data);
    }

    private FlutterInvoker withReply(String code, String message, Object data) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        map.put("data", data);
        this.args = map;
        return this;
    }

    /** The argument as a failure payload, to which the caller adds what it knows. */
    public ErrorPayload createPayload() throws org.json.JSONException {
        ErrorPayload payload = new ErrorPayload();
        payload.put("flutterBleError", args);
        return payload;
    }

    public void invoke(MethodChannel channel, String method) {
        String json = JsonUtils.toJson(args);
        AppLogger.i(TAG, method, json);
        channel.invokeMethod(method, json);
    }
}
