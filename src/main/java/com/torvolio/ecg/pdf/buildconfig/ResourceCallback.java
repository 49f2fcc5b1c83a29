package com.torvolio.ecg.pdf.buildconfig;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

/**
 * A callback for resource loads.
 */
public interface ResourceCallback {

  /**
   * A callback made when a resource has successfully loaded.
   *
   * @param resource the loaded resource.
   */
  void onResourceReady(Resource<?> resource, DataSource dataSource);

  /**
   * A callback made when a resource has failed to load.
   *
   * @param e the reason the load failed.
   */
  void onLoadFailed(GlideException e);

  /**
   * Returns the lock object of this ResourceCallback.
   */
  Object getLock();
}
