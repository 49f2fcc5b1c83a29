/*
 * Maps the numeric error codes the blood pressure device reports to constants, each with three
 * flags: whether the next BLE command may be sent, whether the device must be disconnected, and
 * whether it may be connected. Callers pass a raw code to getErrorInfo and act on the flags of the
 * constant it returns. Every constant uses one of three flag sets: (true,false,true),
 * (true,true,false) or (false,false,false).
 */
package cn.com.elvodor.omronplus.enums.aio;

/**
 * 功能：AIO -> 血压计，错误描述
 */
public enum AIOError {
    /**
     * 代码注释中：参数1 ： 代表是否检测完毕蓝牙指令；参数2 ： 是否需要断开连接设备；参数3 ： 是否可以连接设备；
     */
    PRESSURE_15(0x000F,true,false,true),
    PRESSURE_21(0x0015,true,false,true),
    PRESSURE_22(0x0016,true,false,true),
    EXCESSIVE_PRESSURE_62(0x003e,true,false,true),
    BODY_MOVE_22(0x000d,true,false,true),

    /**
     * The measurement errors share the PRESSURE flags: the command is finished, no disconnect is
     * needed and the device may still be connected.
     */
    MEASURE_1(0x0001,true,false,true),
    MEASURE_2(0x0002,true,false,true),
    MEASURE_3(0x0003,true,false,true),
    MEASURE_4(0x0004,true,false,true),
    MEASURE_5(0x0005,true,false,true),
    MEASURE_6(0x0006,true,false,true),
    MEASURE_7(0x0007,true,false,true),
    MEASURE_8(0x0008,true,false,true),
    MEASURE_9(0x0009,true,false,true),
    MEASURE_10(0x000a,true,false,true),
    MEASURE_11(0x000b,true,false,true),
    MEASURE_16(0x0010,true,false,true),
    MEASURE_42(0x002a,true,false,true),
    MEASURE_56(0x0038,true,false,true),

    /**
     * The battery codes finish the command but require a disconnect and forbid connecting again.
     */
    BATTERY_CHARGE(0x0028,true,true,false),
    BATTERY_HIGH_TEMP(0x0029,true,true,false),
    /**
     * An all-false constant neither permits the next command nor asks for a disconnect.
     */
    ACCELERATION_COMMUNICATION(0x002c,false,false,false),

    PRESSURE_SENSOR_20(0x0014,true,true,false),
    PRESSURE_SENSOR_23(0x0017,true,true,false),
    PRESSURE_SENSOR_24(0x0018,true,true,false),
    PRESSURE_SENSOR_27(0x001b,true,true,false),
    PRESSURE_SENSOR_28(0x001c,true,true,false),

    PRESSURE_CORRECTION_THERMISTOR_74(0x004a,true,true,false),
    PRESSURE_CORRECTION_THERMISTOR_75(0x004b,true,true,false),
    PRESSURE_CORRECTION_THERMISTOR_76(0x004c,true,true,false),

    COMMUNICATION_MODULE_77(0x004d,false,false,false),
    COMMUNICATION_MODULE_78(0x004e,false,false,false),

    SYSTEM_SET_80(0x0050,false,false,false),
    SYSTEM_SET_85(0x0055,false,false,false),
    SYSTEM_SET_86(0x0056,false,false,false),
    SYSTEM_SET_87(0x0057,false,false,false),
    SYSTEM_SET_88(0x0058,false,false,false),

    AD_CHANGE_92(0x005c,false,false,false),
    AD_CHANGE_93(0x005d,false,false,false),
    AD_CHANGE_94(0x005e,false,false,false),
    AD_CHANGE_95(0x005f,false,false,false),
    /**
     * UN_KNOW is the fallback of getErrorInfo, and its all-false flags apply to any code not
     * listed.
     */
    UN_KNOW(-1,false,false,false);

    public final int code;
    /**
     * 是否操作完成蓝牙指令，true：表示可以进行下一项操作
     */
    public final boolean isCanSendBleSign;
    /**
     * 是否需要断开连接
     */
    public final boolean isNeedDisconnect;
    /**
     * 是否可以连接设备
     */
    public final boolean isCanConnectDevice;


    AIOError(int code, boolean isCanSendBleSign, boolean isNeedDisconnect, boolean isCanConnectDevice) {
        this.code = code;
        this.isCanSendBleSign = isCanSendBleSign;
        this.isNeedDisconnect = isNeedDisconnect;
        this.isCanConnectDevice = isCanConnectDevice;
    }


    /**
     * Scans values() in declaration order and returns the first constant whose code matches. For
     * example, 0x0029 returns BATTERY_HIGH_TEMP, and 0x0030, which no constant uses, returns
     * UN_KNOW.
     */
    public static AIOError getErrorInfo(int errorCode){
        AIOError[] values = AIOError.values();
        for(AIOError value : values){
            if(value.code == errorCode) return value;
        }
        return UN_KNOW;
    }

    @Override
    public String toString() {
        return "AIOError{" +
                "code=" + code +
                ", isCanSendBleSign=" + isCanSendBleSign +
                ", isNeedDisconnect=" + isNeedDisconnect +
                ", isCanConnectDevice=" + isCanConnectDevice +
                '}';
    }
}
