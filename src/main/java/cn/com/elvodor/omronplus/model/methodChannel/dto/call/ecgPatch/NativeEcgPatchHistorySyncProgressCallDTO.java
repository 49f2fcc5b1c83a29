/*
 * Holds one int progress value. The class sets no range on it and returns it as passed.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchHistorySyncProgressCallDTO {
  private final int progress;

  public NativeEcgPatchHistorySyncProgressCallDTO(int progress) {
    this.progress = progress;
  }

  public int getProgress() {
    return progress;
  }
}
