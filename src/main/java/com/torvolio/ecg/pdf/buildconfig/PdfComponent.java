/*
 * Wires the object graph behind event storage, scheduling, uploading and the transport runtime.
 * The private constructor runs initialize, which builds each provider from the application Context
 * in dependency order, and the two overridden getters read from the finished graph. Some providers
 * are wrapped with DoubleCheck.provider and the rest are stored as their factories return them.
 * Instances are made only through builder(), whose build step requires setApplication to have been
 * called first.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import java.util.concurrent.Executor;

final class PdfComponent extends ComponentBase {
    private InjectionProvider<Executor> executorProvider;

    private InjectionProvider<Context> applicationProvider;

    private InjectionProvider eventStoreProvider;

    private InjectionProvider<SchedulerConfig> schedulerConfigProvider;

    private InjectionProvider<NetworkClient> schedulingProvider;

    private InjectionProvider<StoreFactory> storeFactoryProvider;

    private InjectionProvider storeProvider;

    private InjectionProvider wallClockProvider;

    private InjectionProvider<EcgAnalysisService> workSchedulerProvider;

    private InjectionProvider<UploadRunner> uploadRunnerProvider;

    private InjectionProvider<WorkInitializer> workInitializerProvider;

    private InjectionProvider<TransportRuntime> transportRuntimeProvider;

    /**
     * Order matters: each factory receives the current value of a provider field, so a provider
     * has to be assigned before any later factory is given it; moving a line up would pass null.
     */
    private void initialize(final Context application) {
        executorProvider =
                DoubleCheck.provider(ExecutorModule.create());
        applicationProvider = ContextModule.create(application);
        // Built from the application context plus scheduler and clock modules; used only as an
        // input to storeProvider.
        eventStoreProvider =
                EventStoreFactory.create(
                        applicationProvider,
                        SchedulerModule.create(),
                        ClockModule.create());
        // Depends on applicationProvider and eventStoreProvider, so it must follow both.
        storeProvider =
                DoubleCheck.provider(StoreModule.create(applicationProvider, eventStoreProvider));
        wallClockProvider =
                ConfigFactory.create(
                        applicationProvider, NameModule.create(), VersionModule.create());
        // Uses wallClockProvider, assigned just above, and is then passed into schedulingProvider,
        // workSchedulerProvider, uploadRunnerProvider and workInitializerProvider.
        storeFactoryProvider =
                DoubleCheck.provider(
                        ReportDataFactory.create(
                                SchedulerModule.create(),
                                ClockModule.create(),
                                ReportModule.create(),
                                wallClockProvider));
        schedulerConfigProvider =
                SchedulerConfigFactory.create(SchedulerModule.create());
        schedulingProvider =
                SchedulingFactory.create(
                        applicationProvider,
                        storeFactoryProvider,
                        schedulerConfigProvider,
                        ClockModule.create());
        // storeFactoryProvider fills two of the five parameters here.
        workSchedulerProvider =
                ServiceProviderFactory.create(
                        executorProvider,
                        storeProvider,
                        schedulingProvider,
                        storeFactoryProvider,
                        storeFactoryProvider);
        uploadRunnerProvider =
                UploadRunnerFactory.create(
                        applicationProvider,
                        storeProvider,
                        storeFactoryProvider,
                        schedulingProvider,
                        executorProvider,
                        storeFactoryProvider,
                        SchedulerModule.create());
        workInitializerProvider =
                WorkInitializerFactory.create(
                        executorProvider,
                        storeFactoryProvider,
                        schedulingProvider,
                        storeFactoryProvider);
        // Assigned last because it takes the three providers built just before it.
        transportRuntimeProvider =
                DoubleCheck.provider(
                        TransportRuntimeFactory.create(
                                SchedulerModule.create(),
                                ClockModule.create(),
                                workSchedulerProvider,
                                uploadRunnerProvider,
                                workInitializerProvider));
    }

    private PdfComponent(Context application) {
        initialize(application);
    }

    public static Builder builder() {
        return new ComponentBuilder();
    }

    @Override
    StorageHelper getEventStore() {
        // The event store comes from storeFactoryProvider, the same provider shared across the
        // factories in initialize.
        return storeFactoryProvider.get();
    }

    @Override
    TransportRuntime getTransportRuntime() {
        return transportRuntimeProvider.get();
    }

    private static final class ComponentBuilder implements Builder {
        private Context application;

        @Override
        public ComponentBase build() {
            // Checks that setApplication has supplied a Context before the component and its graph
            // are built.
            Checks.checkBuilderRequirement(application, Context.class);
            return new PdfComponent(application);
        }

        @Override
        public ComponentBuilder setApplication(Context applica)
        {
            // Rejects a null Context when it is set, rather than later in build.
            this.application = Checks.checkNotNull(applica);

            return this;
        }
    }
}
