package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import org.json.JSONException;

/**
 * Turning JSON values into Bundle entries: a Writer puts one value of its type under a name.
 */
public interface BundleConverter {
    interface Writer {
        void write(Bundle bundle, String name, Object value) throws JSONException;
    }
}
