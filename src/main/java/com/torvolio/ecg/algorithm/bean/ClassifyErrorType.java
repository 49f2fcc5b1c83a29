/*
 * Lists the analysis error categories, each tied to an integer code: 0 for NORMAL and -1 to -5 for
 * failures.
 */
package com.torvolio.ecg.algorithm.bean;

public enum ClassifyErrorType {

    NORMAL(0),
    DATA_IS_EMPTY(-1),//数据不足分析
    ALG_MEMORY_FAIL(-2),
    HEARTBEAR_IS_TOO_FEW(-3),
    SAMPR_ABNORMAL(-4),
    ALG_AUTH_FALSE(-5);

    public int type;

    private ClassifyErrorType(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans the constants in order and falls back to NORMAL for an unmatched code, so -9 gives the
     * same result as 0.
     */
    public static ClassifyErrorType valuesOf(int errorCode) {
        for (ClassifyErrorType errorType : values()) {
            if (errorType.type == errorCode) {
                return errorType;
            }
        }
        return NORMAL;
    }
}
