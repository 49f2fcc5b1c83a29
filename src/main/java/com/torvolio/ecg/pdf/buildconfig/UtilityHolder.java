/*
 * Package-private final class with no members, an empty type.
 */
package com.torvolio.ecg.pdf.buildconfig;

final class UtilityHolder {
}
