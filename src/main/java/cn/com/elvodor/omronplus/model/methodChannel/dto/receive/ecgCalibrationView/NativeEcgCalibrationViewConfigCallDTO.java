/*
 * Holds an int yScale and a float waveSpeed fixed at construction; neither is range-checked, so
 * zero or negative values pass through unchanged.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgCalibrationView;

public class NativeEcgCalibrationViewConfigCallDTO {

  private final int yScale;
  private final float waveSpeed;

  public NativeEcgCalibrationViewConfigCallDTO(int yScale, float waveSpeed) {
    this.yScale = yScale;
    this.waveSpeed = waveSpeed;
  }

  public float getWaveSpeed() {
    return waveSpeed;
  }

  public int getYScale() {
    return yScale;
  }
}
