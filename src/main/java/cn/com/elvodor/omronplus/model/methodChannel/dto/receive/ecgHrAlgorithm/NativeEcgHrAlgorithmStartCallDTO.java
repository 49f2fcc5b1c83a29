/*
 * Carries a single int sampleRate fixed at construction; zero or negative values are stored
 * without any check.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgHrAlgorithm;

public class NativeEcgHrAlgorithmStartCallDTO {

  private final int sampleRate;

  public NativeEcgHrAlgorithmStartCallDTO(int sampleRate) {
    this.sampleRate = sampleRate;
  }

  public int getSampleRate() {
    return sampleRate;
  }
}
