/*
 * Runs work on the calling thread: scheduleDirect runs a task at once, or after blocking the
 * caller for the delay, and returns an empty disposable. Workers act as a trampoline, putting each
 * task in a priority queue ordered by due time and then by arrival sequence. Whichever call finds
 * the work-in-progress counter at zero drains the queue, while nested or concurrent calls only
 * enqueue. Delayed worker tasks are wrapped so they sleep until due on the draining thread and
 * skip running once the worker is disposed.
 */
package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImmediateScheduler extends Scheduler {

	@NonNull
	@Override
	public Disposable scheduleDirect(@NonNull Runnable run) {
		// RxJavaPlugins.onSchedule lets an installed hook wrap the task; it runs synchronously, so
		// nothing is left to cancel.
		RxJavaPlugins.onSchedule(run).run();
		return EmptyDisposable.INSTANCE;
	}

	@NonNull
	@Override
	public Disposable scheduleDirect(@NonNull Runnable run, long delay, TimeUnit unit) {
		try {
			// Blocks the calling thread for the whole delay; an interrupt restores the flag,
			// reports to RxJavaPlugins and skips the task.
			unit.sleep(delay);
			RxJavaPlugins.onSchedule(run).run();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			RxJavaPlugins.onError(ex);
		}
		return EmptyDisposable.INSTANCE;
	}

	/**
	 * Constructs an ImmediateScheduler.
	 */
	ImmediateScheduler() {
	}

	private static final ImmediateScheduler INSTANCE = new ImmediateScheduler();

	/**
	 * Return the singleton instance of the immediate scheduler.
	 * @return the singleton instance of the immediate scheduler
	 */
	public static ImmediateScheduler getInstance() {
		return INSTANCE;
	}

	@NonNull
	@Override
	public Scheduler.Worker createWorker() {
		return new TrampolineWorker();
	}

	static final class TrampolineWorker extends Scheduler.Worker implements Disposable {

		/**
		 * Priority-ordered queue of pending tasks.
		 */
		final PriorityBlockingQueue<TimedTask> queue;

		volatile boolean disposed;

		/**
		 * Counts enqueue calls not yet accounted for by the drain loop; only the call that raises
		 * it from 0 drains.
		 */
		private final AtomicInteger wip = new AtomicInteger();

		/**
		 * Gives each task an increasing sequence number for ordering ties.
		 */
		final AtomicInteger counter;

		TrampolineWorker() {
			queue = new PriorityBlockingQueue<>();
			counter = new AtomicInteger();
		}

		@NonNull
		@Override
		public Disposable schedule(@NonNull Runnable run, long delay, @NonNull TimeUnit unit) {
			// Absolute due time on the worker's clock; the queue only orders by it, and
			// DelayedTask waits for it.
			long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

			return enqueue(new ImmediateScheduler.DelayedTask(run, this, execTime), execTime);
		}

		Disposable enqueue(Runnable run, long execTime) {
			if (disposed) {
				return EmptyDisposable.INSTANCE;
			}

			ImmediateScheduler.TimedTask timedRunnable = new ImmediateScheduler.TimedTask(run, execTime, counter.incrementAndGet());
			queue.add(timedRunnable);

			// The winner runs queued tasks on its own thread and returns an empty disposable
			// because its task already ran; nested schedule calls from inside a task just enqueue
			// and get a cancelling disposable.
			if (wip.getAndIncrement() == 0) {
				int missed = 1;
				for (; ; ) {
					if (disposed) {
						// Disposal during a drain drops every pending task.
						queue.clear();
						return EmptyDisposable.INSTANCE;
					}

					final ImmediateScheduler.TimedTask polled = queue.poll();
					if (polled == null) {
						// Subtracts the calls handled so far; if another enqueue arrived meanwhile
						// the result is nonzero and polling resumes, e.g. wip 2 after one extra
						// call drops to 1, then to 0 on the next empty poll.
						missed = wip.addAndGet(-missed);
						if (missed == 0) {
							return EmptyDisposable.INSTANCE;
						}
						continue;
					}

					if (!polled.disposed) {
						polled.runnable.run();
					}
				}
			}
			// Cancelling marks the task disposed and removes it from the queue
			return Disposables.fromRunnable(new ImmediateScheduler.TrampolineWorker.CancelTask(timedRunnable));
		}

		@NonNull
		@Override
		public Disposable schedule(@NonNull Runnable run) {
			// Due now, so it queues after earlier-due tasks and, at equal times, after those
			// submitted before it.
			return enqueue(run, now(TimeUnit.MILLISECONDS));
		}

		@Override
		public void dispose() {
			disposed = true;
		}

		@Override
		public boolean isDisposed() {
			return disposed;
		}

		final class CancelTask implements Runnable {
			final ImmediateScheduler.TimedTask task;

			CancelTask(ImmediateScheduler.TimedTask task) {
				this.task = task;
			}

			@Override
			public void run() {
				// Marking first also covers a task the drain already polled, which remove would no
				// longer find.
				task.disposed = true;
				queue.remove(task);
			}
		}
	}

	final static class TimedTask implements Comparable<ImmediateScheduler.TimedTask> {
		final Runnable runnable;
		final long execTime;
		final int sequence;

		/**
		 * Written by CancelTask and read by the draining thread.
		 */
		volatile boolean disposed;

		TimedTask(Runnable runnable, Long execTime, int sequence) {
			this.runnable = runnable;
			this.execTime = execTime;
			this.sequence = sequence;
		}

		@Override
		public int compareTo(ImmediateScheduler.TimedTask that) {
			// Earlier due time first; equal times fall back to the sequence, keeping submission
			// order.
			int result = ObjectHelper.compare(execTime, that.execTime);
			if (result == 0) {
				return ObjectHelper.compare(sequence, that.sequence);
			}
			return result;
		}
	}

	static final class DelayedTask implements Runnable {
		private final Runnable task;

		private final ImmediateScheduler.TrampolineWorker worker;

		private final long execTimeMillis;

		DelayedTask(Runnable task, ImmediateScheduler.TrampolineWorker worker, long execTimeMillis) {
			this.task = task;
			this.worker = worker;
			this.execTimeMillis = execTimeMillis;
		}

		@Override
		public void run() {
			// If the worker has been disposed, don't run the task
			if (worker.disposed) {
				return;
			}

			long delay = execTimeMillis;
			// If execution time is greater than now, sleep
			long workerNow = worker.now(TimeUnit.MILLISECONDS);
			if (delay > workerNow) {
				try {
					Thread.sleep(delay - workerNow);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();

					RxJavaPlugins.onError(e);
					return;
				}
			}

			// If the worker is disposed, don't run the task
			if (worker.disposed) {
				return;
			}

			task.run();
		}
	}

}
