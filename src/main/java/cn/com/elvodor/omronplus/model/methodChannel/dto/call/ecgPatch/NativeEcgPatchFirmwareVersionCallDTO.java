/*
 * Holds a firmwareVersion string, stored as passed with no parsing or checks, and returned by its
 * getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchFirmwareVersionCallDTO {
  private final String firmwareVersion;

  public NativeEcgPatchFirmwareVersionCallDTO(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public String getFirmwareVersion() {
    return firmwareVersion;
  }
}
