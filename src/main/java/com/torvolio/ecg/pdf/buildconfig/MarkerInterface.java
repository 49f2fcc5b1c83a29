package com.torvolio.ecg.pdf.buildconfig;

/**
 * Declares no methods, so implementing it requires no code.
 */
public interface MarkerInterface {
}
