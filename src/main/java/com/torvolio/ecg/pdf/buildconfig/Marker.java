/*
 * An interface that declares no methods for its implementing types to provide.
 */
package com.torvolio.ecg.pdf.buildconfig;

public interface Marker {
}
