/*
 * Declares an empty final class with no members beyond those inherited from Object.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class Placeholder2 {}
