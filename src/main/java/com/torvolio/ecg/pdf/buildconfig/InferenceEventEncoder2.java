/*
 * Singleton encoder for an InferenceEvent message. The static block builds three field
 * descriptors, each with a proto tag: logEventKey is 1, eventCount is 2 and inferenceDurationStats
 * is 3. The private constructor leaves INSTANCE as the only instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class InferenceEventEncoder2 implements ProtoEncoder {
    static final InferenceEventEncoder2 INSTANCE = new InferenceEventEncoder2();
    private static final FieldDescriptor EVENT_COUNT_DESCRIPTOR;
    private static final FieldDescriptor INFERENCE_DURATION_DESCRIPTOR;
    private static final FieldDescriptor LOG_EVENT_KEY_DESCRIPTOR;

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // The arguments must be an InferenceEvent and an EncodingContext; other types fail here
        // with ClassCastException.
        InferenceEvent inferenceEvent = (InferenceEvent) obj;
        EncodingContext encodingContext = (EncodingContext) obj2;
        throw null;
    }

    static {
        // Each tag number is the field number paired with its name, so the three must stay
        // distinct within the message.
        FieldDescriptor.Builder instance = FieldDescriptor.builder("logEventKey");
        AnnotationBuilder builder = new AnnotationBuilder();
        builder.tag(1);
        LOG_EVENT_KEY_DESCRIPTOR = instance.withProperty(builder.build()).build();
        instance = FieldDescriptor.builder("eventCount");
        AnnotationBuilder builder2 = new AnnotationBuilder();
        builder2.tag(2);
        EVENT_COUNT_DESCRIPTOR = instance.withProperty(builder2.build()).build();
        instance = FieldDescriptor.builder("inferenceDurationStats");
        AnnotationBuilder builder3 = new AnnotationBuilder();
        builder3.tag(3);
        INFERENCE_DURATION_DESCRIPTOR = instance.withProperty(builder3.build()).build();
    }

    private InferenceEventEncoder2() {
    }
}
