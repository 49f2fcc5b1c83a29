/*
 * Singleton encoder for EventLog that builds one descriptor per field when the class loads:
 * logEventKey, eventCount and inferenceDurationStats with tags 1 to 3. Each comes from fh1.a with
 * the name, b with a built ProtoBuilder tag, and a final call to a.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

/** Encoder for EventLog */
final class EventLogEncoder implements ProtoEncoder {
  static final EventLogEncoder INSTANCE = new EventLogEncoder();

  private static final fh1 logEventKeyDescriptor;

  private static final fh1 eventCountDescriptor;

  private static final fh1 inferenceDurationStatsDescriptor;

  static {
    fh1.b logEventKeyBuilder = fh1.a("logEventKey");
    ProtoBuilder logEventKeyTag = new ProtoBuilder();
    logEventKeyTag.setTag(1);
    logEventKeyDescriptor = logEventKeyBuilder.b(logEventKeyTag.build()).a();

    fh1.b eventCountBuilder = fh1.a("eventCount");
    ProtoBuilder eventCountTag = new ProtoBuilder();
    eventCountTag.setTag(2);
    eventCountDescriptor = eventCountBuilder.b(eventCountTag.build()).a();

    fh1.b inferenceDurationStatsBuilder = fh1.a("inferenceDurationStats");
    ProtoBuilder inferenceDurationStatsTag = new ProtoBuilder();
    inferenceDurationStatsTag.setTag(3);
    inferenceDurationStatsDescriptor =
        inferenceDurationStatsBuilder.b(inferenceDurationStatsTag.build()).a();
  }

  @Override
  public final void encode(Object object, Object context) throws IOException {
    // An object that is not an EventLog, or a context that is not an EncodingContext, fails here
    // with a ClassCastException before the throw.
    EventLog eventLog = (EventLog) object;
    EncodingContext objectEncoderContext = (EncodingContext) context;
    // Always throws a NullPointerException.
    throw null;
  }

  private EventLogEncoder() {}
}
