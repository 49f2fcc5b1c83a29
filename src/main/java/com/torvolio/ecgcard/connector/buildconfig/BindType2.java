/*
 * Lists the kinds of device a binding can target, each constant given a numeric type, a
 * four-character code and a Chinese label, with NONE standing for no binding.
 */
package com.torvolio.ecgcard.connector.buildconfig;

/**
 * 用来指定绑定设备的类型。
 */
public enum BindType2 {

    /**
     * 没有绑定类型
     */
    NONE(-1,"0000","没有绑定类型"),
    /**
     * 心电卡绑定类型。
     */
    ECG_CARD(2, "0100", "心电卡"),

    /**
     * 心电卡新版绑定类型。
     */
    ECG_CARD_NEW(4, "0102", "心电卡新版"),

    /**
     * 心型绑定类型。
     */
    ECG_CARD_HEAR_SHAPED(5, "0103", "心形心电卡"),

    /**
     * 手握式心电卡
     */
    ECG_CARD_HAND_HELD(6, "0104", "手握式心电卡");

    BindType2(int type, String code, String desc) {
    }
}
