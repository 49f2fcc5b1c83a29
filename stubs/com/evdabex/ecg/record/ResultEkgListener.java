// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): what the result screen reports.
package com.evdabex.ecg.record;

public interface ResultEkgListener {
    void onSuccess();

    void onFailure(ResultError resultError);
}
