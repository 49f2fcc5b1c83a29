/*
 * Maps device settings, of which battery level is the only one, to the string id returned by
 * getId.
 */
package cn.com.elvodor.omronplus.enums.ble.bp;

public enum BpDeviceSetInfoId {
    BATTERY_LEVEL("1021"), // 电池电量
    ;

    private final String id;

    BpDeviceSetInfoId(String id){
        this.id = id;
    }

    public String getId(){
        return this.id;
    }
}
