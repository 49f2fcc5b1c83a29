package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;

/**
 * Told the result of an event once the machine has processed it.
 */
public interface EventListener {
    void onResult(Object event, EIssueEventResult result);
}
