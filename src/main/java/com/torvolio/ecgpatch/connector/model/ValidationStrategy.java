/*
 * Three strategies, each bundling a code, a Chinese description and four boolean flags read
 * through getters; the enum has no lookup or logic of its own.
 */
package com.torvolio.ecgpatch.connector.model;

/**
 * 校验策略枚举
 */
public enum ValidationStrategy {
    /**
     * S5: 重试后放行
     */
    S5_RETRY_THEN_PASS("S5", "重试后放行", true, true, true, false),
    
    /**
     * S9: 异常智能兜底
     */
    S9_ABNORMAL_SMART_FALLBACK("S9", "异常智能兜底", false, false, true, true),
    
    /**
     * 待定
     */
    PENDING("PENDING", "待定", true, true, true, false);
    
    /**
     * code is the short name, such as S5, which differs from the constant name.
     */
    private final String code;
    private final String description;
    private final boolean requireIntegrityPass;
    private final boolean requirePagePass;
    private final boolean supportRetry;
    private final boolean smartFallback;

    /**
     * Flag argument order is integrity, page, retry, fallback. S5 and PENDING pass true, true,
     * true, false, while S9 passes false, false, true, true.
     */
    ValidationStrategy(String code, String description, boolean requireIntegrityPass, 
                      boolean requirePagePass, boolean supportRetry, boolean smartFallback) {
        this.code = code;
        this.description = description;
        this.requireIntegrityPass = requireIntegrityPass;
        this.requirePagePass = requirePagePass;
        this.supportRetry = supportRetry;
        this.smartFallback = smartFallback;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }



    public boolean isRequireIntegrityPass() {
        return requireIntegrityPass;
    }

    public boolean isRequirePagePass() {
        return requirePagePass;
    }

    /**
     * Only S9 sets this flag.
     */
    public boolean isSmartFallback() {
        return smartFallback;
    }

    public boolean isSupportRetry() {
        return supportRetry;
    }
}
