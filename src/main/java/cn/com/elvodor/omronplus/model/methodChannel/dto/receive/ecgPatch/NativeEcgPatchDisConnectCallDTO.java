/*
 * Carries one int recordLength set in the constructor and read back unchanged through its getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgPatch;

public class NativeEcgPatchDisConnectCallDTO {
  private final int recordLength;

  public NativeEcgPatchDisConnectCallDTO(int recordLength) {
    this.recordLength = recordLength;
  }

  public int getRecordLength() {
    return recordLength;
  }
}
