/*
 * Immutable holder for a bind request that can name several device UI types at once, plus birth,
 * member id and two behaviour flags, all set once and read through getters.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind;

import java.util.List;

public class NativeBindBpDeviceCallDTO {
  /**
   * The caller's list reference is stored and returned as is, not copied, so a change made through
   * either reference shows up in the other.
   */
  private final List<String> deviceUiTypeList;
  private   final String birth;
  private   final String   memberId;
  /**
   * The two flags are plain booleans read through is-prefixed getters; both default to nothing, so
   * callers must pass each one explicitly.
   */
  private  final  boolean isIgnoreEasyPairNotPairSignDevice;
  private  final  boolean isAutoDisconnected;

  public NativeBindBpDeviceCallDTO(List<String> deviceUiTypeList, String birth, String memberId,
      boolean isIgnoreEasyPairNotPairSignDevice, boolean isAutoDisconnected) {
    this.deviceUiTypeList = deviceUiTypeList;
    this.birth = birth;
    this.memberId = memberId;
    this.isIgnoreEasyPairNotPairSignDevice = isIgnoreEasyPairNotPairSignDevice;
    this.isAutoDisconnected = isAutoDisconnected;
  }

  public String getBirth() {
    return birth;
  }

  public List<String> getDeviceUiTypeList() {
    return deviceUiTypeList;
  }

  public String getMemberId() {
    return memberId;
  }

  public boolean isAutoDisconnected() {
    return isAutoDisconnected;
  }

  public boolean isIgnoreEasyPairNotPairSignDevice() {
    return isIgnoreEasyPairNotPairSignDevice;
  }
}
