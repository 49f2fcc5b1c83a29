/*
 * Defines one shared encoder for DetectionEvent values, with three field descriptors
 * (detectorOptions, errorCode and durationMs) built once when the class loads. encode() receives
 * the event and an EncoderContext as plain Objects and casts each.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class DetectionEventEncoder implements Encoder {
  /**
   * The only instance, since the private constructor prevents others.
   */
  static final DetectionEventEncoder INSTANCE = new DetectionEventEncoder();

  private static final FieldDescriptor DETECTOR_OPTIONS_DESCRIPTOR;

  private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;

  private static final FieldDescriptor DURATION_MS_DESCRIPTOR;

  static {
    // Each descriptor pairs a field name with a ProtoBuilder tag, numbered 1, 2 and 3 in field
    // order, so no two fields share a tag.
    FieldDescriptor.Builder detectorOptionsBuilder = FieldDescriptor.builder("detectorOptions");
    ProtoBuilder detectorOptionsTag = new ProtoBuilder();
    detectorOptionsTag.tag(1);
    DETECTOR_OPTIONS_DESCRIPTOR = detectorOptionsBuilder.withProperty(detectorOptionsTag.build()).build();
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
    ProtoBuilder errorCodeTag = new ProtoBuilder();
    errorCodeTag.tag(2);
    ERROR_CODE_DESCRIPTOR = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
    FieldDescriptor.Builder durationMsBuilder = FieldDescriptor.builder("durationMs");
    ProtoBuilder durationMsTag = new ProtoBuilder();
    durationMsTag.tag(3);
    DURATION_MS_DESCRIPTOR = durationMsBuilder.withProperty(durationMsTag.build()).build();
  }

  private DetectionEventEncoder() {}

  @Override
  public void encode(Object obj, Object rawValue) throws IOException {
    DetectionEvent translated = (DetectionEvent) obj;
    EncoderContext dataEncoder = (EncoderContext) rawValue;
    throw null;
  }
}
