/*
 * An empty hook: register accepts a protobuf ExtensionRegistryLite and adds nothing to it.
 */
package com.torvolio.ecg.pdf.buildconfig;

/**
 * Extension registration hook; registers nothing.
 */
public final class TinkConfigRegistrar {
    private TinkConfigRegistrar() {
    }

    public static void register(com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite registry) {
    }
}
