package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

/**
 * A single lookup by string key; null means no entry.
 */
public interface ValueLookup {
  /** Returns the entry for the given key, or null. */
  @Nullable
  CacheEntry get(String key);
}
