package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/** Told when a SYS command has its answer (or failed: the result says why). */
public interface SysResultCallback {
    void onSysResult(OhqSysCommand command, ErrorCode result);
}
