/*
 * Encoder for LogEvent2 values, shared through one static instance. Its static initializer builds
 * three FieldDescriptors: logEventKey with tag 1, eventCount with tag 2 and inferenceDurationStats
 * with tag 3.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class InferenceStatsEncoder2 implements ObjectEncoder {
  /**
   * The private constructor makes this field the only instance.
   */
  static final InferenceStatsEncoder2 instance = new InferenceStatsEncoder2();

  private static final FieldDescriptor logEventKeyDescriptor;

  private static final FieldDescriptor eventCountDescriptor;

  private static final FieldDescriptor inferenceDurationStatsDescriptor;

  private InferenceStatsEncoder2() {}

  @Override
  public final void encode(Object o, Object o2) throws IOException {
    LogEvent2 logEvent2 = (LogEvent2) o;
    ObjectEncoderContext ctx = (ObjectEncoderContext) o2;
    throw null;
  }


  static {
    // Each descriptor pairs a field name with an annotation carrying its tag number. In tag-based
    // output the tag, not the name, identifies the field, so renumbering a tag changes the encoded
    // form.
    FieldDescriptor.Builder logEventKeyBuilder = FieldDescriptor.builder("logEventKey");
    AnnotationBuilder logEventKeyAnnotation = new AnnotationBuilder();
    logEventKeyAnnotation.tag(1);
    logEventKeyDescriptor = logEventKeyBuilder.annotation(logEventKeyAnnotation.build()).build();

    FieldDescriptor.Builder eventCountBuilder = FieldDescriptor.builder("eventCount");
    AnnotationBuilder eventCountAnnotation = new AnnotationBuilder();
    eventCountAnnotation.tag(2);
    eventCountDescriptor = eventCountBuilder.annotation(eventCountAnnotation.build()).build();

    FieldDescriptor.Builder inferenceDurationStatsBuilder = FieldDescriptor.builder("inferenceDurationStats");
    AnnotationBuilder inferenceDurationStatsAnnotation = new AnnotationBuilder();
    inferenceDurationStatsAnnotation.tag(3);
    inferenceDurationStatsDescriptor =
        inferenceDurationStatsBuilder.annotation(inferenceDurationStatsAnnotation.build()).build();
  }

}
