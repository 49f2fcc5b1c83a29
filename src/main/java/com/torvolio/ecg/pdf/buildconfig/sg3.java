/*
 * Wraps a non-null Drawable as a Glide resource, with of giving null for null. Recycle does
 * nothing, and the size counts four bytes per intrinsic pixel.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.load.engine.Resource;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class sg3 extends DrawableResource<Drawable> {
  private sg3(Drawable drawable) {
    super(drawable);
  }

  @Nullable
  static Resource<Drawable> of(@Nullable Drawable drawable) {
    if (drawable != null) {
      return new sg3(drawable);
    }
    return null;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }

  @Override
  @NonNull
  public Class<Drawable> getResourceClass() {
    return (Class<Drawable>) drawable.getClass();
  }

  @Override
  public int getSize() {
    // Zero or negative products, as when only one dimension is -1, are raised to 1; 10 by 20 gives
    // 800.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }
}
