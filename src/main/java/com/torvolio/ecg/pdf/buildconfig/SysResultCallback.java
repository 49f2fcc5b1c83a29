package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told how a system command sent with sendSysCommand ended; the command holds the device's response.
 */
public interface SysResultCallback {
    void onSysResult(OhqSysCommand command, ErrorCode result);
}
