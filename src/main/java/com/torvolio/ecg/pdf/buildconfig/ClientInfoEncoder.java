/*
 * Encodes ClientInfo objects through a single shared instance. Its field descriptors name language
 * as proto tag 1 and errorCode as proto tag 2. encode casts both arguments, so a caller passing
 * anything other than a ClientInfo and an EncodingContext gets a ClassCastException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.io.IOException;

final class ClientInfoEncoder implements Encoder {
    static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();

    private static final FieldDescriptor LANGUAGE_DESCRIPTOR = FieldDescriptor.builder("language").withProperty(new ProtoBuilder().tag(1).build()).build();
    private static final FieldDescriptor ERROR_CODE_DESCRIPTOR = FieldDescriptor.builder("errorCode").withProperty(new ProtoBuilder().tag(2).build()).build();

    @Override
    public void encode(Object o, Object o2) throws IOException {
        ClientInfo clientInfo = (ClientInfo) o;
        EncodingContext encoderContext = (EncodingContext) o2;
        throw null;
    }

    private ClientInfoEncoder() {
    }
}
