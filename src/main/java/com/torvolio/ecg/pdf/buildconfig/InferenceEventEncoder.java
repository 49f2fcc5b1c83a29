/*
 * Singleton implementing um3 that builds three named descriptors in its static initializer:
 * inferenceCommonLogEvent, options and imageInfo, with integer tags 1, 2 and 3.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class InferenceEventEncoder implements um3 {

  static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();

  private static final fh1 inferenceCommonLogEventDescriptor;
  private static final fh1 optionsDescriptor;
  private static final fh1 imageInfoDescriptor;

  static {
    // Each descriptor is built the same way: fh1.a with the field name, an IntegerTag set to its
    // number, then b(...) with the built tag and a() to finish.
    fh1.b inferenceCommonLogEventBuilder = fh1.a("inferenceCommonLogEvent");
    IntegerTag inferenceCommonLogEventTag = new IntegerTag();
    inferenceCommonLogEventTag.setTag(1);
    inferenceCommonLogEventDescriptor = inferenceCommonLogEventBuilder.b(inferenceCommonLogEventTag.build()).a();
    fh1.b optionsBuilder = fh1.a("options");
    IntegerTag optionsTag = new IntegerTag();
    optionsTag.setTag(2);
    optionsDescriptor = optionsBuilder.b(optionsTag.build()).a();
    fh1.b imageInfoBuilder = fh1.a("imageInfo");
    IntegerTag imageInfoTag = new IntegerTag();
    imageInfoTag.setTag(3);
    imageInfoDescriptor = imageInfoBuilder.b(imageInfoTag.build()).a();
  }

  /**
   * The private constructor leaves INSTANCE as the only instance the class creates.
   */
  private InferenceEventEncoder() {
  }

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    InferenceEvent2 inferenceEvent = (InferenceEvent2) obj;
    EncoderContext encoderContext = (EncoderContext) obj2;
    throw null;
  }
}
