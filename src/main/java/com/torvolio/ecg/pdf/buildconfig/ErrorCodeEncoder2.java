/*
 * A single-instance Encoder for ErrorCodeEvent values that declares one field descriptor,
 * errorCode, with tag 1. encode casts its arguments to ErrorCodeEvent and EncoderContext, so
 * arguments of other types fail with ClassCastException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class ErrorCodeEncoder2 implements Encoder {

    static final ErrorCodeEncoder2 INSTANCE = new ErrorCodeEncoder2();

    private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;

    static {
        // The tag is attached through an AnnotationBuilder property, and the descriptor is built
        // once when the class loads.
        FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
        AnnotationBuilder errorCodeTag = new AnnotationBuilder();
        errorCodeTag.setTag(1);
        ERROR_CODE_DESCRIPTOR = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
    }

    private ErrorCodeEncoder2() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ErrorCodeEvent errorCodeEvent = (ErrorCodeEvent) value;
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
