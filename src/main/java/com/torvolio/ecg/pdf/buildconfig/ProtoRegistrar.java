/*
 * Registers no extensions: registerAllExtensions leaves any given registry untouched.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ProtoRegistrar {
  private ProtoRegistrar() {}

  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {}
}
