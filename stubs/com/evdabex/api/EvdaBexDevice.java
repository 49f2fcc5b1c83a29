// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves; its ECG devices can't be had):
// the recording devices the app picks from, with the name the recording screen shows.
package com.evdabex.api;

public enum EvdaBexDevice {
    TRIANGLE("Alive"),
    IXDADEX_COMPLETE("SakuraOne");

    private final String name;

    EvdaBexDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
