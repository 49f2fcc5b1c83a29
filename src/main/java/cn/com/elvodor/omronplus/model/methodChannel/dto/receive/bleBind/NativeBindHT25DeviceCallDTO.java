package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind;

import java.util.List;

/**
 * Immutable holder for a bind request carrying a list of device UI types, personal and step
 * settings, a member id and an alarm list. The constructor stores all eight values and the getters
 * return them unchanged.
 */
public class NativeBindHT25DeviceCallDTO {
  /**
   * Neither list is copied, so changes a caller makes to a passed list stay visible through
   * getDeviceUiTypeList and getAlarmArr.
   */
  private final List<String> deviceUiTypeList;
  private final String birth;
  /**
   * Height, weight, stride and recordSteps are strings; no numeric parsing or unit check takes
   * place in this class.
   */
  private final String height;
  private final String weight;
  private final String stride;
  private final String recordSteps;
  private final String memberId;
  private final List<String> alarmArr;

  public NativeBindHT25DeviceCallDTO(List<String> deviceUiTypeList, String birth, String height,
      String weight, String stride, String recordSteps, String memberId, List<String> alarmArr) {
    this.deviceUiTypeList = deviceUiTypeList;
    this.birth = birth;
    this.height = height;
    this.weight = weight;
    this.stride = stride;
    this.recordSteps = recordSteps;
    this.memberId = memberId;
    this.alarmArr = alarmArr;
  }

  public List<String> getAlarmArr() {
    return alarmArr;
  }

  public String getBirth() {
    return birth;
  }

  public List<String> getDeviceUiTypeList() {
    return deviceUiTypeList;
  }

  public String getHeight() {
    return height;
  }

  public String getMemberId() {
    return memberId;
  }

  public String getRecordSteps() {
    return recordSteps;
  }

  public String getStride() {
    return stride;
  }

  public String getWeight() {
    return weight;
  }
}
