package com.torvolio.ecg.pdf.buildconfig;

/**
 * Contract for objects that report an integer size through size().
 */
public interface Sized {

    int size();
}
