/*
 * Holds one shared encoder, reachable through INSTANCE since the constructor is private, plus two
 * field descriptors built once in the static initializer: detectorOptions tagged 1 and errorCode
 * tagged 2.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class ErrorEventEncoder3 implements Encoder {
    static final ErrorEventEncoder3 INSTANCE = new ErrorEventEncoder3();
    private static final FieldDescriptor DETECTOR_OPTIONS_DESCRIPTOR;
    private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;
    @Override
    public final void encode(Object obj, Object qosEncoderContext) throws IOException {
        // The casts throw ClassCastException for wrong argument types before the throw below is
        // reached.
        ErrorEvent error = (ErrorEvent) obj;
        EncoderContext context = (EncoderContext) qosEncoderContext ;
        // Encoding is not supported: always throws a NullPointerException
        throw null;
    }

    static {
        FieldDescriptor.Builder detectorOptionsBuilder = FieldDescriptor.builder("detectorOptions");
        IntegerTagBuilder integerTagBuilder = new IntegerTagBuilder();
        integerTagBuilder.tag(1);
        DETECTOR_OPTIONS_DESCRIPTOR = detectorOptionsBuilder.withProperty(integerTagBuilder.build()).build();
        FieldDescriptor.Builder nullCheck = FieldDescriptor.builder("errorCode");
        IntegerTagBuilder errorCodeBuilder = new IntegerTagBuilder();
        errorCodeBuilder.tag(2);
        ERROR_CODE_DESCRIPTOR = nullCheck.withProperty(errorCodeBuilder.build()).build();
    }

    private ErrorEventEncoder3() {}
}
