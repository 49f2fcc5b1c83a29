package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import android.os.Bundle;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Interface notifying receipt of the vital data
 */
public interface OGSCOnGetVitalDataCallback extends Serializable {
    /**
     * Callback to be notified when the measurement results received
     *
     * @param normalEvents
     *         Measurement results that are stored in <code>Bundle</code>
     * @param error
     *         Process result
     */
    void onGetVitalData(Bundle normalEvents, ErrorCode error);
}
