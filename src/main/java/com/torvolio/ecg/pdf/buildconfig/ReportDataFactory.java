/*
 * Builds an EventStore from two Clock values, a StoreConfig and a SchemaManager, each read from
 * its own InjectionProvider when get() runs, so every call yields a new store.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ReportDataFactory implements MapProvider<EventStore> {
  private final InjectionProvider<Clock> firstProvider;

  private final InjectionProvider<Clock> secondProvider;

  private final InjectionProvider<StoreConfig> thirdProvider;

  private final InjectionProvider<SchemaManager> fourthProvider;

  public ReportDataFactory(InjectionProvider<Clock> firstProvider, InjectionProvider<Clock> secondProvider, InjectionProvider<StoreConfig> thirdProvider, InjectionProvider<SchemaManager> fourthProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
    this.fourthProvider = fourthProvider;
  }

  public  static ReportDataFactory create(InjectionProvider<Clock> firstProvider, InjectionProvider<Clock> secondProvider, InjectionProvider<StoreConfig> thirdProvider, InjectionProvider<SchemaManager> fourthProvider) {
    return new ReportDataFactory(firstProvider, secondProvider, thirdProvider, fourthProvider);
  }

  /**
   * The last two parameters are typed Object and cast here, so passing anything but a StoreConfig
   * and then a SchemaManager fails with ClassCastException.
   */
  public  static EventStore newInstance(Clock first, Clock second, Object third, Object fourth) {
    return new EventStore(first, second, (StoreConfig) third, (SchemaManager) fourth);
  }

  @Override
  public final EventStore get() {
    return newInstance(firstProvider.get(), secondProvider.get(), thirdProvider.get(), fourthProvider.get());
  }
}
