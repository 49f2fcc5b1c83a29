/*
 * Declares an empty final class with no fields or methods.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class BuildInfo2 {
}
