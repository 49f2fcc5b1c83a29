/*
 * Holds a boxed Integer battery, so unlike an int it may be null, and unboxing a null result
 * throws NullPointerException.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchBatteryCallDTO {
  private final Integer battery;

  public NativeEcgPatchBatteryCallDTO(Integer battery) {
    this.battery = battery;
  }

  public Integer getBattery() {
    return battery;
  }
}
