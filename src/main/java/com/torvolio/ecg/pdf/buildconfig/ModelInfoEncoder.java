package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

/**
 * Singleton encoder for model information. Its static initializer builds three field descriptors
 * once: modelType with tag 1, isDownloaded with tag 2 and modelName with tag 3.
 */
final class ModelInfoEncoder implements Encoder {
    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    static final ModelInfoEncoder INSTANCE = new ModelInfoEncoder();
    private static final FieldDescriptor modelTypeDescriptor;
    private static final FieldDescriptor isDownloadedDescriptor;
    private static final FieldDescriptor modelNameDescriptor;

    static {
        // Each field gets a new ProtoAnnotationBuilder whose tag is set before build, and the
        // resulting annotation is attached to the named descriptor builder.
        FieldDescriptor.b builder = FieldDescriptor.builder("modelType");
        ProtoAnnotationBuilder modelTypeTag = new ProtoAnnotationBuilder();
        modelTypeTag.tag(1);
        modelTypeDescriptor = builder.b(modelTypeTag.build()).build();
        FieldDescriptor.b builder2 = FieldDescriptor.builder("isDownloaded");
        ProtoAnnotationBuilder isDownloadedTag = new ProtoAnnotationBuilder();
        isDownloadedTag.tag(2);
        isDownloadedDescriptor = builder2.b(isDownloadedTag.build()).build();
        // modelName takes tag 3, following the two earlier fields in order.
        FieldDescriptor.b builder3 = FieldDescriptor.builder("modelName");
        ProtoAnnotationBuilder modelNameTag = new ProtoAnnotationBuilder();
        modelNameTag.tag(3);
        modelNameDescriptor = builder3.b(modelNameTag.build()).build();
    }

    private ModelInfoEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ModelInfo modelInfo = (ModelInfo) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        throw null;
    }
}
