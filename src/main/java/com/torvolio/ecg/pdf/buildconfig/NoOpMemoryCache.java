/*
 * Glide MemoryCache that holds nothing. Its sizes are always zero, remove always returns null, and
 * the size multiplier, clearMemory and trimMemory calls have no effect.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// Memory cache that keeps nothing; every put resource is reported straight back as removed.
public class NoOpMemoryCache implements MemoryCache {
  /**
   * Glide sets this through setResourceRemovedListener. put calls it, so it must be set before the
   * first non-null put.
   */
  private MemoryCache.ResourceRemovedListener listener;

  @Override
  public long getCurrentSize() {
    return 0;
  }

  @Override
  public long getMaxSize() {
    return 0;
  }

  @Nullable
  @Override
  public Resource<?> remove(@NonNull Key key) {
    return null;
  }

  @Override
  public void setResourceRemovedListener(@NonNull MemoryCache.ResourceRemovedListener listener) {
    this.listener = listener;
  }

  @Override
  public void setSizeMultiplier(float multiplier) {
    // do nothing
  }

  @Nullable
  @Override
  public Resource<?> put(@NonNull Key key, @Nullable Resource<?> resource) {
    // A null resource is skipped, so it is neither reported nor stored.
    if (resource != null) {
      listener.onResourceRemoved(resource);
    }
    // Returning null means no earlier resource was evicted for this key.
    return null;
  }

  @Override
  public void clearMemory() {
    // Do nothing.
  }

  @Override
  public void trimMemory(int level) {
    // do nothing
  }
}
