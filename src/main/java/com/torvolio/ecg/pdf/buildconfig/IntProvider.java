package com.torvolio.ecg.pdf.buildconfig;

/**
 * Gives a number (a delay in ms, a count) when it is needed rather than when the machine is built.
 */
public interface IntProvider {
    int get();
}
