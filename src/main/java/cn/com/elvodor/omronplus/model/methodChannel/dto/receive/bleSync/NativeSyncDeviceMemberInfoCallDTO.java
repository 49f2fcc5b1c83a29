/*
 * Immutable holder for the member details and options a sync run uses: member id, birthday, sex
 * and height as strings, two boolean flags, and a list of local names. The constructor stores each
 * value once and the getters return it unchanged.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync;

import java.util.List;

public class NativeSyncDeviceMemberInfoCallDTO {
   private final  String memberId;
   private final  String birthday;
   private final  String sex;
   private final  String height;
   private final  boolean isAutoDisconnected;
  private final  boolean isSyncConnectWithOutCheckNewData;


  /**
   * The list is stored by reference, not copied, and may be null or empty; this class gives no
   * meaning to either case.
   */
  private final  List<String> targetScanLocalNames;

  /**
   * No argument is checked or copied, so a null string or list passed in is returned as null by
   * its getter.
   */
  public NativeSyncDeviceMemberInfoCallDTO(String memberId, String birthday, String sex, String height,
      boolean isAutoDisconnected, boolean isSyncConnectWithOutCheckNewData,List<String> targetScanLocalNames) {
    this.memberId = memberId;
    this.birthday = birthday;
    this.sex = sex;
    this.height = height;
    this.isAutoDisconnected = isAutoDisconnected;
    this.isSyncConnectWithOutCheckNewData = isSyncConnectWithOutCheckNewData;
    this.targetScanLocalNames = targetScanLocalNames;
  }

  public String getBirthday() {
    return birthday;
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

  public List<String> getTargetScanLocalNames() {
    return targetScanLocalNames;
  }

  public boolean isAutoDisconnected() {
    return isAutoDisconnected;
  }

  public boolean isSyncConnectWithOutCheckNewData() {
    return isSyncConnectWithOutCheckNewData;
  }
}
