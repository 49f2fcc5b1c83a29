package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Executor;

/**
 * Static holder for the shared schedulers; it cannot be instantiated.
 */
public final class Schedulers {

    @NonNull2
    static final Scheduler SINGLE;

    @NonNull2
    static final Scheduler COMPUTATION;

    @NonNull2
    static final Scheduler IO;

    @NonNull2
    static final Scheduler TRAMPOLINE;

    @NonNull2
    static final Scheduler NEW_THREAD;


    private Schedulers() {
        throw new IllegalStateException("No instances!");
    }

    static {
        // Each default is passed as a supplier. Its holder class, and so the scheduler, is created
        // only when get() is first called.
        SINGLE = RxPlugins.initSingleScheduler(new SingleSupplier());
        COMPUTATION = RxPlugins.initComputationScheduler(new ComputationSupplier());
        IO = RxPlugins.initIoScheduler(new IoSupplier());
        // The trampoline scheduler is not routed through RxPlugins, so trampoline() returns it as
        // is.
        TRAMPOLINE = TrampolineFactory.instance();
        NEW_THREAD = RxPlugins.initNewThreadScheduler(new NewThreadSupplier());
    }

    public static void shutdown() {
        // Works on the schedulers the accessors return, so whatever RxPlugins hands back is the
        // one affected.
        computation().j();
        io().j();
        newThread().j();
        single().j();
        trampoline().j();

        // The pools are handled after every scheduler.
        SchedulerPools.shutdown();
    }

    public static void start() {
        computation().k();
        io().k();
        newThread().k();
        single().k();
        trampoline().k();

        SchedulerPools.start();
    }

    @NonNull2
    public static Scheduler computation() {
        // RxPlugins is consulted on every call; the result is not cached.
        return RxPlugins.onComputationScheduler(COMPUTATION);
    }

    @NonNull2
    public static Scheduler fromExecutor(@NonNull2 Executor executor) {
        // Creates a scheduler whose workers are not interruptible and not fair, so a worker may
        // run several queued tasks per executor submission.
        return new ExecutorScheduler(executor, false, false);
    }


    @NonNull2
    public static Scheduler fromExecutorInterruptible(@NonNull2 Executor executor, boolean interruptibleWorker) {
        return new ExecutorScheduler(executor, interruptibleWorker, false);
    }

    @NonNull2
    public static Scheduler fromExecutorFair(@NonNull2 Executor executor, boolean interruptibleWorker, boolean fair) {
        // With fair set, each task is submitted to the executor on its own.
        return new ExecutorScheduler(executor, interruptibleWorker, fair);
    }

    @NonNull2
    public static Scheduler io() {
        return RxPlugins.onIoScheduler(IO);
    }

    @NonNull2
    public static Scheduler newThread() {
        return RxPlugins.onNewThreadScheduler(NEW_THREAD);
    }

    @NonNull2
    public static Scheduler single() {
        return RxPlugins.onSingleScheduler(SINGLE);
    }

    @NonNull2
    public static Scheduler trampoline() {
        return TRAMPOLINE;
    }

    static final class SingleSupplier implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return SingleHolder.scheduler;
        }
    }

    static final class IoSupplier implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return IoHolder.scheduler;
        }
    }

    static final class NewThreadSupplier implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return NewThreadHolder.scheduler;
        }
    }

    static final class ComputationSupplier implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return ComputationHolder.scheduler;
        }
    }


    /**
     * Class initialization creates the scheduler lazily, and only once, on first access.
     */
    static final class NewThreadHolder {
        static final Scheduler scheduler = new NewThreadScheduler();
    }

    static final class IoHolder {
        static final Scheduler scheduler = new IoScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler scheduler = new ComputationScheduler();
    }

    static final class SingleHolder {
        static final Scheduler scheduler = new io.reactivex.rxjava3.internal.schedulers.SingleScheduler();
    }
}
