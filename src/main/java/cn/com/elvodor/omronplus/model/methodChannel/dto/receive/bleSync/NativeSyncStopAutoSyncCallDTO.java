/*
 * Holds one flag for a request to stop auto sync, fixed at construction and exposed through a
 * getter and toString.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync;

public class NativeSyncStopAutoSyncCallDTO {
  private final boolean isDisconnectDevice;

  public NativeSyncStopAutoSyncCallDTO(boolean isDisconnectDevice) {
    this.isDisconnectDevice = isDisconnectDevice;
  }

  public boolean isDisconnectDevice() {
    return isDisconnectDevice;
  }

  /**
   * Prints the flag as true or false with no quotes.
   */
  @Override
  public String toString() {
    return "NativeSyncStopAutoSyncCallDTO{" +
        "isDisconnectDevice=" + isDisconnectDevice +
        '}';
  }
}
