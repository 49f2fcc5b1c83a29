/*
 * Device kinds as coded by the server, covering patches, card monitors and a docker, with NONE for
 * no binding. isCard groups the four card kinds.
 */
package com.torvolio.common.bean;

public enum BindTypeInServer {
    NONE(-1),//未绑定
    PATCH_P01(1),//P01心电贴
    PATCH_P02(7),//P02心电贴
    CARD_OLD(2),//初代心电监测仪
    CARD_NEW(4),//二代心电监测仪
    CARD_HEAR_SHAPED(5),
    CARD_HAND_HELD(6),
    DOCKER(3);//心电仪配套的Docker

    private int type;

    BindTypeInServer(int type) {
        this.type = type;
    }

    /**
     * This is true only for codes 2, 4, 5 and 6. For example, isCard(7) resolves to PATCH_P02 and
     * returns false, and an unknown code resolves to NONE and also returns false.
     */
    public static boolean isCard(int type) {
        BindTypeInServer bindType = valueOf(type);
        return bindType == CARD_OLD ||
                bindType == CARD_NEW ||
                bindType == CARD_HEAR_SHAPED ||
                bindType == CARD_HAND_HELD;
    }

    /**
     * Codes do not follow declaration order (PATCH_P02 is 7 but is declared second), so lookup is
     * by explicit switch; unlisted codes give NONE.
     */
    public static BindTypeInServer valueOf(int type) {
        switch (type) {
            case 1:
                return PATCH_P01;
            case 7:
                return PATCH_P02;
            case 2:
                return CARD_OLD;
            case 3:
                return DOCKER;
            case 4:
                return CARD_NEW;
            case 5:
                return CARD_HEAR_SHAPED;
            case 6:
                return CARD_HAND_HELD;
            default:
                return NONE;
        }
    }
}
