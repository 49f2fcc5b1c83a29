/*
 * Wraps a Context so a view can pick up a theme overlay named in its XML or default style.
 * createThemedContext first resolves the themeOverlay attribute through the default style
 * attribute and resource. Only when that yields a theme is a ContextThemeWrapper made, and an
 * android:theme or library theme value from the same attributes is then applied on top.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlayUtils {
  private static final int[] themeAttrs = {
    android.R.attr.theme,
    LibraryR.attr.theme
  };

  @StyleRes
  private static int readOverlayThemeId(@NonNull Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, themeAttrs);
    // The platform theme attribute wins; the library one is read only when index 0 holds no
    // resource.
    int overlayThemeId = typedArray.getResourceId(0, 0);
    if (overlayThemeId == 0) overlayThemeId = typedArray.getResourceId(1, 0);
    // Recycling returns the TypedArray to the framework's pool, so it must not be used afterwards.
    typedArray.recycle();
    return overlayThemeId;
  }

  private static final int[] styleAttrs = {LibraryR.attr.themeOverlay};

  @StyleRes
  private static int readStyleThemeId(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
    int styleThemeId = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    return styleThemeId;
  }

  @NonNull
  public static Context createThemedContext(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    int styleThemeId = readStyleThemeId(context, attrs, defStyleAttr, defStyleRes);
    boolean isContextThemeWrapper = context instanceof ContextThemeWrapper;
    boolean alreadyHasThemeOverlay =
        isContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == styleThemeId;
    // Returns the same context when no overlay is set or the context is already a
    // ContextThemeWrapper using that exact style id, so nesting does not wrap twice.
    if (styleThemeId == 0 || alreadyHasThemeOverlay) return context;

    Context themedContext = new ContextThemeWrapper(context, styleThemeId);
    // The overlay attribute is read from the original context.
    int overlayThemeId = readOverlayThemeId(context, attrs);
    // force true lets the overlay's values replace ones already set by styleThemeId.
    if (overlayThemeId != 0) themedContext.getTheme().applyStyle(overlayThemeId, true);
    return themedContext;
  }

  private ThemeOverlayUtils() {}
}
