/*
 * Holds a single int heartRate, set once in the constructor and returned unchanged by its getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgHrAlgorithm;

public class NativeEcgHrAlgorithmHrResultCallDTO {

  private final int heartRate;

  public NativeEcgHrAlgorithmHrResultCallDTO(int heartRate) {
    this.heartRate = heartRate;
  }

  public int getHeartRate() {
    return heartRate;
  }
}
