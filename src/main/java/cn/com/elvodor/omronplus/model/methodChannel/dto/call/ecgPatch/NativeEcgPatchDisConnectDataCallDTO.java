/*
 * Pairs a filePath string with an int dataLength, both final. The class does not check that the
 * length matches the file.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchDisConnectDataCallDTO {
  private final String filePath;
  private final int dataLength;

  public NativeEcgPatchDisConnectDataCallDTO(String filePath, int dataLength) {
    this.filePath = filePath;
    this.dataLength = dataLength;
  }

  public int getDataLength() {
    return dataLength;
  }

  public String getFilePath() {
    return filePath;
  }
}
