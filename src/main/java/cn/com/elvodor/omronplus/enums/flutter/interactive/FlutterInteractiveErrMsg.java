/*
 * Pairs each error constant with a fixed string code and a Chinese message, read through
 * getErrCode and getErrMsg; codes are strings such as "-1" and "100001", not integers.
 */
package cn.com.elvodor.omronplus.enums.flutter.interactive;

public enum FlutterInteractiveErrMsg {
    COMMON_ERROR("-1", "失败"),
    /**
     * 以 100xxx 开头定义由于本地某些条件未满足而导致的错误
     */
    PUSH_SERVICE_DEVICE_ID_NOT_FOUND("100001", "获取推送设备ID失败"),
    ;


    final String mErrCode;
    final String mErrMsg;
    FlutterInteractiveErrMsg(String errCode, String errMsg){
        this.mErrCode = errCode;
        this.mErrMsg = errMsg;
    }

    public String getErrCode() {
        return mErrCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }
}
