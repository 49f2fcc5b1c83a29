/*
 * Supplies a transport for byte-array payloads from the given factory, named FIREBASE_ML_SDK,
 * encoded as proto and converted by PayloadTransformer; each get call asks the factory again.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class FirebaseMlTransportSupplier implements ExecutorSupplier {
    public final TransportFactory transport;

    @Override
    public final Object get() {
        return this.transport.getTransport("FIREBASE_ML_SDK", byte[].class, Encoding.of("proto"), PayloadTransformer.INSTANCE);
    }

    public FirebaseMlTransportSupplier(TransportFactory transportFactory) {
        this.transport = transportFactory;
    }
}
