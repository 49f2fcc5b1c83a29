package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

/**
 * Stateless encoder shared through INSTANCE; the private constructor keeps it the only instance.
 */
final class InferenceLogEncoder implements ObjectEncoder {
    static final InferenceLogEncoder INSTANCE = new InferenceLogEncoder();
    private static final FieldDescriptor inferenceCommonLogEventDescriptor;
    private static final FieldDescriptor optionsDescriptor;
    private static final FieldDescriptor imageInfoDescriptor;

    static {
        FieldDescriptor.Builder builder = FieldDescriptor.builder("inferenceCommonLogEvent");
        AnnotationBuilder annotation = new AnnotationBuilder();
        annotation.tag(1);
        inferenceCommonLogEventDescriptor = builder.withProperty(annotation.build()).build();
        FieldDescriptor.Builder builder2 = FieldDescriptor.builder("options");
        AnnotationBuilder annotation2 = new AnnotationBuilder();
        annotation2.tag(2);
        optionsDescriptor = builder2.withProperty(annotation2.build()).build();
        FieldDescriptor.Builder builder3 = FieldDescriptor.builder("imageInfo");
        AnnotationBuilder annotation3 = new AnnotationBuilder();
        annotation3.tag(3);
        imageInfoDescriptor = builder3.withProperty(annotation3.build()).build();
    }

    private InferenceLogEncoder() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ReservedPlaceholder reservedPlaceholder = (ReservedPlaceholder) value;
        EncodingContext encodingContext = (EncodingContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }
}
