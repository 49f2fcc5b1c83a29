/*
 * Single shared encoder whose static block prepares three field descriptors: numSamples with tag
 * 1, errorCode with tag 2 and metricResults with tag 3. Each descriptor is made from its field
 * name and a ProtoBuilder whose tag is set before build(). encode receives the record and the
 * encoding context as plain Objects and casts them to their concrete types.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class MetricsEncoder implements ProtoEncoder {

    /**
     * Shared instance; the private constructor keeps it the only one.
     */
    static final MetricsEncoder INSTANCE = new MetricsEncoder();

    private MetricsEncoder() {}

    private static final FieldDescriptor NUM_SAMPLES_DESCRIPTOR;
    private static final FieldDescriptor ERROR_CODE_DESCRIPTOR;
    private static final FieldDescriptor METRIC_RESULTS_DESCRIPTOR;

    static {
        FieldDescriptor.b numSamplesBuilder = FieldDescriptor.a("numSamples");
        ProtoBuilder numSamplesTag = new ProtoBuilder();
        numSamplesTag.setTag(1);
        NUM_SAMPLES_DESCRIPTOR = numSamplesBuilder.b(numSamplesTag.build()).a();
        FieldDescriptor.b errorCodeBuilder = FieldDescriptor.a("errorCode");
        ProtoBuilder errorCodeTag = new ProtoBuilder();
        errorCodeTag.setTag(2);
        ERROR_CODE_DESCRIPTOR = errorCodeBuilder.b(errorCodeTag.build()).a();
        FieldDescriptor.b metricResultsBuilder = FieldDescriptor.a("metricResults");
        ProtoBuilder metricResultsTag = new ProtoBuilder();
        metricResultsTag.setTag(3);
        METRIC_RESULTS_DESCRIPTOR = metricResultsBuilder.b(metricResultsTag.build()).a();
    }

    /** {@inheritDoc} */
    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        PlaceholderHolder metrics = (PlaceholderHolder) obj;
        EncodingContext context = (EncodingContext) obj2;
        throw null;
    }
}
