/*
 * Returns a fixed 5000 used as the interval of the pairing-request retry transition.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import com.torvolio.ecg.pdf.buildconfig.IntProvider;

public final class TimeoutProvider implements IntProvider {


    @Override
    public int get() {
        // timeout of the pairing request
        return 5_000;
    }
}
