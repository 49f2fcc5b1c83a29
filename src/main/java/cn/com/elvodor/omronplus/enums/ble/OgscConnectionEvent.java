/*
 * Maps the integer driver event codes 1 to 6 to named events through getEvent, a linear scan over
 * values() that returns UN_KNOW for any other code. eventCode is private and has no getter, so the
 * mapping runs only from number to constant.
 */
package cn.com.elvodor.omronplus.enums.ble;

public enum OgscConnectionEvent {
    OHQ_DRIVER_EVENT_BLE_DRIVER_STATE_NOTIFY(1),//通知通信库的bleDriver的连接状态已变更
    OHQ_DRIVER_EVENT_WLP_PREPARE_COMPLETED(2),//通知主体库WL前处理已经完成
    OHQ_DRIVER_EVENT_WL_COMMAND_SEND(3),//	通知主体库wl指令已经发送
    OHQ_DRIVER_EVENT_RECEIVE_TIMEOUT(4),//wl读取超时
    OHQ_DRIVER_EVENT_WL_COMMAND_RECEIVED(5),//	通知主体库wl指令的响应已经接受
    OHQ_DRIVER_EVENT_COMMUNICATION_UNAVAILABLE(6),//	通知通信库的通信不可
    UN_KNOW(-1);
    private final int eventCode;

    OgscConnectionEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public static OgscConnectionEvent getEvent(int eventCode){
        OgscConnectionEvent[] values = OgscConnectionEvent.values();
        for(OgscConnectionEvent value : values){
            if(value.eventCode == eventCode) return value;
        }
        return UN_KNOW;
    }
}
