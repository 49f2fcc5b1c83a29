/*
 * Carries one int scanTime fixed at construction; no bounds are applied to it.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgPatch;

public class NativeEcgPatchScanCallDTO {

  private final int scanTime;

  public NativeEcgPatchScanCallDTO(int scanTime) {
    this.scanTime = scanTime;
  }

  public int getScanTime() {
    return scanTime;
  }
}
