package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// Memory cache that keeps nothing; every put resource is reported straight back as removed.
public class NoOpMemoryCache implements MemoryCache {
  /**
   * Must be set before put is called with a non-null resource, because put reports to it
   * unconditionally.
   */
  private ResourceRemovedListener listener;

  @Override
  public long getCurrentSize() {
    // Nothing is ever held, so the current and maximum sizes are both always 0.
    return 0;
  }

  @Override
  public long getMaxSize() {
    return 0;
  }

  @Nullable
  @Override
  public Resource<?> remove(@NonNull CacheKey key) {
    // Always null, because no key is ever stored.
    return null;
  }

  @Override
  public void setResourceRemovedListener(@NonNull ResourceRemovedListener listener) {
    this.listener = listener;
  }

  @Override
  public void setSizeMultiplier(float multiplier) {
    // do nothing
  }

  @Nullable
  @Override
  public Resource<?> put(@NonNull CacheKey key, @Nullable Resource<?> resource) {
    if (resource != null) {
      listener.onResourceRemoved(resource);
    }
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
