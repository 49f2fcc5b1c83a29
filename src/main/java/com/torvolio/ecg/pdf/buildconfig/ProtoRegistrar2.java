/*
 * Registers no extensions: register leaves the given registry unchanged, and no instance can be
 * made.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ProtoRegistrar2 {
  private ProtoRegistrar2() {}

  public static void register(com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite registry) {}
}
