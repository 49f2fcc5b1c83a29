/*
 * A final class with no members, usable only as a type or as a marker instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class EmptyMarker {
}
