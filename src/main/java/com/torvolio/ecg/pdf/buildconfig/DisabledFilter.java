package com.torvolio.ecg.pdf.buildconfig;

/**
 * 禁用过滤器
 */
public final class DisabledFilter implements ConditionGuard {

    public DisabledFilter() {
    }

    /**
     * Returns the negation of isZero() for the first ErrorCode among args. It is still false when args is
     * null or holds no ErrorCode.
     */
    @Override
    public final boolean check(Object target, Object... args) {
        if (args == null) {
            return false;
        }
        boolean result;
        for (Object obj : args) {
            if (obj instanceof jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode) {
                result = !((jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode) obj).isZero();
                return result;
            }
        }
        return false;
    }
}
