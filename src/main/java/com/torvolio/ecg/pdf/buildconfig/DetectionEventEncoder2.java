/*
 * Singleton encoder for DetectionEvent that builds one descriptor per field when the class loads:
 * errorCode, isColdCall, imageInfo and detectorOptions, with tags 1 to 4. Each descriptor comes
 * from passing the name to fh1.a, then a built ProtoBuilder carrying the tag to b, then a final
 * call to a.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

/** Encoder for DetectionEvent */
final class DetectionEventEncoder2 implements ProtoEncoder {
  static final DetectionEventEncoder2 INSTANCE = new DetectionEventEncoder2();

  private static final fh1 errorCodeDescriptor;

  private static final fh1 isColdCallDescriptor;

  private static final fh1 imageInfoDescriptor;

  private static final fh1 detectorOptionsDescriptor;

  static {
    fh1.b errorCodeBuilder = fh1.a("errorCode");
    ProtoBuilder errorCodeTag = new ProtoBuilder();
    errorCodeTag.setTag(1);
    errorCodeDescriptor = errorCodeBuilder.b(errorCodeTag.build()).a();

    fh1.b isColdCallBuilder = fh1.a("isColdCall");
    ProtoBuilder isColdCallTag = new ProtoBuilder();
    isColdCallTag.setTag(2);
    isColdCallDescriptor = isColdCallBuilder.b(isColdCallTag.build()).a();

    fh1.b imageInfoBuilder = fh1.a("imageInfo");
    ProtoBuilder imageInfoTag = new ProtoBuilder();
    imageInfoTag.setTag(3);
    imageInfoDescriptor = imageInfoBuilder.b(imageInfoTag.build()).a();

    fh1.b detectorOptionsBuilder = fh1.a("detectorOptions");
    ProtoBuilder detectorOptionsTag = new ProtoBuilder();
    detectorOptionsTag.setTag(4);
    detectorOptionsDescriptor = detectorOptionsBuilder.b(detectorOptionsTag.build()).a();
  }

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    // An argument of another type fails here with a ClassCastException before the throw below is
    // reached.
    DetectionEvent detectionEvent = (DetectionEvent) obj;
    EncodingContext objectEncoderContext = (EncodingContext) context;
    // Always throws a NullPointerException.
    throw null;
  }

  /**
   * Private, so INSTANCE is the only instance.
   */
  private DetectionEventEncoder2() {}
}
