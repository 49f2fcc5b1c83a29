/*
 * Declares an empty final class that has no members or behavior.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class BuildConfigUtils {
}
