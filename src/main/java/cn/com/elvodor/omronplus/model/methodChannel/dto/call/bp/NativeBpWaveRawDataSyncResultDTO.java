/*
 * Holds a dataSize count and an isSuccess flag, both set once in the constructor and read within
 * this class only by toString.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp;

public class NativeBpWaveRawDataSyncResultDTO {
  int dataSize;
  boolean isSuccess;


  public NativeBpWaveRawDataSyncResultDTO(int dataSize, boolean isSuccess) {
    this.dataSize = dataSize;
    this.isSuccess = isSuccess;
  }

  @Override
  public String toString() {
    return "NativeBpWaveRawDataSyncResultDTO{" +
            "dataSize=" + dataSize +
            ", isSuccess=" + isSuccess +
            '}';
  }
}
