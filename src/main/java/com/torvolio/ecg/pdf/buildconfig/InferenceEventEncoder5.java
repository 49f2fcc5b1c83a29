/*
 * Singleton Firebase ObjectEncoder that describes three protobuf fields of an inference log event:
 * inferenceCommonLogEvent with tag 1, params with tag 2 and imageInfo with tag 3.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import java.io.IOException;

final class InferenceEventEncoder5 implements ObjectEncoder {

  static final InferenceEventEncoder5 INSTANCE = new InferenceEventEncoder5();

  /**
   * Each descriptor pairs a field name with its protobuf field number through AtProtobuf.
   */
  private static final FieldDescriptor INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR = FieldDescriptor
      .builder("inferenceCommonLogEvent")
      .withProperty(
          new AtProtobuf().tag(1).build())
      .build();

  private static final FieldDescriptor PARAMS_DESCRIPTOR = FieldDescriptor
      .builder("params")
      .withProperty(
          new AtProtobuf().tag(2).build())
      .build();

  private static final FieldDescriptor IMAGE_INFO_DESCRIPTOR = FieldDescriptor
      .builder("imageInfo")
      .withProperty(
          new AtProtobuf().tag(3).build())
      .build();

  /**
   * The private constructor leaves INSTANCE as the only instance.
   */
  private InferenceEventEncoder5() {}

  @Override
  public final void encode(Object event, Object context) throws IOException {
    throw null;
  }

}
