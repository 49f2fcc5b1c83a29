// Stand-in for the Flutter engine's DartExecutor (the engine can't be had here). As the engine's
// BinaryMessenger it keeps the native channels' handlers; whatever plays the Dart side sets a
// DartListener to receive what the native side sends, and calls into the channels with send().
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Handler platformThread = new Handler(Looper.getMainLooper());
    private DartListener dartListener;

    /** The Dart side: receives the messages that native channels send. */
    public interface DartListener {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    /** Native -> Dart. Without a Dart side listening, the reply is null, as for an unknown channel. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryReply reply = callback == null ? r -> { } : callback;
        if (dartListener == null) {
            reply.reply(null);
        } else {
            dartListener.onMessage(channel, message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    /** Dart -> native: delivered on the platform (main) thread, as the engine does. */
    public void dispatchFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        platformThread.post(() -> {
            BinaryMessageHandler handler;
            synchronized (handlers) {
                handler = handlers.get(channel);
            }
            if (handler == null) {
                reply.reply(null);
            } else {
                handler.onMessage(message, reply);
            }
        });
    }
}
