/*
 * Immutable pair of local name and UI type for a sync request, stored by the constructor and
 * returned unchanged by the getters.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleSync;

public class NativeSyncBgDeviceCallDTO {
  private final String localName;
  private final String uiType;

  public NativeSyncBgDeviceCallDTO(String localName, String uiType) {
    this.localName = localName;
    this.uiType = uiType;
  }

  public String getLocalName() {
    return localName;
  }

  public String getUiType() {
    return uiType;
  }
}
