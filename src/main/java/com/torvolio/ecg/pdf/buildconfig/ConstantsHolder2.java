/*
 * Final class with no members; its private constructor blocks instantiation.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ConstantsHolder2 {

    private ConstantsHolder2() {
    }
}
