/*
 * Holds one int signalQualityIndex, fixed at construction and read back through its getter. The
 * class does no range check on it.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgFilterAlgorithm;

public class NativeEcgFilterAlgorithmSignalInterferenceCallDTO {

  private final int signalQualityIndex;

  public NativeEcgFilterAlgorithmSignalInterferenceCallDTO(int signalQualityIndex) {
    this.signalQualityIndex = signalQualityIndex;
  }

  public int getSignalQualityIndex() {
    return signalQualityIndex;
  }
}
