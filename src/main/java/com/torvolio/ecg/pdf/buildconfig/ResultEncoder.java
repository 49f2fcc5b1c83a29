/*
 * Singleton encoder for an EncodedResult message; its static block gives the result field proto
 * tag 1 and the ok field tag 2.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class ResultEncoder implements ProtoEncoder {
    static final ResultEncoder INSTANCE = new ResultEncoder();
    private static final FieldDescriptor OK_DESCRIPTOR;
    private static final FieldDescriptor RESULT_DESCRIPTOR;

    /**
     * Private, so INSTANCE is the only instance.
     */
    private ResultEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // The arguments must be an EncodedResult and an EncodingContext, or these casts throw
        // ClassCastException.
        EncodedResult encodedResult = (EncodedResult) obj;
        EncodingContext encodingContext = (EncodingContext) obj2;
        throw null;
    }

    static {
        // Tags 1 and 2 are the field numbers for these names and must stay distinct.
        FieldDescriptor.Builder instance = FieldDescriptor.builder("result");
        ProtoBuilder builder = new ProtoBuilder();
        builder.tag(1);
        RESULT_DESCRIPTOR = instance.withProperty(builder.build()).build();
        instance = FieldDescriptor.builder("ok");
        ProtoBuilder builder2 = new ProtoBuilder();
        builder2.tag(2);
        OK_DESCRIPTOR = instance.withProperty(builder2.build()).build();
    }
}
