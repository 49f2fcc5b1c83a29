/*
 * Describes a DetectorEvent as four named field descriptors, tagged 1 through 4, and exposes one
 * shared encoder for that record type. The descriptors are built once, in the static initializer.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class EventRecordEncoder implements Encoder {
  /**
   * Sole instance, because the private constructor stops other code from creating more.
   */
  static final EventRecordEncoder INSTANCE = new EventRecordEncoder();

  private static final FieldDescriptor durationDescriptor;
  private static final FieldDescriptor detectorOptionsDescriptor;
  private static final FieldDescriptor eventTypeDescriptor;
  private static final FieldDescriptor errorCodeDescriptor;

  static {
    // Each descriptor pairs a field name with a proto annotation that carries its tag: durationMs
    // 1, detectorOptions 2, eventType 3, errorCode 4.
    FieldDescriptor.Builder durationBuilder = FieldDescriptor.builder("durationMs");
    ProtoAnnotationBuilder durationTag = new ProtoAnnotationBuilder();
    durationTag.tag(1);
    durationDescriptor = durationBuilder.withProperty(durationTag.build()).build();
    FieldDescriptor.Builder detectorOptionsBuilder = FieldDescriptor.builder("detectorOptions");
    ProtoAnnotationBuilder detectorOptionsTag = new ProtoAnnotationBuilder();
    detectorOptionsTag.tag(2);
    detectorOptionsDescriptor = detectorOptionsBuilder.withProperty(detectorOptionsTag.build()).build();
    FieldDescriptor.Builder eventTypeBuilder = FieldDescriptor.builder("eventType");
    ProtoAnnotationBuilder eventTypeTag = new ProtoAnnotationBuilder();
    eventTypeTag.tag(3);
    eventTypeDescriptor = eventTypeBuilder.withProperty(eventTypeTag.build()).build();
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
    ProtoAnnotationBuilder errorCodeTag = new ProtoAnnotationBuilder();
    errorCodeTag.tag(4);
    errorCodeDescriptor = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
  }

  private EventRecordEncoder() { }

  @Override
  public final void encode(Object value, Object context) throws IOException {
    // These casts throw ClassCastException when value is not a DetectorEvent or context is not an
    // EncoderContext.
    DetectorEvent eventRecord = (DetectorEvent) value;
    EncoderContext encoderContext = (EncoderContext) context;
    throw null;
  }
}
