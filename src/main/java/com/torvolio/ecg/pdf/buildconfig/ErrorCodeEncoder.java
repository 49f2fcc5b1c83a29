/*
 * Defines one shared encoder for ErrorCodeEvent values, whose single field descriptor, errorCode,
 * is built with tag 1 when the class loads.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class ErrorCodeEncoder implements Encoder {
  static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

  private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;

  static {
    FieldDescriptor.Builder builder = FieldDescriptor.builder("errorCode");
    ProtoBuilder tagBuilder = new ProtoBuilder();
    tagBuilder.tag(1);
    ERROR_CODE_DESCRIPTOR = builder.withProperty(tagBuilder.build()).build();
  }

  private ErrorCodeEncoder() {}

  @Override
  public void encode(Object obj, Object rawValue) throws IOException {
    // Both arguments arrive as Object, so a mismatched type throws ClassCastException on these
    // casts.
    ErrorCodeEvent event = (ErrorCodeEvent) obj;
    EncoderContext dataEncoder = (EncoderContext) rawValue;
    throw null;
  }
}
