/*
 * Device kinds with integer codes. valueOf(int) maps codes 1 to 3 back to constants and any other
 * code, such as 0 or -1, to NONE.
 */
package com.torvolio.common.bean;

public enum BindType {
    NONE(-1),
    ECG_CARD(2),
    ECG_PATCH(1),
    DOCKER(3);
    private final int type;

    BindType(int type) {
        this.type = type;
    }

    public static BindType valueOf(int type) {
        switch (type) {
            case 1:
                return ECG_PATCH;
            case 2:
                return ECG_CARD;
            case 3:
                return DOCKER;
            default:
                return NONE;
        }
    }

    public int getType() {
        return type;
    }
}
