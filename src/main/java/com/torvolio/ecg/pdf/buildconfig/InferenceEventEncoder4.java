/*
 * Singleton encoder for InferenceEvent objects, reached through INSTANCE because the constructor
 * is private. Its class initializer builds three field descriptors, named inferenceCommonLogEvent,
 * options and imageInfo, whose annotations carry tags 1, 2 and 3 in that order, so the descriptors
 * exist before encode can run.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class InferenceEventEncoder4 implements ProtoEncoder {

    static final InferenceEventEncoder4 INSTANCE = new InferenceEventEncoder4();

    private static final FieldDescriptor inferenceCommonLogEventDescriptor;
    private static final FieldDescriptor optionsDescriptor;
    private static final FieldDescriptor imageInfoDescriptor;

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        InferenceEvent inferenceEvent = (InferenceEvent) obj;
        EncodingContext encodingContext = (EncodingContext) obj2;
        throw null;
    }

    private InferenceEventEncoder4() {
    }

    static {
        // Each descriptor is built the same way: a named builder, then an annotation holding the
        // tag number, then withProperty to attach that annotation.
        FieldDescriptor.Builder commonLogEventBuilder = FieldDescriptor.builder("inferenceCommonLogEvent");
        AnnotationBuilder commonLogEventTag = new AnnotationBuilder();
        commonLogEventTag.tag(1);
        inferenceCommonLogEventDescriptor = commonLogEventBuilder.withProperty(commonLogEventTag.build()).build();
        FieldDescriptor.Builder optionsBuilder = FieldDescriptor.builder("options");
        AnnotationBuilder optionsTag = new AnnotationBuilder();
        optionsTag.tag(2);
        optionsDescriptor = optionsBuilder.withProperty(optionsTag.build()).build();
        FieldDescriptor.Builder imageInfoBuilder = FieldDescriptor.builder("imageInfo");
        AnnotationBuilder imageInfoTag = new AnnotationBuilder();
        imageInfoTag.tag(3);
        imageInfoDescriptor = imageInfoBuilder.withProperty(imageInfoTag.build()).build();

    }
}
