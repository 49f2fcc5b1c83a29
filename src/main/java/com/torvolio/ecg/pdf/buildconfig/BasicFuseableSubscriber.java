package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.fuseable.QueueSubscription;
import org.reactivestreams.Subscription;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

/**
 * A Subscriber implementation that can support fusion and performs the basic tracking
 * work of onSubscribe, requesting and cancelling.
 *
 * @param <T> the upstream value type
 * @param <R> the downstream value type
 */
public abstract class BasicFuseableSubscriber<T, R> implements FlowableSubscriber<T>, QueueSubscription<R> {
  /** The actual Subscriber. */
  protected final FlowableSubscriber<? super R> downstream;

  /** The subscription. */
  protected Subscription upstream;

  /** The upstream's QueueSubscription if not null. */
  protected QueueSubscription<T> queue;

  /** Flag indicating no further onXXX event should be accepted. */
  protected boolean done;

  /** Holds the established fusion mode of the upstream. */
  protected int sourceMode;

  public BasicFuseableSubscriber(FlowableSubscriber<? super R> actual) {
    this.downstream = actual;
  }

  /**
   * Hook for subclasses. Returning false skips both downstream.onSubscribe and afterSubscribe.
   */
  protected boolean canSubscribeDownstream() {
    return true;
  }

  protected void afterSubscribe() {
    // default is no-op
  }

  // ----------------------------------------
  // Common operations delegated to upstream
  // ----------------------------------------

  @Override
  public void cancel() {
    // upstream is set only in onSubscribe, so cancel or request before that throws
    // NullPointerException.
    upstream.cancel();
  }

  @Override
  public void request(long n) {
    upstream.request(n);
  }

  // ------------------------------------------
  // Triggers and downstream-delegated common
  // ------------------------------------------

  @Override
  public final void onSubscribe(Subscription s) {
    // validate rejects a second subscription, and the first one stays in place.
    if (SubscriptionHelper.validate(this.upstream, s)) {
      this.upstream = s;
      // The queue is kept only when the upstream also implements FusedQueue. Otherwise it stays
      // null and fusion requests return 0.
      if (s instanceof QueueSubscription) {
        this.queue = (QueueSubscription<T>) s;
      }

      if (canSubscribeDownstream()) {

        // afterSubscribe runs only after the downstream has received this subscriber.
        downstream.onSubscribe(this);

        afterSubscribe();
      }
    }
  }

  /**
   * Cancels the upstream and calls {@link #onError(Throwable)}.
   */
  protected final void fail(Throwable t) {
    // Order: report the error, cancel upstream, then deliver onError downstream.
    Exceptions.throwIfFatal(t);
    upstream.cancel();
    onError(t);
  }

  /**
   * Tries to establish the given fusion mode or returns 0 if not possible.
   *
   * @param mode the mode to request
   * @return the established mode or 0 if not possible (also if the upstream is not fuseable at all)
   */
  protected final int tryRequestFusion(int mode) {
    QueueSubscription qs = queue;
    // A mode with bit 4 set is never passed on, and 0 is returned. sourceMode changes only when
    // the upstream grants a mode, so a refusal keeps the previous value.
    if (qs != null && (mode & 4) == 0) {
      int m = qs.requestFusion(mode);
      if (m != 0) {
        sourceMode = m;
      }
      return m;
    }
    return 0;
  }

  @Override
  public void onComplete() {
    // done makes the first terminal event the only one delivered. A later error goes to RxPlugins2
    // instead of the downstream.
    if (done) {
      return;
    }
    done = true;
    downstream.onComplete();
  }

  @Override
  public void onError(Throwable t) {
    if (done) {
      RxJavaPlugins.onError(t);
    } else {
      done = true;
      downstream.onError(t);
    }
  }

  // ------------------------------------------
  // Fuseable by default
  // ------------------------------------------

  @Override
  public final boolean offer(R t) {
    // Values only flow outward through this queue, so offering into it is rejected.
    throw new UnsupportedOperationException("Should not be called!");
  }

  @Override
  public final boolean offer(R v1, R v2) {
    throw new UnsupportedOperationException("Should not be called!");
  }

  @Override
  public void clear() {
    // clear and isEmpty need a fuseable upstream. With a plain one, queue is null and these throw.
    queue.clear();
  }

  @Override
  public boolean isEmpty() {
    return queue.isEmpty();
  }
}
