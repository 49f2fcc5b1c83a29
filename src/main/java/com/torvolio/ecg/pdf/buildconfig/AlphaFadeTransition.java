/*
 * Builds fade animators for a view: a fades alpha from 1 to 0, and b fades it from 0 to 1. Both go
 * through createFadeAnimator, whose ValueAnimator runs a fraction from 0 to 1 and on every update
 * sets the view's alpha to um5.l of both alphas, the fraction window and the current fraction.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(21)
public final class AlphaFadeTransition implements wx5 {
  private static Animator createFadeAnimator(
      final View view, final float startAlpha, final float endAlpha,
      @FloatRange(from = 0.0, to = 1.0) final float startFraction,
      @FloatRange(from = 0.0, to = 1.0) final float endFraction) {
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        view.setAlpha(um5.l(
            startAlpha, endAlpha, startFraction, endFraction, fraction));
      }
    });
    return animator;
  }

  private float alpha = 1f;

  @Override
  @Nullable
  public Animator a(@NonNull ViewGroup sceneRoot, @NonNull View view) {
    return createFadeAnimator(view, 1f, 0f, 0f, 1f);
  }

  @Override
  @Nullable
  public Animator b(@NonNull ViewGroup sceneRoot,@NonNull View view) {
    // The stored alpha, 1 unless setAlpha changed it, ends the fraction window for fading in only;
    // a always passes the full window from 0 to 1.
    return createFadeAnimator(view, 0f, 1f, 0f, alpha);
  }

  public float getAlpha() {
    return alpha;
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }
}
