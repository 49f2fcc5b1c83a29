/*
 * Passes ProtoMessage.DEFAULT_INSTANCE to its superclass from both constructors and implements
 * ExpandMessageOrBuilder without adding members.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class MessageBuilder extends com.google.android.gms.internal.mlkit_vision_barcode_bundled.v0 implements ExpandMessageOrBuilder {
    private MessageBuilder() {
        super(ProtoMessage.DEFAULT_INSTANCE);
    }

    MessageBuilder(ProtoMessageAccessor accessor) {
        super(ProtoMessage.DEFAULT_INSTANCE);
    }
}
