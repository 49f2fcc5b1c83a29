/*
 * Singleton ValueEncoder for EventStats values. Its static block builds three field descriptors
 * named logEventKey, eventCount and inferenceDurationStats, and gives them integer tag keys 1, 2
 * and 3.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class EventStatsEncoder implements ValueEncoder {
  /**
   * The constructor is private, so this is the only instance.
   */
  static final EventStatsEncoder INSTANCE = new EventStatsEncoder();

  private static final FieldSpec LOG_EVENT_KEY_DESC;
  private static final FieldSpec EVENT_COUNT_DESC;
  private static final FieldSpec INFERENCE_DURATION_DESC;

  static {
    // Each descriptor follows the same steps: create a builder from the field name, build an
    // IntegerTagBuilder tag with a key, attach the tag, then build. The keys run 1, 2, 3 in field
    // order.
    FieldSpec.Builder logEventKeyBuilder = FieldSpec.builder("logEventKey");
    IntegerTagBuilder logEventKeyTag = new IntegerTagBuilder();
    logEventKeyTag.key(1);
    LOG_EVENT_KEY_DESC = logEventKeyBuilder.tag(logEventKeyTag.build()).build();
    FieldSpec.Builder eventCountBuilder = FieldSpec.builder("eventCount");
    IntegerTagBuilder eventCountTag = new IntegerTagBuilder();
    eventCountTag.key(2);
    EVENT_COUNT_DESC = eventCountBuilder.tag(eventCountTag.build()).build();
    FieldSpec.Builder inferenceDurationBuilder = FieldSpec.builder("inferenceDurationStats");
    IntegerTagBuilder inferenceDurationTag = new IntegerTagBuilder();
    inferenceDurationTag.key(3);
    INFERENCE_DURATION_DESC = inferenceDurationBuilder.tag(inferenceDurationTag.build()).build();
  }

  @Override
  public final void encode(Object value, Object context) throws IOException {
    EventStats stats = (EventStats) value;
    EncoderContext ctx = (EncoderContext) context;
    throw null;
  }

  private EventStatsEncoder() {}
}
