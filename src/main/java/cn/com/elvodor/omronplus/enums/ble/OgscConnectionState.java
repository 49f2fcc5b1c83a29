/*
 * Driver connection states with codes 0 to 4. getState(int) scans for a matching code and falls
 * back to UNKNOWN (code 0), and getState() returns the code, so getState(x.getState()) yields x.
 */
package cn.com.elvodor.omronplus.enums.ble;

public enum OgscConnectionState {
    OHQLIB_DRIVER_CON_STATE_UNKNOWN(0),
    OHQLIB_DRIVER_CON_STATE_DISCONNECT(1),
    OHQLIB_DRIVER_CON_STATE_CONNECTING(2),
    OHQLIB_DRIVER_CON_STATE_CONNECT(3),
    OHQLIB_DRIVER_CON_STATE_DISCONNECTING(4);
    private final int state;

    OgscConnectionState(int state) {
        this.state = state;
    }

    public static OgscConnectionState getState(int state){
        OgscConnectionState[] values = OgscConnectionState.values();
        for(OgscConnectionState value : values){
            if(value.state == state) return value;
        }
        return OHQLIB_DRIVER_CON_STATE_UNKNOWN;
    }

    /**
     * Translates a BLE-side state into a driver state. A null argument throws NullPointerException
     * at the switch, and the default branch is reached only by an OMRONBLEDeviceState constant
     * that has no case here.
     */
    public static OgscConnectionState getState(OMRONBLEDeviceState state){
        switch (state){
            case STATE_CONNECTED:
                return OHQLIB_DRIVER_CON_STATE_CONNECT;
            case STATE_CONNECTING:
                return OHQLIB_DRIVER_CON_STATE_CONNECTING;
            case STATE_DISCONNECTED:
                return OHQLIB_DRIVER_CON_STATE_DISCONNECT;
            case STATE_DISCONNECTING:
                return OHQLIB_DRIVER_CON_STATE_DISCONNECTING;
            default:
                return OHQLIB_DRIVER_CON_STATE_UNKNOWN;
        }
    }

    public int getState() {
        return state;
    }
}
