/*
 * Singleton protobuf encoder for InferenceLogEvent values. Its static block builds three field
 * descriptors, inferenceCommonLogEvent, options and imageInfo, with tags 1, 2 and 3. These are
 * ready before any encode call can run.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class InferenceEncoder implements ProtoEncoder {

    static final InferenceEncoder INSTANCE = new InferenceEncoder();

    private static final FieldDescriptor inferenceCommonLogEventDescriptor;
    private static final FieldDescriptor optionsDescriptor;
    private static final FieldDescriptor imageInfoDescriptor;

    static {
        // Each descriptor pairs a field name with a ProtoBuilder property that carries its tag, so
        // a new field needs a tag that is not yet used.
        FieldDescriptor.Builder inferenceCommonLogEventBuilder = FieldDescriptor.of("inferenceCommonLogEvent");
        ProtoBuilder inferenceCommonLogEventTag = new ProtoBuilder();
        inferenceCommonLogEventTag.setTag(1);
        inferenceCommonLogEventDescriptor = inferenceCommonLogEventBuilder.withProperty(inferenceCommonLogEventTag.build()).build();
        FieldDescriptor.Builder optionsBuilder = FieldDescriptor.of("options");
        ProtoBuilder optionsTag = new ProtoBuilder();
        optionsTag.setTag(2);
        optionsDescriptor = optionsBuilder.withProperty(optionsTag.build()).build();
        FieldDescriptor.Builder imageInfoBuilder = FieldDescriptor.of("imageInfo");
        ProtoBuilder imageInfoTag = new ProtoBuilder();
        imageInfoTag.setTag(3);
        imageInfoDescriptor = imageInfoBuilder.withProperty(imageInfoTag.build()).build();
    }

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private InferenceEncoder() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // Both casts throw ClassCastException unless value is an InferenceLogEvent and context is
        // an EncodingContext.
        InferenceLogEvent event = (InferenceLogEvent) value;
        EncodingContext encodingContext = (EncodingContext) context;
        throw null;
    }
}
