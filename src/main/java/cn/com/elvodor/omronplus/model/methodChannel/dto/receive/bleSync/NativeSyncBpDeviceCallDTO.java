/*
 * Immutable holder for a sync request: device local name and UI type, sequence number, user index,
 * member id and a hex string. All six are strings set once and exposed through getters.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync;

public class NativeSyncBpDeviceCallDTO {
  private  final  String localName;
  private final  String  uiType;
  private final String sqNo;
  private final  String userIndex;
  private final  String  memberId;
  /**
   * Kept as a string exactly as given; this class does no hex format or length check on it.
   */
  private final String ltkHexStr;

  public NativeSyncBpDeviceCallDTO(String localName, String uiType, String sqNo, String userIndex,
      String memberId, String ltkHexStr) {
    this.localName = localName;
    this.uiType = uiType;
    this.sqNo = sqNo;
    this.userIndex = userIndex;
    this.memberId = memberId;
    this.ltkHexStr = ltkHexStr;
  }

  public String getLocalName() {
    return localName;
  }

  public String getLtkHexStr() {
    return ltkHexStr;
  }

  public String getMemberId() {
    return memberId;
  }

  public String getSqNo() {
    return sqNo;
  }

  public String getUiType() {
    return uiType;
  }

  public String getUserIndex() {
    return userIndex;
  }
}
