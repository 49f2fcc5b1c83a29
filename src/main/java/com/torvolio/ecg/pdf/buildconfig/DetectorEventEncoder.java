/*
 * Holds one shared encoder for DetectorEvent values, with descriptors for its three fields built
 * once in a static block. Each descriptor carries an annotation whose tag numbers the fields 1 to
 * 3. encode casts its two arguments to DetectorEvent and EncoderContext.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class DetectorEventEncoder implements Encoder {
  /**
   * The constructor is private, so this is the only instance.
   */
  static final DetectorEventEncoder INSTANCE = new DetectorEventEncoder();
  private static final FieldDescriptor DETECTOR_OPTIONS_DESCRIPTOR;
  private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;
  private static final FieldDescriptor DURATION_MS_DESCRIPTOR;

  static {
    // Each descriptor is made the same way: a builder from the field name, an annotation with a
    // tag, then build.
    FieldDescriptor.Builder detectorOptionsBuilder = FieldDescriptor.builder("detectorOptions");
    AnnotationBuilder detectorOptionsAnnotation = new AnnotationBuilder();
    detectorOptionsAnnotation.setTag(1);
    DETECTOR_OPTIONS_DESCRIPTOR =
        detectorOptionsBuilder.withAnnotation(detectorOptionsAnnotation.build()).build();
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
    AnnotationBuilder errorCodeAnnotation = new AnnotationBuilder();
    errorCodeAnnotation.setTag(2);
    ERROR_CODE_DESCRIPTOR =
        errorCodeBuilder.withAnnotation(errorCodeAnnotation.build()).build();
    FieldDescriptor.Builder durationMsBuilder = FieldDescriptor.builder("durationMs");
    AnnotationBuilder durationMsAnnotation = new AnnotationBuilder();
    durationMsAnnotation.setTag(3);
    DURATION_MS_DESCRIPTOR =
        durationMsBuilder.withAnnotation(durationMsAnnotation.build()).build();
  }

  private DetectorEventEncoder() {
  }

  @Override
  public final void encode(
      Object instance, Object context) throws IOException {
    // An argument of the wrong type fails here with a ClassCastException.
    DetectorEvent detectorEvent = (DetectorEvent) instance;
    EncoderContext encoderContext = (EncoderContext) context;
    throw null;
  }
}
