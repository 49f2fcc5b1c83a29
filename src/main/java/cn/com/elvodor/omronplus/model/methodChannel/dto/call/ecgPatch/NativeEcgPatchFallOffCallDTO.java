/*
 * Carries one boolean isFallOff, fixed at construction and exposed through isFallOff().
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchFallOffCallDTO {
  private final boolean isFallOff;

  public NativeEcgPatchFallOffCallDTO(boolean isFallOff) {
    this.isFallOff = isFallOff;
  }

  public boolean isFallOff() {
    return isFallOff;
  }
}
