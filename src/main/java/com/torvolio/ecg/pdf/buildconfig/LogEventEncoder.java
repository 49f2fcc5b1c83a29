/*
 * A single-instance Encoder for LogEvent3 values. It declares three field descriptors, built once
 * at class load: logEventKey with tag 1, eventCount with tag 2 and inferenceDurationStats with tag
 * 3. encode casts its arguments to LogEvent3 and EncoderContext, so arguments of other types fail
 * with ClassCastException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class LogEventEncoder implements Encoder {

    static final LogEventEncoder INSTANCE = new LogEventEncoder();

    private static final FieldDescriptor LOG_EVENT_KEY_DESCRIPTOR;
    private static final FieldDescriptor EVENT_COUNT_DESCRIPTOR;
    private static final FieldDescriptor INFERENCE_DURATION_STATS_DESCRIPTOR;

    static {
        // Each descriptor follows the same three steps: name the field, set its tag on a fresh
        // FieldTagBuilder, and attach the built tag as a property. The three tags here are
        // distinct.
        FieldDescriptor.Builder logEventKeyBuilder = FieldDescriptor.builder("logEventKey");
        FieldTagBuilder logEventKeyTag = new FieldTagBuilder();
        logEventKeyTag.setTag(1);
        LOG_EVENT_KEY_DESCRIPTOR = logEventKeyBuilder.withProperty(logEventKeyTag.build()).build();
        FieldDescriptor.Builder eventCountBuilder = FieldDescriptor.builder("eventCount");
        FieldTagBuilder eventCountTag = new FieldTagBuilder();
        eventCountTag.setTag(2);
        EVENT_COUNT_DESCRIPTOR = eventCountBuilder.withProperty(eventCountTag.build()).build();
        FieldDescriptor.Builder inferenceDurationStatsBuilder = FieldDescriptor.builder("inferenceDurationStats");
        FieldTagBuilder inferenceDurationStatsTag = new FieldTagBuilder();
        inferenceDurationStatsTag.setTag(3);
        INFERENCE_DURATION_STATS_DESCRIPTOR = inferenceDurationStatsBuilder.withProperty(inferenceDurationStatsTag.build()).build();
    }

    private LogEventEncoder() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        LogEvent3 logEvent = (LogEvent3) value;
        EncoderContext encoderContext = (EncoderContext) context;
        throw null;
    }
}
