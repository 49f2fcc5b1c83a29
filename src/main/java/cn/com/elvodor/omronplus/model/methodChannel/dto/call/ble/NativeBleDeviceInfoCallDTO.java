/*
 * Holds a device type and local name, and the no-argument constructor builds an unset placeholder
 * of two empty strings.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble;

public class NativeBleDeviceInfoCallDTO {
    private final String deviceType;
    private final String localName;

    public NativeBleDeviceInfoCallDTO() {
        this.deviceType = "";
        this.localName = "";
    }

    public NativeBleDeviceInfoCallDTO(String deviceType, String localName) {
        this.deviceType = deviceType;
        this.localName = localName;
    }

    /**
     * True when either field is empty, so a half-filled instance also counts as unset.
     */
    public boolean isNotSet(){
        return this.deviceType.isEmpty() || this.localName.isEmpty();
    }
}
