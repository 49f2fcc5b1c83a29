package com.torvolio.ecg.pdf.buildconfig;

/**
 * A queue which can be polled for the next element.
 *
 * @param <T> the element type
 */
public interface PollableQueue<T> extends Queue2<T> {
  /**
   * Retrieves and removes the head of this queue, or returns {@code null} if this queue is empty.
   *
   * @return the head of this queue, or {@code null} if this queue is empty.
   */
  @Override
  @Nullable2
  T poll();
}
