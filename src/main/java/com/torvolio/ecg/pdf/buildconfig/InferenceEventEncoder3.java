package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

/**
 * Singleton encoder for inference events. Its static initializer builds three field descriptors
 * once: logEventKey with tag 1, eventCount with tag 2 and inferenceDurationStats with tag 3.
 */
final class InferenceEventEncoder3 implements Encoder {
    /**
     * Shared instance; the private constructor keeps it the only one, so the descriptors are
     * created a single time per class load.
     */
    static final InferenceEventEncoder3 INSTANCE = new InferenceEventEncoder3();
    private static final FieldDescriptor logEventKeyDescriptor;
    private static final FieldDescriptor eventCountDescriptor;
    private static final FieldDescriptor inferenceDurationStatsDescriptor;

    static {
        // Each descriptor takes its tag from an IntegerTagBuilder. The field name is set first,
        // then the built tag is attached and the descriptor is built.
        FieldDescriptor.b builder = FieldDescriptor.builder("logEventKey");
        IntegerTagBuilder logEventKeyTag = new IntegerTagBuilder();
        logEventKeyTag.tag(1);
        logEventKeyDescriptor = builder.b(logEventKeyTag.build()).build();
        FieldDescriptor.b builder2 = FieldDescriptor.builder("eventCount");
        IntegerTagBuilder eventCountTag = new IntegerTagBuilder();
        eventCountTag.tag(2);
        eventCountDescriptor = builder2.b(eventCountTag.build()).build();
        // Tags run 1 to 3 in declaration order, with a new builder for each field so that no tag
        // value carries over.
        FieldDescriptor.b builder3 = FieldDescriptor.builder("inferenceDurationStats");
        IntegerTagBuilder inferenceDurationStatsTag = new IntegerTagBuilder();
        inferenceDurationStatsTag.tag(3);
        inferenceDurationStatsDescriptor = builder3.b(inferenceDurationStatsTag.build()).build();
    }

    private InferenceEventEncoder3() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        InferenceEvent inferenceEvent = (InferenceEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }
}
