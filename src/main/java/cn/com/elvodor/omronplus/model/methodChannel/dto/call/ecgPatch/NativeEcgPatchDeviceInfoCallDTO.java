/*
 * Groups three boxed Integer values, status, channelCount and workerTime, each final and read back
 * through its own getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchDeviceInfoCallDTO {
  /**
   * Because these are boxed types, any of the three may be null, and unboxing a null getter result
   * to int throws NullPointerException.
   */
  private final Integer status;
  private final Integer channelCount;
  private final Integer workerTime;

  public NativeEcgPatchDeviceInfoCallDTO(Integer status,
                                         Integer channelCount,
                                         Integer workerTime) {
    this.status = status;
    this.channelCount = channelCount;
    this.workerTime = workerTime;
  }

  public Integer getChannelCount() {
    return channelCount;
  }

  public Integer getStatus() {
    return status;
  }

  public Integer getWorkerTime() {
    return workerTime;
  }
}
