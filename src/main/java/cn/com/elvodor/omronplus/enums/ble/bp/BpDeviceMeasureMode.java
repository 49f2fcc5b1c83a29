/*
 * Tags each measurement mode with the integer code from getModel; the codes are not consecutive,
 * so ordinal() differs from them, e.g. NIGHT_AND_TIME_DESIGNATION has ordinal 2 but code 0x0202.
 */
package cn.com.elvodor.omronplus.enums.ble.bp;

public enum BpDeviceMeasureMode {
    NORMAL(0), // 普通测量
    AFIB(1), // 房颤检测
    NIGHT_AND_TIME_DESIGNATION(0x0202), // 夜间测量和时间指定测量
    NIGHT_AND_ELAPSED_TIME(0x0802), // 夜间测量和经过时间测量
    NIGHT_AND_ELAPSED_TIME_AND_IME_DESIGNATION(0x0A02), // 夜间测量和经过时间测量和时间指定测量
    TRU_READ(4), // TruRead测量技术
    ;
    private final int model;

    BpDeviceMeasureMode(int model){
        this.model = model;
    }

    public int getModel(){
        return this.model;
    }
}
