/*
 * Declares a public final class with no members at all.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class EmptyHolderOne {
}
