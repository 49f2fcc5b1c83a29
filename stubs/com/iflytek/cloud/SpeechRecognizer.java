// Stand-in for the iFlytek speech SDK's SpeechRecognizer (the SDK and its cloud engine can't be had
// here). It recognizes nothing by itself: what it hears in a listening session is the text given to
// the run as the system property "speech.input". A session begins, ends and gives that text as one
// last result (as JSON when "result_type" is "json": {"ws":[{"cw":[{"w":TEXT}]}],"ls":true}, else
// plain); with no input it ends with a "no speech" error. Callbacks run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_SPEECH = 10118;
    public static final int ERROR_DESTROYED = 21002;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private boolean listening;
    private boolean destroyed;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.main.post(() -> listener.onInit(SUCCESS));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        if (destroyed) {
            return ERROR_DESTROYED;
        }
        String heard = System.getProperty("speech.input", "");
        listening = true;
        main.post(() -> {
            listener.onBeginOfSpeech();
            listening = false;
            listener.onEndOfSpeech();
            if (heard.trim().isEmpty()) {
                listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech was heard"));
            } else {
                listener.onResult(new RecognizerResult(resultString(heard)), true);
            }
        });
        return SUCCESS;
    }

    private String resultString(String text) {
        if (!"json".equals(parameters.get("result_type"))) {
            return text;
        }
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(segment)).put("ls", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isListening() {
        return listening;
    }

    /** Ends the session: what was heard so far is still recognized and delivered. */
    public void stopListening() {
        listening = false;
    }

    public boolean destroy() {
        main.removeCallbacksAndMessages(null);
        listening = false;
        destroyed = true;
        return true;
    }
}
