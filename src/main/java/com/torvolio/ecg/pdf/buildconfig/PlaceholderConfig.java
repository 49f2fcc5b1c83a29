/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class PlaceholderConfig {}
