/*
 * Singleton encoder for error events. Its static initializer builds two field descriptors once:
 * eventType with tag 1 and errorCode with tag 2.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class ErrorEventEncoder2 implements Encoder {
    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    static final ErrorEventEncoder2 INSTANCE = new ErrorEventEncoder2();
    private static final FieldDescriptor eventTypeDescriptor;
    private static final FieldDescriptor errorCodeDescriptor;

    static {
        // Each descriptor is built the same way: name the field, set the tag on a fresh annotation
        // builder, then attach the built annotation before building.
        FieldDescriptor.b builder = FieldDescriptor.builder("eventType");
        ProtoAnnotationBuilder eventTypeTag = new ProtoAnnotationBuilder();
        eventTypeTag.tag(1);
        eventTypeDescriptor = builder.b(eventTypeTag.build()).build();
        FieldDescriptor.b builder2 = FieldDescriptor.builder("errorCode");
        ProtoAnnotationBuilder errorCodeTag = new ProtoAnnotationBuilder();
        errorCodeTag.tag(2);
        errorCodeDescriptor = builder2.b(errorCodeTag.build()).build();
    }

    private ErrorEventEncoder2() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ErrorEvent errorEvent = (ErrorEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }
}
