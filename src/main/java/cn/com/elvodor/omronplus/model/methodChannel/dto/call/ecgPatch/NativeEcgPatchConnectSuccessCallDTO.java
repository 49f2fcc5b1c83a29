/*
 * Carries one boolean isNewUUID, fixed at construction and read back through isNewUUID().
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchConnectSuccessCallDTO {
  private final boolean isNewUUID;

  public NativeEcgPatchConnectSuccessCallDTO(boolean isNewUUID) {
    this.isNewUUID = isNewUUID;
  }

  public boolean isNewUUID() {
    return isNewUUID;
  }
}
