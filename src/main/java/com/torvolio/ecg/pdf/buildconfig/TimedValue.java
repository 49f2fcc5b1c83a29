package com.torvolio.ecg.pdf.buildconfig;

/**
 * Read accessor for a single long value.
 */
public interface TimedValue extends j73 {
  long getValue();
}
