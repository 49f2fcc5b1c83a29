/*
 * Lists the error kinds reported to the Flutter side, each with an integer type from 0 to 4 read
 * through getType. OgscErrorInfo uses CUT_OFF as its default kind.
 */
package cn.com.elvodor.omronplus.enums.ble;

/**
 * 功能：flutter 结束的错误类型，
 */
public enum FlutterBleError {
    /**
     * 蓝牙功能未开启
     */
    BLUE_TOOTH_UN_OPEN(0),
    /**
     * 扫描超时
     */
    SCAN_TIME_OUT(1),
    /**
     * 捕获到的数据蓝牙连接中断异常
     */
    CUT_OFF(2),

    /**
     * 获取设备信息异常
     */
    BONED_INFO_FAIL(3),

    /**
     * 等待认证异常
     */
    WAITING_AUTH(4),
    ;

    private final int type;

    FlutterBleError(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
