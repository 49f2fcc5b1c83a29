// Stand-in for the Flutter engine's BinaryMessenger (the engine can't be had here): it carries
// encoded method-channel messages between the native channels and whatever plays the Dart side.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends an encoded message on the channel to the Dart side; the reply arrives encoded, or null. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Registers the handler for messages that the Dart side sends on the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
