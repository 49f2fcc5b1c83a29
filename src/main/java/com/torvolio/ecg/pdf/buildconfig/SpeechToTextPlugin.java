/*
 * Bridges a Flutter method channel to a SpeechRecognizer. attachChannel stores a Handler and
 * registers startListening, stopListening and release. startListening creates and configures the
 * recognizer on first use. Each recognizer result or error is posted through the Handler and sent
 * back over the same channel as callFlutterSpeechResult. attachChannel must run before any
 * recognition starts, because the notify methods use the handler and channel it sets.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.enums.flutter.interactive.FlutterInteractiveErrMsg;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.speech.NativeSpeechResultDTO;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechToTextPlugin {
    private static final String EMPTY_STRING = "";
    /**
     * Shared instance, created lazily by getInstance under a lock on the class.
     */
    private static SpeechToTextPlugin instance = null;
    private final String channelName = "com.elvodor.omronplus/speechToText";
    /**
     * Set by attachChannel. Each call replaces the previous channel, and all results go out on the
     * latest one.
     */
    MethodChannel channel;
    private Handler handler;
    /**
     * Null until the first startListening, and null again after release.
     */
    private SpeechRecognizer recognizer;
    private RecognizerListener recognizerListener = new RecognizerListener() {
        public void onVolumeChanged(int volume, byte[] data) {
            AppLogger.info(SpeechToTextPlugin.EMPTY_STRING, "RecognizerListener", "当前正在说话，音量大小 = " + volume + "" + data.length);
        }

        public void onBeginOfSpeech() {
            AppLogger.info(SpeechToTextPlugin.EMPTY_STRING, "RecognizerListener onBeginOfSpeech", "");
        }

        public void onEndOfSpeech() {
            AppLogger.info(SpeechToTextPlugin.EMPTY_STRING, "RecognizerListener onEndOfSpeech", "");
        }

        // Partial results arrive one by one. Each is parsed and forwarded at once, with isLast
        // marking the final piece.
        public void onResult(RecognizerResult result, boolean isLast) {
            AppLogger.info(SpeechToTextPlugin.EMPTY_STRING, "RecognizerListener onResult", result.getResultString());
            notifyResult(parseResult(result, isLast));
        }

        // Every recognizer error is reported to Flutter as the same common error code and message.
        public void onError(SpeechError error) {
            AppLogger.error(SpeechToTextPlugin.EMPTY_STRING, "RecognizerListener onError", error.getPlainDescription(true));
            notifyError();
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    private InitListener initListener = new InitListener() {
        public void onInit(int code) {
            AppLogger.info(SpeechToTextPlugin.EMPTY_STRING, "InitListener", "SpeechRecognizer init() code = " + code);
        }
    };

    public static SpeechToTextPlugin getInstance() {
        if (instance == null) {
            synchronized (SpeechToTextPlugin.class) {
                if (instance == null) {
                    instance = new SpeechToTextPlugin();
                }
            }
        }
        return instance;
    }

    private SpeechToTextPlugin() {
    }

    /**
     * The sanitized result text is always sent. sn stays -1 when the result string is not a JSON
     * object.
     */
    private NativeSpeechResultDTO parseResult(RecognizerResult result, boolean isLast) {
        String sanitize = TextSanitizer.sanitize(result.getResultString());
        int sn = -1;
        try {
            sn = new JSONObject(result.getResultString()).optInt("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new NativeSpeechResultDTO(sn, isLast, sanitize);
    }

    public void attachChannel(final Context context, BinaryMessenger messenger, Handler handler) {
        this.handler = handler;
        MethodChannel methodChannel = new MethodChannel(messenger, "com.elvodor.omronplus/speechToText");
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
                switch (methodCall.method) {
                    case "startListening":
                        // Configuration happens only when the recognizer is created. Later starts
                        // reuse it until release clears it.
                        if (SpeechToTextPlugin.this.recognizer == null) {
                            SpeechToTextPlugin.this.recognizer = SpeechRecognizer.createRecognizer(context, SpeechToTextPlugin.this.initListener);
                            SpeechToTextPlugin.this.configureRecognizer();
                        }
                        SpeechToTextPlugin.this.recognizer.startListening(SpeechToTextPlugin.this.recognizerListener);
                        // Success only acknowledges the start. The recognized text arrives later
                        // through callFlutterSpeechResult.
                        result.success("");
                        return;
                    case "stopListening":
                        // Stopping when idle or never started still replies success.
                        if (SpeechToTextPlugin.this.recognizer != null && SpeechToTextPlugin.this.recognizer.isListening()) {
                            SpeechToTextPlugin.this.recognizer.stopListening();
                        }
                        result.success("");
                        return;
                    case "release":
                        if (SpeechToTextPlugin.this.recognizer != null) {
                            // After destroy the field is cleared, so the next startListening
                            // builds and configures a new recognizer.
                            SpeechToTextPlugin.this.recognizer.destroy();
                            SpeechToTextPlugin.this.recognizer = null;
                        }
                        result.success("");
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            }
        });
    }

    /**
     * Assumes recognizer is non-null and runs once per newly created recognizer.
     */
    public void configureRecognizer() {
        this.recognizer.setParameter("params", null);
        this.recognizer.setParameter("engine_type", "cloud");
        // JSON results are needed because parseResult reads the result string as a JSON object.
        this.recognizer.setParameter("result_type", "json");
        this.recognizer.setParameter("language", "");
        this.recognizer.setParameter("", "5000");
        this.recognizer.setParameter("", "5000");
        this.recognizer.setParameter("", "1");
    }

    public void notifyError() {
        // Posting to the handler runs the channel call on the handler's thread, not the
        // recognizer's callback thread. Failures are only logged.
        this.handler.post(new Runnable() {
            public void run() {
                try {
                    new FlutterInvoker().sendError(FlutterInteractiveErrMsg.COMMON_ERROR.getErrCode(), FlutterInteractiveErrMsg.COMMON_ERROR.getErrMsg(), "").invoke(SpeechToTextPlugin.this.channel, "callFlutterSpeechResult");
                } catch (Exception e) {
                    AppLogger.exception(e, SpeechToTextPlugin.EMPTY_STRING, "callFlutterSpeechError", "");
                }
            }
        });
    }

    public void notifyResult(final NativeSpeechResultDTO result) {
        // Sends the parsed result under the same method name that errors use, so Flutter tells
        // them apart by payload.
        this.handler.post(new Runnable() {
            public void run() {
                try {
                    new FlutterInvoker().sendResult(result).invoke(SpeechToTextPlugin.this.channel, "callFlutterSpeechResult");
                } catch (Exception e) {
                    AppLogger.exception(e, SpeechToTextPlugin.EMPTY_STRING, "callFlutterSpeechResult", "");
                }
            }
        });
    }
}
