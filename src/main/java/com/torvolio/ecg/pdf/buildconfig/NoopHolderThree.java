/*
 * Empty final class with no members; it declares no state or behaviour.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class NoopHolderThree {
}
