/*
 * Same shape as the filter algorithm holder: a nested float list kept by reference and returned
 * unchanged, with no null or emptiness check.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgHrAlgorithm;

import java.util.List;

public class NativeEcgHrAlgorithmEcgValuesCallDTO {

  private final List<List<Float>> multiFilterEcgData;

  public NativeEcgHrAlgorithmEcgValuesCallDTO(List<List<Float>> multiFilterEcgData) {
    this.multiFilterEcgData = multiFilterEcgData;
  }

  public List<List<Float>> getMultiFilterEcgData() {
    return multiFilterEcgData;
  }
}
