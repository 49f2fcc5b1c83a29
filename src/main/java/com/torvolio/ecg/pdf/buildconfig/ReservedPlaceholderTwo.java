/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ReservedPlaceholderTwo {
}
