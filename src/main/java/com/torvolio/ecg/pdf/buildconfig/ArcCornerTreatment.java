/*
 * Builds a rounded corner path: it starts on the left edge at the scaled radius and adds an arc of
 * the given sweep inside a square twice that size.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

public class ArcCornerTreatment extends CornerTreatment {

  float cutSize = -1;

  public ArcCornerTreatment() {}

  @Deprecated
  public ArcCornerTreatment(float size) {
    cutSize = size;
  }

  @Override
  public void getCornerPath(
      @NonNull CornerPath cornerPath, float angle, float interpolation, float radius) {
    cornerPath.reset(
        /* startX= */ 0,
        /* startY= */ radius * interpolation,
        /* shadowAngle= */ 180,
        /* shadowSweep= */ 180 - angle);
    // With radius 8 and interpolation 0.5 the square is 8 wide, so the arc at 180 degrees starts
    // at (0, 4), the point reset used.
    float diameter = 2f * radius * interpolation;
    cornerPath.addArc(
        /* left= */ 0,
        /* top= */ 0,
        /* right= */ diameter,
        /* bottom= */ diameter,
        /* startAngle= */ 180,
        /* sweepAngle= */ angle);
  }
}
