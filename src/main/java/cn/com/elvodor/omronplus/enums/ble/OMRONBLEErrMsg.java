/*
 * Each error pairs a message with the FlutterBleError that Flutter receives; three GATT failures
 * share BONED_INFO_FAIL, so their type alone does not tell them apart.
 */
package cn.com.elvodor.omronplus.enums.ble;

/**
 * 血糖设备（GATT直连）的错误信息及其对应的Flutter错误类型
 */
public enum OMRONBLEErrMsg {
    IXDADEX_SDK_ConnectFail("设备连接失败", FlutterBleError.CUT_OFF),
    IXDADEX_BLE_ERROR_DEVICE_NOT_CONNECT("设备未连接", FlutterBleError.CUT_OFF),
    IXDADEX_BLE_ERROR_DEVICE_DISCOVER_SERVICE("发现服务失败", FlutterBleError.BONED_INFO_FAIL),
    IXDADEX_BLE_ERROR_DEVICE_READ_ChARACTERISTIC("读取特征值失败", FlutterBleError.BONED_INFO_FAIL),
    IXDADEX_BLE_ERROR_DEVICE_WRITE_DESCRIPTOR("写入描述符失败", FlutterBleError.BONED_INFO_FAIL),
    /**
     * BGBleDevice reports this when a descriptor write fails for insufficient authentication.
     */
    IXDADEX_BLE_ERROR_DEVICE_BOND_FAILED("设备配对失败", FlutterBleError.WAITING_AUTH),
    ;

    private final String errMsg;
    private final FlutterBleError flutterBleError;

    OMRONBLEErrMsg(String errMsg, FlutterBleError flutterBleError) {
        this.errMsg = errMsg;
        this.flutterBleError = flutterBleError;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public FlutterBleError getFlutterBleError() {
        return flutterBleError;
    }
}
