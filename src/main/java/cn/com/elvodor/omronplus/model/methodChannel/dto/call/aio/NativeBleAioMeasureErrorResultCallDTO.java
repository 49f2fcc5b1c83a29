/*
 * Immutable wrapper around one error code string, set only in the constructor.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.aio;

public class NativeBleAioMeasureErrorResultCallDTO {
    private final String errorCode;

    public NativeBleAioMeasureErrorResultCallDTO(String errorCode) {
        this.errorCode = errorCode;
    }
}
