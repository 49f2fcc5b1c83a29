/*
 * Single shared encoder tied to one field descriptor named detectionType whose proto property
 * carries tag 1.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class DetectionTypeEncoder2 implements Encoder {
    static final DetectionTypeEncoder2 INSTANCE = new DetectionTypeEncoder2();
    private static final FieldDescriptor detectionTypeDescriptor;

    static {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("detectionType");
        ProtoBuilder protoBuilder = new ProtoBuilder();
        protoBuilder.setTag(1);
        detectionTypeDescriptor = builder.withProperty(protoBuilder.build()).build();
    }

    private DetectionTypeEncoder2() {
    }

    @Override
    public final void encode(Object value, Object context)
            throws IOException {
        // The casts require a DetectionEvent2 value and an EncoderContext, otherwise
        // ClassCastException is thrown.
        DetectionEvent2 detectionEvent = (DetectionEvent2) value;
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
