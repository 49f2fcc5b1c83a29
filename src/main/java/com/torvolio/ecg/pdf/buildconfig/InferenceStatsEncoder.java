/*
 * A singleton ProtoEncoder for InferenceStats values, with three field descriptors built once in
 * the static block. The fields are logEventKey with tag 1, eventCount with tag 2 and
 * inferenceDurationStats with tag 3.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class InferenceStatsEncoder implements ProtoEncoder {
    /**
     * The only instance, because the constructor is private.
     */
    static final InferenceStatsEncoder INSTANCE = new InferenceStatsEncoder();
    private static final FieldDescriptor logEventKeyDescriptor;
    private static final FieldDescriptor eventCountDescriptor;
    private static final FieldDescriptor inferenceDurationStatsDescriptor;

    static {
        // Each descriptor follows the same steps: name the field, set its tag on a new
        // ProtoBuilder, then attach the built tag as the descriptor's property. Every field needs
        // its own builder, so tags are not shared between fields.
        FieldDescriptor.Builder logEventKeyBuilder = FieldDescriptor.builder("logEventKey");
        ProtoBuilder logEventKeyTag = new ProtoBuilder();
        logEventKeyTag.setTag(1);
        logEventKeyDescriptor = logEventKeyBuilder.withProperty(logEventKeyTag.build()).build();
        FieldDescriptor.Builder eventCountBuilder = FieldDescriptor.builder("eventCount");
        ProtoBuilder eventCountTag = new ProtoBuilder();
        eventCountTag.setTag(2);
        eventCountDescriptor = eventCountBuilder.withProperty(eventCountTag.build()).build();
        FieldDescriptor.Builder inferenceDurationStatsBuilder = FieldDescriptor.builder("inferenceDurationStats");
        ProtoBuilder inferenceDurationStatsTag = new ProtoBuilder();
        inferenceDurationStatsTag.setTag(3);
        inferenceDurationStatsDescriptor = inferenceDurationStatsBuilder.withProperty(inferenceDurationStatsTag.build()).build();
    }

    private InferenceStatsEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both arguments are cast before the throw, so an argument of the wrong type fails with
        // ClassCastException first.
        InferenceStats inferenceStats = (InferenceStats) obj;
        EncodingContext encodingContext = (EncodingContext) obj2;
        // Encoding is not supported here; always fails with a NullPointerException.
        throw null;
    }
}
