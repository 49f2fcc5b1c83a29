/*
 * Non-instantiable holder class with a private constructor and no members.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class Constants {
    private Constants() {
    }

}
