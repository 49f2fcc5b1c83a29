package com.torvolio.ecg.pdf.buildconfig;

import io.reactivex.rxjava3.operators.SimpleQueue;
import io.reactivex.rxjava3.annotations.Nullable;

/**
 * A queue which can be polled for the next element.
 *
 * @param <T> the element type
 */
public interface PollableQueue<T> extends SimpleQueue<T> {
  /**
   * Retrieves and removes the head of this queue, or returns {@code null} if this queue is empty.
   *
   * @return the head of this queue, or {@code null} if this queue is empty.
   */
  @Override
  @Nullable
  T poll();
}
