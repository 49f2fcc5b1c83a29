// Stand-in for Flutter's MethodChannel (the engine can't be had here): method calls are a list
// [method, arguments] and replies a list [kind, value...] encoded with the StandardMessageCodec and
// carried by the BinaryMessenger.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, codec.encodeMessage(Arrays.asList(method, arguments)), reply -> {
            if (callback == null) {
                return;
            }
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            // Flutter catches and logs a RuntimeException thrown while decoding or handing over
            // the reply; here it reaches the messenger.
            List<?> r = (List<?>) codec.decodeMessage(reply);
            if ("success".equals(r.get(0))) {
                callback.success(r.get(1));
            } else {
                callback.error((String) r.get(1), (String) r.get(2), r.get(3));
            }
        });
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            List<?> call = (List<?>) codec.decodeMessage(message);
            // Flutter catches a RuntimeException thrown by the handler and replies with an error;
            // this stub lets it propagate and sends no reply.
            handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(codec.encodeMessage(Arrays.asList("success", result)));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(codec.encodeMessage(Arrays.asList("error", errorCode, errorMessage, errorDetails)));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
