/*
 * Search result holding a device's UI type, local name and a pairing-mode flag, all final and set
 * once by the constructor.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSearch;

public class NativeBleSearchDeviceInfoCallDTO {
    private final String uiType;
    private final String localName;
    private final boolean pairingMode;

    public NativeBleSearchDeviceInfoCallDTO(String uiType, String localName, boolean pairingMode) {
        this.uiType = uiType;
        this.localName = localName;
        this.pairingMode = pairingMode;
    }
}
