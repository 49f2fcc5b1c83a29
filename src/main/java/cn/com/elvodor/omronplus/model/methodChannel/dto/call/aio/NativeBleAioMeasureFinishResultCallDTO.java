/*
 * Immutable record of a finished measurement as eight Strings set once by the constructor. Every
 * parameter shares one type, so a call that swaps two arguments compiles and stores them in the
 * wrong fields.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.aio;

public class NativeBleAioMeasureFinishResultCallDTO {
    private final String sys;
    private final String dia;
    private final String plus;
    private final String ucArch;
    private final String ucArrhy;
    private final String facf;
    private final String fipf;
    private final String mistake;

    public NativeBleAioMeasureFinishResultCallDTO(String sys, String dia, String plus, String ucArch, String ucArrhy, String facf, String fipf, String mistake) {
        this.sys = sys;
        this.dia = dia;
        this.plus = plus;
        this.ucArch = ucArch;
        this.ucArrhy = ucArrhy;
        this.facf = facf;
        this.fipf = fipf;
        this.mistake = mistake;
    }
}
