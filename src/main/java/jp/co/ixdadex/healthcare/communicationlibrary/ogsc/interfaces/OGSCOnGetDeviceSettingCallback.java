package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import android.os.Bundle;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Interface notifying receipt of configuration data
 */
public interface OGSCOnGetDeviceSettingCallback extends Serializable {
    /**
     * Callback to be notified prescribed receipt data
     *
     * @param settings
     *         Configuration data that is stored in <code>Bundle</code>
     * @param error
     *         Process result
     */
    void onGetDeviceSetting(Bundle settings, ErrorCode error);
}
