// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the SDK's entry point, giving its
// version and its PDF helper.
package com.evdabex.api;

import com.evdabex.ecg.record.EvdaBexPdfHelper;

public final class EvdaBexKitLite {
    private static final EvdaBexKitLite INSTANCE = new EvdaBexKitLite();
    private final EvdaBexPdfHelper pdfHelper = new EvdaBexPdfHelper();

    private EvdaBexKitLite() {
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static EvdaBexKitLite get() {
        return INSTANCE;
    }

    public EvdaBexPdfHelper getPdfHelper() {
        return pdfHelper;
    }
}
