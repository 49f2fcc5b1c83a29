/*
 * Non-instantiable holder whose registerAllExtensions adds nothing, leaving the given registry
 * unchanged.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

public final class ProtoExtensionRegistrar {
    private ProtoExtensionRegistrar() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
