/*
 * Builds a SchemaManager from a Context, a name and a version, each read from its own
 * InjectionProvider only when get() runs. The constructor and create() just store the providers,
 * newInstance() builds from plain values, and each get() returns a new instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

public final class ConfigFactory implements MapProvider<SchemaManager> {
  private final InjectionProvider<Context> contextProvider;

  private final InjectionProvider<String> nameProvider;

  private final InjectionProvider<Integer> versionProvider;

  public ConfigFactory(InjectionProvider<Context> contextProvider,
      InjectionProvider<String> nameProvider, InjectionProvider<Integer> versionProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.versionProvider = versionProvider;
  }

  public  static ConfigFactory create(
      InjectionProvider<Context> contextProvider,
      InjectionProvider<String> nameProvider,
      InjectionProvider<Integer> versionProvider) {
    return new ConfigFactory(contextProvider, nameProvider, versionProvider);
  }

  public  static SchemaManager newInstance(Context context, String name, int version) {
    return new SchemaManager(context, name, version);
  }

  @Override
  public final SchemaManager get() {
    // intValue() unboxes the version, so a null from versionProvider throws NullPointerException.
    return newInstance(contextProvider.get(), nameProvider.get(), versionProvider.get().intValue());
  }
}
