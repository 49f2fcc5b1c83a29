/*
 * Wraps the target's simple runtime class name in a ClassInfo, with a null second argument.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ClassInfoFactory {
    public static ClassInfo describe(Object target) {
        return new ClassInfo(target.getClass().getSimpleName(), null);
    }
}
