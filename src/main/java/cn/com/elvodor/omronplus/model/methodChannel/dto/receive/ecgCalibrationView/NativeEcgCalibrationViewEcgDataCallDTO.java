/*
 * Wraps a list of float samples; the constructor keeps the given reference, so the getter returns
 * that same list, null included.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgCalibrationView;

import java.util.List;

public class NativeEcgCalibrationViewEcgDataCallDTO {

  private final List<Float> ecgData;

  public NativeEcgCalibrationViewEcgDataCallDTO(List<Float> ecgData) {
    this.ecgData = ecgData;
  }

  public List<Float> getEcgData() {
    return ecgData;
  }
}
