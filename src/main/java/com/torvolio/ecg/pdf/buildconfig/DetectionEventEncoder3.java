/*
 * Describes four fields of a DetectionEvent for a ProtoEncoder. The fields are durationMs,
 * detectorOptions, eventType and errorCode. The static initializer gives each FieldDescriptor a
 * distinct integer tag from 1 to 4. The class holds no per-call state and is reached through the
 * single INSTANCE. encode casts its arguments to DetectionEvent and EncodingContext.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class DetectionEventEncoder3 implements ProtoEncoder {
    /**
     * INSTANCE is built before the static block runs, which works only because the constructor
     * reads none of the descriptors.
     */
    static final DetectionEventEncoder3 INSTANCE = new DetectionEventEncoder3();
    private static final FieldDescriptor DURATION_MS_DESCRIPTOR;
    private static final FieldDescriptor DETECTOR_OPTIONS_DESCRIPTOR;
    private static final FieldDescriptor EVENT_TYPE_DESCRIPTOR;
    private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;

    @Override
    public final void encode(Object value, Object context) throws IOException {
        DetectionEvent detectionEvent = (DetectionEvent) value;
        EncodingContext encodingContext = (EncodingContext) context;
        throw null;
    }

    static {
        // Each descriptor pairs a field name with a tag property. The tags follow the declaration
        // order 1, 2, 3 and 4, and no two are equal.
        FieldDescriptor.Builder durationMsBuilder = FieldDescriptor.builder("durationMs");
        IntegerTagBuilder durationTag = new IntegerTagBuilder();
        durationTag.tag(1);
        DURATION_MS_DESCRIPTOR = durationMsBuilder.withProperty(durationTag.build()).build();
        FieldDescriptor.Builder detectorOptionsBuilder = FieldDescriptor.builder("detectorOptions");
        IntegerTagBuilder detectorOptionsTag = new IntegerTagBuilder();
        detectorOptionsTag.tag(2);
        DETECTOR_OPTIONS_DESCRIPTOR = detectorOptionsBuilder.withProperty(detectorOptionsTag.build()).build();
        FieldDescriptor.Builder eventTypeBuilder = FieldDescriptor.builder("eventType");
        IntegerTagBuilder eventTypeTag = new IntegerTagBuilder();
        eventTypeTag.tag(3);
        EVENT_TYPE_DESCRIPTOR = eventTypeBuilder.withProperty(eventTypeTag.build()).build();
        FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
        IntegerTagBuilder errorCodeTag = new IntegerTagBuilder();
        errorCodeTag.tag(4);
        ERROR_CODE_DESCRIPTOR = errorCodeBuilder.withProperty(errorCodeTag.build()).build();
    }

    private DetectionEventEncoder3() {
    }
}
