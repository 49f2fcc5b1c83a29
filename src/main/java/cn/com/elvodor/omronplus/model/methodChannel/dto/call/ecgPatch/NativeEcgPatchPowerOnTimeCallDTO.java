/*
 * Holds a single long powerOnTime, fixed at construction and returned unchanged by its getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchPowerOnTimeCallDTO {
  private final long powerOnTime;

  public NativeEcgPatchPowerOnTimeCallDTO(long powerOnTime) {
    this.powerOnTime = powerOnTime;
  }

  public long getPowerOnTime() {
    return powerOnTime;
  }
}
