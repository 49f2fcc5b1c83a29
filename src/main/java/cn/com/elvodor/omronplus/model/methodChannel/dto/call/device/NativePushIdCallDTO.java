/*
 * Wraps one final deviceId string set at construction, with no accessor.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.device;

public class NativePushIdCallDTO {
    private final String deviceId;
    public NativePushIdCallDTO(String deviceId) {
        this.deviceId = deviceId;
    }
}
