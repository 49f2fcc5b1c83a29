package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Interface notifying receipt of the vital data
 */
public interface OGSCOnGetVitalDataResumeCallback extends Serializable {

    /**
     * Callback to be notified when the readBytes event being sent
     *
     * @param notifiedBytesLength
     * @param totalBytesLength
     */
    void onReadByteProgress(int notifiedBytesLength, int totalBytesLength);

    /**
     * Callback to be notified when the measurement results received
     *
     * @param normalEvents
     *         Measurement results that are stored in <code>Bundle</code>
     * @param ogscResume
     *         Resume data
     * @param receiveDataSuccessIndex
     *         Index of received data
     * @param receiveDataUndecryptIndex
     * @param error
     *         Process result
     */
    void onGetVitalData(Bundle normalEvents, OGSCResume ogscResume, int receiveDataSuccessIndex, int receiveDataUndecryptIndex ,ErrorCode error);

    /**
     * When communication is complete callback to be used
     *
     * @param ogscResumes
     *         List of resume data
     * @param normalEvents
     *         Measurement results that are stored in <code>Bundle</code>
     * @param isCommunicationCompleted
     *         Call TRUE after communication completion
     * @param error
     *         Process result
     */
    void onGetVitalDataCompleted(ArrayList<OGSCResume> ogscResumes, Bundle normalEvents, boolean isCommunicationCompleted, ErrorCode error);
}
