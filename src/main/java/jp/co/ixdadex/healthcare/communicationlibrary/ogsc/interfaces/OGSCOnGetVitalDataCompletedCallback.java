package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import android.os.Bundle;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Interface notifying receipt of the vital data
 */
public interface OGSCOnGetVitalDataCompletedCallback extends Serializable {
    /**
     * When communication is complete callback to be used
     *
     * @param normalEvents
     *         Measurement results that are stored in <code>Bundle</code>
     * @param timeSetting
     *         Timezone information
     * @param isEOD
     *         Transmission completion status (End time: true, not the end time: false)
     * @param error
     *         Process result
     */
    int onGetVitalDataCompleted(Bundle normalEvents, OCLTimeSetting timeSetting, boolean isEOD , ErrorCode error);
}
