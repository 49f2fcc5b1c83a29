/*
 * Holds a nested list of floats exactly as passed to the constructor; outer and inner lists are
 * kept by reference, so a caller's later changes show through the getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgFilterAlgorithm;

import java.util.List;

public class NativeEcgFilterAlgorithmEcgValuesCallDTO {

  private final List<List<Float>> multiFilterEcgData;

  public NativeEcgFilterAlgorithmEcgValuesCallDTO(List<List<Float>> multiFilterEcgData) {
    this.multiFilterEcgData = multiFilterEcgData;
  }

  public List<List<Float>> getMultiFilterEcgData() {
    return multiFilterEcgData;
  }
}
