/*
 * Steps a position through the inclusive range min to max as a MediaChunkIterator. reset puts the
 * position one below min, so the first next moves it onto min. With min 2 and max 4, next returns
 * true at 2, 3 and 4, then false once the position reaches 5. Subclasses call checkInRange before
 * using getCurrent.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import java.util.NoSuchElementException;

public abstract class LongRangeIterator implements MediaChunkIterator {
   private long current;
   private final long max;
   private final long min;

   public LongRangeIterator(long min, long max) {
      this.min = min;
      this.max = max;
      this.reset();
   }

   protected final void checkInRange() {
      long value = this.current;
      if (value >= this.min) {
         if (value <= this.max) {
            return;
         }
      }

      // Reached before the first next or after the end, when the position is outside min to max.
      throw new NoSuchElementException();
   }

   public boolean next() {
      ++this.current;
      return !this.isEnded();
   }

   public void reset() {
      this.current = this.min - 1L;
   }

   public boolean isEnded() {
      long value = this.current;
      long limit = this.max;
      boolean done = false;
      if (value > limit) {
         done = true;
      }

      return done;
   }

   protected final long getCurrent() {
      return this.current;
   }
}
