package com.torvolio.ecg.pdf.buildconfig;

/**
 * 启用过滤器
 **/
public final class EnabledFilter implements ArgumentCondition {

    public EnabledFilter() {
    }

    /**
     * Returns g() of the first a_2 among args. It is false when args is null or holds no a_2.
     */
    @Override
    public final boolean test(Object target, Object... args) {
        if (args == null) {
            return false;
        }
        boolean result;
        for (Object obj : args) {
            if (obj instanceof jp.co.ixdadex.healthcare.communicationlibrary.utility.a_2) {
                result = ((jp.co.ixdadex.healthcare.communicationlibrary.utility.a_2) obj).g();
                return result;
            }
        }
        return false;
    }
}
