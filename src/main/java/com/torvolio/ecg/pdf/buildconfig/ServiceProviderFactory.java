/*
 * Factory that builds a new EcgAnalysisService on each get() call. Each call pulls an executor,
 * value lookup, network client, storage helper and task scheduler from five injected providers.
 * Instances come from the constructor or the static create. newInstance skips the providers for
 * callers that already hold the dependencies.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.concurrent.Executor;

public final class ServiceProviderFactory implements MapProvider<EcgAnalysisService> {
  private final InjectionProvider<Executor> executorProvider;

  private final InjectionProvider<ValueLookup> configProvider;

  private final InjectionProvider<NetworkClient> clientProvider;

  private final InjectionProvider<StorageHelper> helperProvider;

  private final InjectionProvider<TaskScheduler> schedulerProvider;

  public ServiceProviderFactory(InjectionProvider<Executor> executorProvider,
      InjectionProvider<ValueLookup> configProvider, InjectionProvider<NetworkClient> clientProvider,
      InjectionProvider<StorageHelper> helperProvider,
      InjectionProvider<TaskScheduler> schedulerProvider) {
    this.executorProvider = executorProvider;
    this.configProvider = configProvider;
    this.clientProvider = clientProvider;
    this.helperProvider = helperProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EcgAnalysisService get() {
    // Every call queries all five providers again, so whether services share dependencies depends
    // on those providers. The argument order must match newInstance's parameters.
    return newInstance(executorProvider.get(), configProvider.get(), clientProvider.get(), helperProvider.get(), schedulerProvider.get());
  }

  /**
   * Static equivalent of the constructor, which stores the providers without calling them.
   */
  public static ServiceProviderFactory create(InjectionProvider<Executor> executorProvider,
      InjectionProvider<ValueLookup> configProvider, InjectionProvider<NetworkClient> clientProvider,
      InjectionProvider<StorageHelper> helperProvider,
      InjectionProvider<TaskScheduler> schedulerProvider) {
    return new ServiceProviderFactory(executorProvider, configProvider, clientProvider, helperProvider, schedulerProvider);
  }

  /**
   * Builds the service directly from ready dependencies, in the order the EcgAnalysisService
   * constructor expects.
   */
  public static EcgAnalysisService newInstance(Executor executor, ValueLookup config, NetworkClient client,
      StorageHelper helper, TaskScheduler scheduler) {
    return new EcgAnalysisService(executor, config, client, helper, scheduler);
  }
}
