/*
 * Immutable pair of charge status and battery level strings, set once in the constructor and read
 * through no getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.aio;

public class NativeBleAioBatteryCallDTO {
    private final String chargeStatus;
    private final String batteryLevel;

    public NativeBleAioBatteryCallDTO(String chargeStatus, String batteryLevel) {
        this.chargeStatus = chargeStatus;
        this.batteryLevel = batteryLevel;
    }
}
