/*
 * A final class with no members, holding no state and no behavior.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class EmptyPlaceholder {
}
