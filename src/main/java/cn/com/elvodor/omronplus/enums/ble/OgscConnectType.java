/*
 * Two connection modes, Bind and Sync, that carry no extra data.
 */
package cn.com.elvodor.omronplus.enums.ble;

public enum OgscConnectType {
    Bind,
    Sync;

    OgscConnectType(){}
}
