/*
 * Encoder singleton for ErrorCodeInfo values, with one field descriptor named errorCode tagged 1,
 * built once in the static block at class load. encode casts its arguments first, so other types
 * fail with a ClassCastException before the throw.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class ErrorCodeEncoder3 implements Encoder {
    static final ErrorCodeEncoder3 INSTANCE = new ErrorCodeEncoder3();
    private static final FieldDescriptor descriptor;

    static {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("errorCode");
        ProtoTagBuilder tagBuilder = new ProtoTagBuilder();
        tagBuilder.tag(1);
        descriptor = builder.withProperty(tagBuilder.build()).build();
    }

    private ErrorCodeEncoder3() {
    }

    @Override
    public void encode(Object value, Object output) throws IOException {
        ErrorCodeInfo errorCodeInfo = (ErrorCodeInfo) value;
        EncodingContext encodingContext = (EncodingContext) output;
        // Throws a NullPointerException on every call.
        throw null;
    }
}
