/*
 * Wraps the byte array it is given and hands the same array back from getData().
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchMarkEcgDataCallDTO {
  private final byte[] data;

  public NativeEcgPatchMarkEcgDataCallDTO(byte[] data) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }
}
