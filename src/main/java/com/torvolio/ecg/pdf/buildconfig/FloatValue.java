package com.torvolio.ecg.pdf.buildconfig;

/**
 * ValueSource variant whose value is read as a primitive float.
 */
public interface FloatValue extends ValueSource {
  float getValue();
}
