/*
 * Describes two fields of an ErrorInfo for a ProtoEncoder: options with tag 1 and errorCode with
 * tag 2. The static initializer builds both descriptors. The stateless INSTANCE is the only
 * instance, and encode casts its arguments to ErrorInfo and EncodingContext.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class OptionsErrorEncoder implements ProtoEncoder {
    static final OptionsErrorEncoder INSTANCE = new OptionsErrorEncoder();
    private static final FieldDescriptor OPTIONS_DESCRIPTOR;
    private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ErrorInfo errorInfo = (ErrorInfo) value;
        EncodingContext encodingContext = (EncodingContext) context;
        throw null;
    }

    static {
        // The options descriptor is built first and takes tag 1. errorCode follows and takes tag
        // 2.
        FieldDescriptor.Builder optionsBuilder = FieldDescriptor.builder("options");
        ProtoBuilder optionsProto = new ProtoBuilder();
        optionsProto.tag(1);
        OPTIONS_DESCRIPTOR = optionsBuilder.withProperty(optionsProto.build()).build();
        FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
        ProtoBuilder errorCodeProto = new ProtoBuilder();
        errorCodeProto.tag(2);
        ERROR_CODE_DESCRIPTOR = errorCodeBuilder.withProperty(errorCodeProto.build()).build();
    }

    private OptionsErrorEncoder() {
    }
}
