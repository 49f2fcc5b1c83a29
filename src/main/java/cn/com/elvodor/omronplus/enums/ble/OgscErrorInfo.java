/*
 * Maps the long error codes of the OGSC, OHQ and BLE layers to a Chinese message and the
 * FlutterBleError kind to report. Codes need long because many exceed the int range; the constant
 * names spell them in decimal, so 0x100000001L is 4294967297. getErrorInfo looks a code up, and a
 * constant built without a third argument reports CUT_OFF.
 */
package cn.com.elvodor.omronplus.enums.ble;

public enum OgscErrorInfo {


    /**
     * STOP_SCAN's code lies among the BLE codes, between 0x20000000D and 0x20000000F. So
     * getErrorInfo(0x20000000EL) returns it, and it reports CUT_OFF.
     */
    STOP_SCAN(0x20000000EL,"扫描停止"),//用户主动扫描停止


    OGSC_CODE_1(0x1L,"OGSC内部检测错误"),
    OGSC_CODE_2(0x2L,"方法参数无效"),
    OGSC_CODE_9(0x9L,"内存映射定义异常"),
    OGSC_CODE_10(0xaL,"校验和异常"),
    OGSC_CODE_11(0xbL,"设定更新Index写入失败"),
    OGSC_CODE_12(0xcL,"数据读取失败"),
    OGSC_CODE_13(0xdL,"数据异常"),
    OGSC_CODE_15(0xfL,"内存映射获取失败"),
    OGSC_CODE_16(0x10L,"方法调用非法"),
    OGSC_CODE_18(0x12L,"序列异常"),
    OGSC_CODE_20(0x14L,"方法不可执行"),
    OGSC_CODE_33(0x21L,"重置数据传输"),


    //切分接口错误合成接口错误Code
    OHQ_CODE_4294967297(0x100000001L,"设备通信响应错误"),
    OHQ_CODE_4294967298(0x100000002L,"设备通信响应错误"),
    OHQ_CODE_4294967300(0x100000004L,"设备通信响应错误"),
    OHQ_CODE_4294967302(0x100000006L,"设备通信响应错误"),
    OHQ_CODE_4294967304(0x100000008L,"方法参数无效"),
    OHQ_CODE_4294967305(0x100000009L,"WL命令（设备异常）"),
    OHQ_CODE_4294967306(0x10000000AL,"WL命令（通信异常）"),
    OHQ_CODE_4294967307(0x10000000BL,"OGSC内部检测错误"),
    OHQ_CODE_4294967308(0x10000000CL,"方法调用非法"),

    /**
     * Entries with a third argument override the CUT_OFF default. The two here give
     * BLUE_TOOTH_UN_OPEN, the three authentication errors below give BONED_INFO_FAIL, the scan
     * timeout gives SCAN_TIME_OUT and AUTHENTICATION_WAITING gives WAITING_AUTH.
     */
    BLE_CODE_8589934593(0x200000001L,"手机不支持蓝牙", FlutterBleError.BLUE_TOOTH_UN_OPEN),
    BLE_CODE_8589934594(0x200000002L,"蓝牙功能处于关闭状态", FlutterBleError.BLUE_TOOTH_UN_OPEN),
    BLE_CODE_8589934595(0x200000003L,"方法调用非法"),
    BLE_CODE_8589934596(0x200000004L,"方法参数无效"),
    BLE_CODE_8589934598(0x200000006L,"发生意外断开"),
    BLE_CODE_8589934599(0x200000007L,"重复连接设备"),
    BLE_CODE_8589934600(0x200000008L,"设备认证错误（认证失败）", FlutterBleError.BONED_INFO_FAIL),
    BLE_CODE_8589934601(0x200000009L,"设备认证错误（不是初次通信模式）", FlutterBleError.BONED_INFO_FAIL),
    BLE_CODE_8589934602(0x20000000AL,"设备认证错误（不是初次通信模式）", FlutterBleError.BONED_INFO_FAIL),
    BLE_CODE_8589934603(0x20000000BL,"用户取消了BLE的配对请求"),
    BLE_CODE_8589934605(0x20000000DL,"未加密通信错误"),
    BLE_CODE_8589934607(0x20000000FL,"OGSC内部检测错误"),
    BLE_CODE_8589934609(0x200000011L,"扫描超时", FlutterBleError.SCAN_TIME_OUT),
    BLE_CODE_8589934610(0x200000012L,"连接超时"),
    BLE_CODE_8589934611(0x200000013L,"通信准备超时"),
    BLE_CODE_8589934612(0x200000014L,"系统通信超时"),
    BLE_CODE_8589934625(0x200000021L,"服务搜索超时"),
    BLE_CODE_8589934626(0x200000022L,"服务信息不足"),
    BLE_CODE_8589934627(0x200000023L,"GATT通信回呼异常"),


    //错误原因，本库未明确描述 / BLE机器或CommLibrary的故障
    BLE_CODE_206158430432(0x30000000E0L,"BLE机器或CommLibrary的故障"),
    BLE_CODE_206158430433(0x30000000E1L,"BLE机器或CommLibrary的故障"),
    BLE_CODE_206158430434(0x30000000E2L,"BLE机器或CommLibrary的故障"),
    BLE_CODE_206158430435(0x30000000E3L,"BLE机器或CommLibrary的故障"),
    BLE_CODE_206158430436(0x30000000E4L,"BLE机器或CommLibrary的故障"),
    BLE_CODE_206158430437(0x30000000E5L,"BLE机器或CommLibrary的故障"),
    BLE_CODE_206158430438(0x30000000E6L,"BLE机器或CommLibrary的故障"),
    BLE_CODE_206158430439(0x30000000E7L,"BLE机器或CommLibrary的故障"),

    /**
     * These small codes, 0x24 to 0x26, do not collide with any OGSC_CODE value, so each lookup
     * matches a single constant.
     */
    AUTHENTICATION_REJECT(0x24L,"简单配对模式设备连接被拒绝"),
    AUTHENTICATION_WAITING(0x25L,"简单配对模式设备等待按键连接",FlutterBleError.WAITING_AUTH),
    AUTHENTICATION_TIMEOUT(0x26L,"简单配对模式设备连接超时"),
    /**
     * UN_KNOW is returned for unmatched codes and also for -1 itself, and it reports CUT_OFF.
     */
    UN_KNOW(-1L,"未知错误"),
    ;

    private final long errorCode;
    private final String errorMessage;
    private final FlutterBleError flutterBleError;

    public long getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FlutterBleError getFlutterBleError() {
        return flutterBleError;
    }

    /**
     * Without an explicit kind, the error is reported to Flutter as CUT_OFF.
     */
    OgscErrorInfo(long errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.flutterBleError = FlutterBleError.CUT_OFF;
    }

    OgscErrorInfo(long errorCode, String errorMessage , FlutterBleError flutterBleError) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.flutterBleError = flutterBleError;
    }

    /**
     * A linear scan in declaration order. For example, 0x200000011L returns BLE_CODE_8589934609
     * with SCAN_TIME_OUT, and 0x200000005L, which no constant uses, returns UN_KNOW.
     */
    public static OgscErrorInfo getErrorInfo(long errorCode){
        OgscErrorInfo[] values = OgscErrorInfo.values();
        for(OgscErrorInfo err : values){
            if(err.getErrorCode() == errorCode) return err;
        }
        return UN_KNOW;
    }


    /**
     * The string shows the code in decimal with the message but leaves out flutterBleError.
     */
    @Override
    public String toString() {
        return "OgscErrorInfo{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

}
