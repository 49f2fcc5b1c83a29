/*
 * Firebase ObjectEncoder singleton that declares three protobuf fields: inferenceCommonLogEvent,
 * options and imageInfo, with wire tags 1, 2 and 3. The static block builds each FieldDescriptor
 * once and attaches an AtProtobuf tag to it. The private constructor makes INSTANCE the only
 * instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

final class InferenceLogEncoder implements ObjectEncoder {
    static final InferenceLogEncoder INSTANCE = new InferenceLogEncoder();
    private static final FieldDescriptor inferenceCommonLogEventDescriptor;
    private static final FieldDescriptor optionsDescriptor;
    private static final FieldDescriptor imageInfoDescriptor;

    static {
        // Each descriptor gets its own AtProtobuf builder so its tag stays separate. The tag
        // numbers are the protobuf field numbers on the wire.
        FieldDescriptor.Builder builder = FieldDescriptor.builder("inferenceCommonLogEvent");
        AtProtobuf annotation = new AtProtobuf();
        annotation.tag(1);
        inferenceCommonLogEventDescriptor = builder.withProperty(annotation.build()).build();
        FieldDescriptor.Builder builder2 = FieldDescriptor.builder("options");
        AtProtobuf annotation2 = new AtProtobuf();
        annotation2.tag(2);
        optionsDescriptor = builder2.withProperty(annotation2.build()).build();
        FieldDescriptor.Builder builder3 = FieldDescriptor.builder("imageInfo");
        AtProtobuf annotation3 = new AtProtobuf();
        annotation3.tag(3);
        imageInfoDescriptor = builder3.withProperty(annotation3.build()).build();
    }

    private InferenceLogEncoder() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // The value must be a ReservedPlaceholder and the context an ObjectEncoderContext,
        // otherwise these casts throw ClassCastException.
        ReservedPlaceholder reservedPlaceholder = (ReservedPlaceholder) value;
        ObjectEncoderContext encodingContext = (ObjectEncoderContext) context;
        // Always fails with a NullPointerException.
        throw null;
    }
}
