// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the determinations an ECG
// analysis can give.
package com.evdabex.api;

public enum EvdaBexDetermination {
    NO_ANALYSIS,
    UNREADABLE,
    SHORT,
    LONG,
    NORMAL,
    AFIB,
    BRADYCARDIA,
    TACHYCARDIA,
    UNCLASSIFIED
}
