package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.RacpCodec;

/**
 * The record request a blood-pressure transfer answers: the Record Access Control Point request
 * written to the device.
 */
public class BlsData {
    public final RacpCodec.RacpRequest request;

    public BlsData(final RacpCodec.RacpRequest request) {
        this.request = request;
    }
}
