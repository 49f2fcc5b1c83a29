/*
 * Holds a filePath, an int dataLength and a long measureTimeMs, all final and each read through
 * its own getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchHistorySyncSuccessCallDTO {
  private final String filePath;
  private final int dataLength;
  /**
   * This is a long, so millisecond values beyond the int range fit without overflow.
   */
  private final long measureTimeMs;

  public NativeEcgPatchHistorySyncSuccessCallDTO(String filePath, int dataLength,
                                                 long measureTimeMs) {
    this.filePath = filePath;
    this.dataLength = dataLength;
    this.measureTimeMs = measureTimeMs;
  }

  public int getDataLength() {
    return dataLength;
  }

  public String getFilePath() {
    return filePath;
  }

  public long getMeasureTimeMs() {
    return measureTimeMs;
  }
}
