// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): which trace a report shows.
package com.evdabex.ecg.record;

public enum ReportRawPDFType {
    ORIGINAL
}
