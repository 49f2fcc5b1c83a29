/*
 * Wraps one serial string, set once at construction and returned by getSerial().
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchSerialNumberCallDTO {
  private final String serial;

  public NativeEcgPatchSerialNumberCallDTO(String serial) {
    this.serial = serial;
  }

  public String getSerial() {
    return serial;
  }
}
