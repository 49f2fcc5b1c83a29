// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the SDK's help links.
package com.evdabex.ecg.record;

final class Urls {
    static final String BASE = "https://help.evdabex.example/";

    private Urls() {
    }

    static String getFullUrl(String path) {
        return BASE + path;
    }
}
