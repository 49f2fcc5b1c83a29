/*
 * Holds the shared RxJava schedulers and routes lookups through RxJavaPlugins hooks. The static
 * block passes each supplier to its init hook, which either calls the supplier or uses an
 * installed handler instead. The computation, io, newThread and single accessors apply the
 * matching on-hook on every call, so a hook installed later still takes effect. trampoline returns
 * its instance directly.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Executor;

public final class Schedulers {

    @NonNull
    static final Scheduler SINGLE;

    @NonNull
    static final Scheduler COMPUTATION;

    @NonNull
    static final Scheduler IO;

    @NonNull
    static final Scheduler TRAMPOLINE;

    @NonNull
    static final Scheduler NEW_THREAD;


    /**
     * Throws so the class stays a static holder, even if it is reached by reflection.
     */
    private Schedulers() {
        throw new IllegalStateException("No instances!");
    }

    static {
        SINGLE = RxJavaPlugins.initSingleScheduler(new SingleSupplier());
        COMPUTATION = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
        IO = RxJavaPlugins.initIoScheduler(new IoSupplier());
        TRAMPOLINE = TrampolineScheduler.instance();
        NEW_THREAD = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());
    }

    /**
     * Shuts down the five schedulers as the hooks return them at this moment; start calls start on
     * the same five in the same order.
     */
    public static void shutdown() {
        computation().shutdown();
        io().shutdown();
        newThread().shutdown();
        single().shutdown();
        trampoline().shutdown();
    }

    public static void start() {
        computation().start();
        io().start();
        newThread().start();
        single().start();
        trampoline().start();
    }

    @NonNull
    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(COMPUTATION);
    }

    @NonNull
    public static Scheduler fromExecutor(@NonNull Executor executor) {
        // Builds a worker that is not interruptible and not fair; the two overloads below expose
        // these flags.
        return new ExecutorScheduler(executor, false, false);
    }


    @NonNull
    public static Scheduler fromExecutorInterruptible(@NonNull Executor executor, boolean interruptibleWorker) {
        // With interruptibleWorker true, disposing a running task interrupts the thread running
        // it.
        return new ExecutorScheduler(executor, interruptibleWorker, false);
    }

    @NonNull
    public static Scheduler fromExecutorFair(@NonNull Executor executor, boolean interruptibleWorker, boolean fair) {
        // With fair true, tasks go to the executor one at a time instead of being drained in a
        // loop by one submission.
        return new ExecutorScheduler(executor, interruptibleWorker, fair);
    }

    @NonNull
    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(IO);
    }

    @NonNull
    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(NEW_THREAD);
    }

    @NonNull
    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(SINGLE);
    }

    @NonNull
    public static Scheduler trampoline() {
        // Returned without any plugin hook, unlike the other accessors.
        return TRAMPOLINE;
    }

    /**
     * Each supplier reads a holder class, so its scheduler is only built when that supplier's get
     * first runs.
     */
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
