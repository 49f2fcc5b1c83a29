/*
 * Declares an empty public final class with no declared members.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ReservedPlaceholder2 {
}
