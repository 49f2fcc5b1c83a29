package com.torvolio.ecg.pdf.buildconfig;

/**
 * The STP side of a connected device (ScanDevice.getStpDevice): the standard-profile services
 * the STP devices read. Its requests come with the STP record types.
 */
public interface OhqDevice {
}
