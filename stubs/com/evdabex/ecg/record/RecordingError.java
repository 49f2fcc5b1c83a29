// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): why a recording could not be made.
package com.evdabex.ecg.record;

public enum RecordingError {
    /** Bluetooth scan/connect permission missing (shown by LocationPermissionErrorFragment). */
    NEARBY_DEVICES_PERMISSION,
    /** No device answered: the stand-in was given no samples input. */
    DEVICE_NOT_FOUND,
    /** The device's signal could not be read: the samples input is unreadable or empty. */
    SIGNAL_ERROR
}
