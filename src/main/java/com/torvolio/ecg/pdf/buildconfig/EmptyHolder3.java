/*
 * Empty final class with no fields, methods or declared constructors.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class EmptyHolder3 {}
