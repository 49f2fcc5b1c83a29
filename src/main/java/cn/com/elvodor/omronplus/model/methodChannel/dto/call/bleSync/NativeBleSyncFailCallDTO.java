/*
 * Failure report that joins an integer error code and a device category code with the device type
 * and local name, so a failed sync can be tied to one device.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync;

public class NativeBleSyncFailCallDTO {
    private final int flutterBleError;
    private final String deviceType;
    private final int deviceCategory;
    private final String localName;

    public NativeBleSyncFailCallDTO(int flutterBleError, String deviceType, int deviceCategory, String localName) {
        this.flutterBleError = flutterBleError;
        this.deviceType = deviceType;
        this.deviceCategory = deviceCategory;
        this.localName = localName;
    }

}
