/*
 * Immutable triple of sys, dia and plus strings for one measurement, set in the constructor and
 * exposed by no getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.aio;

public class NativeBleAioOnMeasureResultCallDTO {
    private final String sys;
    private final String dia;
    private final String plus;

    public NativeBleAioOnMeasureResultCallDTO(String sys, String dia, String plus) {
        this.sys = sys;
        this.dia = dia;
        this.plus = plus;
    }
}
