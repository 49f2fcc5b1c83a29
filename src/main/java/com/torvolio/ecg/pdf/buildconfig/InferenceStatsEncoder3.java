/*
 * Holds the field layout behind a ProtoEncoder whose encode takes a StatsEvent and an
 * EncodingContext. Three FieldDescriptors, logEventKey, eventCount and inferenceDurationStats,
 * carry ProtoBuilder tags 1, 2 and 3. They are built once, when the class initializes, and the
 * private constructor leaves INSTANCE as the only object.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class InferenceStatsEncoder3 implements ProtoEncoder {
  static final InferenceStatsEncoder3 INSTANCE = new InferenceStatsEncoder3();
  private static final FieldDescriptor logEventKeyDescriptor;
  private static final FieldDescriptor eventCountDescriptor;
  private static final FieldDescriptor inferenceDurationStatsDescriptor;

  static {
    // Each field repeats the same steps: start a builder with the field name, set a tag on a fresh
    // ProtoBuilder, then attach the built tag as the descriptor's property.
    FieldDescriptor.Builder logEventKeyBuilder = FieldDescriptor.builder("logEventKey");
    ProtoBuilder logEventKeyTag = new ProtoBuilder();
    logEventKeyTag.tag(1);
    logEventKeyDescriptor = logEventKeyBuilder.withProperty(logEventKeyTag.build()).build();
    FieldDescriptor.Builder eventCountBuilder = FieldDescriptor.builder("eventCount");
    ProtoBuilder eventCountTag = new ProtoBuilder();
    eventCountTag.tag(2);
    eventCountDescriptor = eventCountBuilder.withProperty(eventCountTag.build()).build();
    FieldDescriptor.Builder inferenceDurationStatsBuilder = FieldDescriptor.builder("inferenceDurationStats");
    ProtoBuilder inferenceDurationStatsTag = new ProtoBuilder();
    inferenceDurationStatsTag.tag(3);
    inferenceDurationStatsDescriptor = inferenceDurationStatsBuilder.withProperty(inferenceDurationStatsTag.build()).build();
  }

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    StatsEvent statsEvent = (StatsEvent) obj;
    EncodingContext encodingContext = (EncodingContext) obj2;
    throw null;
  }

  private InferenceStatsEncoder3() {
  }
}
