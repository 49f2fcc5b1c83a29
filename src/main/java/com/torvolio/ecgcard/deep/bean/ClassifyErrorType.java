/*
 * Maps the integer status codes of a classification result to constants: 0 for success and -1
 * through -5 for failures.
 */
package com.torvolio.ecgcard.deep.bean;

public enum ClassifyErrorType {
    NORMAL(0), DATA_IS_EMPTY(-1), ALG_MEMORY_FAIL(-2), HEARTBEAR_IS_TOO_FEW(-3), SAMPR_ABNORMAL(-4), ALG_AUTH_FALSE(-5);
    public int type;

    ClassifyErrorType(int code) {
        type = code;
    }

    /**
     * Linear scan; a code that matches no constant, such as -6 or 3, falls back to NORMAL.
     */
    public static ClassifyErrorType valuesOf(int code) {
        for (int j = 0, length = ClassifyErrorType.values().length; j < length; j++) {
            ClassifyErrorType type = ClassifyErrorType.values()[j];
            if (type.getType() == code) {
                return type;
            }
        }
        return NORMAL;
    }

    public int getType() {
        return type;
    }


}
