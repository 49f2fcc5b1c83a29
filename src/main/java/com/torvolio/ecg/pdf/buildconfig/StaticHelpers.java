package com.torvolio.ecg.pdf.buildconfig;

/**
 * Non-instantiable holder; its private constructor is the only member it declares.
 */
public final class StaticHelpers {
    private StaticHelpers() {
    }
}
