package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.a_2;

public interface ResultCallback2 {
    /**
     * Delivers the result Bundle together with an a_2 value.
     */
    void onResult(Bundle bundle, a_2 errorCode);
}
