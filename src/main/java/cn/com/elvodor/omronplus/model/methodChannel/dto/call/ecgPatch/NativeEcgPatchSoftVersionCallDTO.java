/*
 * Holds a single softVersion string, stored as passed and returned unchanged by its getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchSoftVersionCallDTO {

  private final String softVersion;

  public NativeEcgPatchSoftVersionCallDTO(String softVersion) {
    this.softVersion = softVersion;
  }

  public String getSoftVersion() {
    return softVersion;
  }
}
