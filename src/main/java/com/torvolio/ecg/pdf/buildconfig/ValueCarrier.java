package com.torvolio.ecg.pdf.buildconfig;

public interface ValueCarrier extends ValueBase {
    int getValue();
}
