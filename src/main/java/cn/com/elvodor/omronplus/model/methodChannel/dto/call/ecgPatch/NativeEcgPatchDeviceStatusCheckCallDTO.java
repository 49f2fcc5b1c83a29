/*
 * Immutable pair of a numeric status code and its message, built once; neither value is checked,
 * so the message may be null.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchDeviceStatusCheckCallDTO {
  private final int statusCode;
  private final String statusMessage;

  public NativeEcgPatchDeviceStatusCheckCallDTO(int statusCode, String statusMessage) {
    this.statusCode = statusCode;
    this.statusMessage = statusMessage;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getStatusMessage() {
    return statusMessage;
  }
}
