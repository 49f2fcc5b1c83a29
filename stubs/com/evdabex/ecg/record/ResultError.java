// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): why a result could not be shown.
package com.evdabex.ecg.record;

public enum ResultError {
    /** The ECG's samples file is missing or unreadable. */
    ECG_FILE_NOT_FOUND
}
