/*
 * Immutable holder for the values of one bind request: device UI type, member id, birth, sex and
 * height. The constructor sets them once and the getters read them back, with every value kept as
 * an unparsed string.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind;

public class NativeBindBfDeviceCallDTO {
  private  final   String deviceUiType;
  private   final  String  memberId;
  private   final  String  birth;
  private   final  String  sex;
  private   final  String  height;


  /**
   * Arguments are stored exactly as passed, with no null, format or range checks, so a null here
   * comes back out of the matching getter.
   */
  public NativeBindBfDeviceCallDTO(String deviceUiType, String memberId, String birth, String sex, String height) {
    this.deviceUiType = deviceUiType;
    this.memberId = memberId;
    this.birth = birth;
    this.sex = sex;
    this.height = height;
  }

  public String getBirth() {
    return birth;
  }

  public String getDeviceUiType() {
    return deviceUiType;
  }

  public String getHeight() {
    return height;
  }

  public String getMemberId() {
    return memberId;
  }

  public String getSex() {
    return sex;
  }
}
