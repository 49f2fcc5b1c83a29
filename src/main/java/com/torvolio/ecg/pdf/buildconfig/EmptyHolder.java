/*
 * Final class with no fields or methods; it holds nothing.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class EmptyHolder {
}
