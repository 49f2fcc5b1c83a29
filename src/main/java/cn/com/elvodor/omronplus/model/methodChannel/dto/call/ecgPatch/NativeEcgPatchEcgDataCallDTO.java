/*
 * Wraps a byte array; the getter returns the stored array, not a copy.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchEcgDataCallDTO {
  private final byte[] data;

  public NativeEcgPatchEcgDataCallDTO(byte[] data) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }
}
