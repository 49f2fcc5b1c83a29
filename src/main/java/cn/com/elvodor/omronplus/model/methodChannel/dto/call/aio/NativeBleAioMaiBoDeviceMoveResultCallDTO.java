/*
 * Immutable record of one device-move result: a uniqueID, its state and three result strings,
 * including chaoxiangResultValue. All five are Strings set positionally, so swapping two arguments
 * still compiles; no getters exist.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.aio;

public class NativeBleAioMaiBoDeviceMoveResultCallDTO {
    private final String uniqueID;
    private final String deviceMoveResultState;
    private final String resultValue;
    private final String wearResultValue;
    private final String chaoxiangResultValue;

    public NativeBleAioMaiBoDeviceMoveResultCallDTO(String uniqueID, String deviceMoveResultState, String resultValue, String wearResultValue, String chaoxiangResultValue) {
        this.uniqueID = uniqueID;
        this.deviceMoveResultState = deviceMoveResultState;
        this.resultValue = resultValue;
        this.wearResultValue = wearResultValue;
        this.chaoxiangResultValue = chaoxiangResultValue;
    }
}
