/*
 * Wraps a single msg string, set once and returned unchanged by getMsg().
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchHistorySyncFailCallDTO {
  private final String msg;

  public NativeEcgPatchHistorySyncFailCallDTO(String msg) {
    this.msg = msg;
  }

  public String getMsg() {
    return msg;
  }
}
