/*
 * Carries one mac string, stored as given with no format or null check.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.ecgPatch;

public class NativeEcgPatchConnectCallDTO {

  private final String mac;

  public NativeEcgPatchConnectCallDTO(String mac) {
    this.mac = mac;
  }

  public String getMac() {
    return mac;
  }
}
