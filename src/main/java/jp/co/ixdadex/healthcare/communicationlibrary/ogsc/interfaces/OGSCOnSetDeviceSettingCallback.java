package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import android.os.Bundle;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Interface notifying transmission completion configuration data
 */
public interface OGSCOnSetDeviceSettingCallback extends Serializable {
    /**
     * Callback to be notified when the configuration data transmitted
     *
     * @param propertyResult
     *         Equipment attribute reply
     * @param isReset
     *         Whether to reset of the equipment(Reboot : true , no : false)
     * @param error
     *         Process result
     */
    void onSetDeviceSetting(Bundle propertyResult, Boolean isReset, ErrorCode error);

}
