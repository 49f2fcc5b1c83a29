/*
 * Encoder singleton for DetectionTypeInfo values, with one field descriptor named detectionType
 * tagged 1, built once in the static block at class load. encode casts its arguments first, so a
 * value or output of another type fails with a ClassCastException before the throw.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class DetectionTypeEncoder implements Encoder {
    static final DetectionTypeEncoder INSTANCE = new DetectionTypeEncoder();
    private static final FieldDescriptor descriptor;

    static {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("detectionType");
        ProtoFieldTagBuilder tagBuilder = new ProtoFieldTagBuilder();
        tagBuilder.tag(1);
        descriptor = builder.withProperty(tagBuilder.build()).build();
    }

    private DetectionTypeEncoder() {
    }

    @Override
    public void encode(Object value, Object output) throws IOException {
        DetectionTypeInfo detectionTypeInfo = (DetectionTypeInfo) value;
        EncodingContext encodingContext = (EncodingContext) output;
        // Throws a NullPointerException on every call.
        throw null;
    }
}
