/*
 * Immutable pair of device UI type and member id for a bind request, set by the constructor and
 * read back through two getters without any validation.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind;

public class NativeBindBgDeviceCallDTO {
   private final String deviceUiType;
   private final  String  memberId;

  public NativeBindBgDeviceCallDTO(String deviceUiType, String memberId) {
    this.deviceUiType = deviceUiType;
    this.memberId = memberId;
  }

  public String getDeviceUiType() {
    return deviceUiType;
  }

  public String getMemberId() {
    return memberId;
  }
}
