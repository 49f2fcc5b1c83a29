/*
 * Immutable holder for a sync request naming a device by local name and UI type, with a user index
 * and member id, all kept as strings.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync;

public class NativeSyncBfDeviceCallDTO {
  private final String localName;
  private final String uiType;
  /**
   * The user index is a string, not an int, so it is neither parsed nor range-checked here.
   */
  private final String userIndex;
  private final  String memberId;

  public NativeSyncBfDeviceCallDTO(String localName, String uiType, String userIndex, String memberId) {
    this.localName = localName;
    this.uiType = uiType;
    this.userIndex = userIndex;
    this.memberId = memberId;
  }

  public String getLocalName() {
    return localName;
  }

  public String getMemberId() {
    return memberId;
  }

  public String getUiType() {
    return uiType;
  }

  public String getUserIndex() {
    return userIndex;
  }
}
