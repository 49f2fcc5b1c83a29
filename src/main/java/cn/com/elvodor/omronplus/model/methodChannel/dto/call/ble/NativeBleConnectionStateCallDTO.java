/*
 * Records a connection-state change as the previous and new integer state plus a device type, all
 * final fields set once with no getters.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ble;

public class NativeBleConnectionStateCallDTO {

    private final int oldState;
    private final int newState;
    private final String deviceType;


    public NativeBleConnectionStateCallDTO(int oldState, int newState, String deviceType) {
        this.oldState = oldState;
        this.newState = newState;
        this.deviceType = deviceType;
    }
}
