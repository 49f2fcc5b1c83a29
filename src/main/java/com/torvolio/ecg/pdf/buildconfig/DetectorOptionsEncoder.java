/*
 * Singleton encoder for DetectorOptionsInfo whose static initializer builds two field descriptors,
 * detectorOptions with tag 1 and errorCode with tag 2, for use when a value is written to an
 * EncodingContext.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

/**
 * {@link Encoder} for encoding {@link DetectorOptionsInfo} values.
 */
final class DetectorOptionsEncoder
  implements Encoder
{

  static final DetectorOptionsEncoder INSTANCE = new DetectorOptionsEncoder();

  /**
   * Field descriptor for the detector options field.
   */
  private static final FieldDescriptor DETECTOR_OPTIONS_DESCRIPTOR;

  /**
   * Field descriptor for the error code field.
   */
  private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;

  static {
    // Each descriptor pairs a field name with an annotation holding its tag number, built through
    // separate builders so the two tags stay apart.
    FieldDescriptor.Builder detectorOptionsBuilder = FieldDescriptor.builder("detectorOptions");
    AnnotationBuilder detectorOptionsTag = new AnnotationBuilder();
    detectorOptionsTag.tag(1);
    DETECTOR_OPTIONS_DESCRIPTOR = detectorOptionsBuilder.withProperty(detectorOptionsTag.build()).build();
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
    AnnotationBuilder errorCodeTag = new AnnotationBuilder();
    errorCodeTag.tag(2);
    ERROR_CODE_DESCRIPTOR = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
  }

  private DetectorOptionsEncoder() {}

  @Override
  public final void encode(Object value, Object context)
    throws IOException
  {
    // Both casts throw ClassCastException when the encoder is handed any other types.
    DetectorOptionsInfo barcodeOptions = (DetectorOptionsInfo) value;
    EncodingContext encoding = (EncodingContext) context;
    throw null;
  }
}
