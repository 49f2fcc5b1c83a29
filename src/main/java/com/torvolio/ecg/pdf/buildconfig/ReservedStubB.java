/*
 * An empty final class with no members or behavior.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ReservedStubB {
}
