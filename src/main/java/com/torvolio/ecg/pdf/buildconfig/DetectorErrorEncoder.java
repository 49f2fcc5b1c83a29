/*
 * A singleton ProtoEncoder for DetectorError values, reached through INSTANCE because the
 * constructor is private. The static block builds two field descriptors, detectorOptions with tag
 * 1 and errorCode with tag 2. It gives each one a name, an AnnotationBuilder carrying the tag
 * number, and the built annotation as its property.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class DetectorErrorEncoder implements ProtoEncoder {
    static final DetectorErrorEncoder INSTANCE = new DetectorErrorEncoder();
    private static final FieldDescriptor detectorOptionsDescriptor;
    private static final FieldDescriptor errorCodeDescriptor;

    static {
        FieldDescriptor.Builder detectorOptionsBuilder = FieldDescriptor.builder("detectorOptions");
        AnnotationBuilder detectorOptionsTag = new AnnotationBuilder();
        detectorOptionsTag.setTag(1);
        detectorOptionsDescriptor = detectorOptionsBuilder.withProperty(detectorOptionsTag.build()).build();
        FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
        AnnotationBuilder errorCodeTag = new AnnotationBuilder();
        errorCodeTag.setTag(2);
        errorCodeDescriptor = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
    }

    private DetectorErrorEncoder() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both arguments are cast first, so a wrong argument type fails with ClassCastException
        // before the throw is reached.
        DetectorError detectorError = (DetectorError) obj;
        EncodingContext encodingContext = (EncodingContext) obj2;
        // Encoding is not supported here; always fails with a NullPointerException.
        throw null;
    }
}
