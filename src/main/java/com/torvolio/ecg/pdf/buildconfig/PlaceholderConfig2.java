/*
 * Declares an empty final class with no declared members.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class PlaceholderConfig2 {
}
