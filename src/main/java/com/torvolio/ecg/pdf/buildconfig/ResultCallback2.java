package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public interface ResultCallback2 {
    /**
     * Delivers the result Bundle together with an ErrorCode value.
     */
    void onResult(Bundle bundle, ErrorCode errorCode);
}
