/*
 * Holds one boolean isManual, set at construction and read through isManual().
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchDisconnectCallDTO {
  private final boolean isManual;
  public NativeEcgPatchDisconnectCallDTO(boolean isManual) {
    this.isManual = isManual;
  }

  public boolean isManual() {
    return isManual;
  }
}
