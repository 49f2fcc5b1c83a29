/*
 * A single-instance Encoder for ErrorEvent values that declares one field descriptor, errorCode,
 * with tag 1. encode casts its arguments to ErrorEvent and EncoderContext, so arguments of other
 * types fail with ClassCastException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class ErrorEventEncoder implements Encoder {

    static final ErrorEventEncoder INSTANCE = new ErrorEventEncoder();

    private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;

    static {
        // The tag is attached through a FieldTagBuilder property, and the descriptor is built once
        // at class load.
        FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
        FieldTagBuilder errorCodeTag = new FieldTagBuilder();
        errorCodeTag.setTag(1);
        ERROR_CODE_DESCRIPTOR = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
    }

    private ErrorEventEncoder() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ErrorEvent errorEvent = (ErrorEvent) value;
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
