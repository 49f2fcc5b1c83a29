/*
 * Sends the bleCallRemoveBondFlag setting to a ScanDevice according to the chosen pattern.
 * PATTERN_0 changes nothing and returns true, PATTERN_1 sends false and PATTERN_2 sends true. Each
 * of the latter two succeeds only when the returned result reports isZero.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.ScanDevice;

/**
 * Parameter2 enumerator
 */
public enum OGSCEquipmentParameterSet2 {
    /** Pattern0 */
    PATTERN_0,
    /** Pattern1 */
    PATTERN_1,
    /** Pattern2 */
    PATTERN_2;

    /**
     * Set parameters
     *
     * @param parameterSet Parameter-number
     * @param device device controller
     * @return true: Success to apply parameter false: Fail to apply parameter
     */
    public static boolean setParameter(OGSCEquipmentParameterSet2 parameterSet, ScanDevice device) {
        // A null pattern or device yields false without contacting the device.
        if (null == parameterSet || null == device) {
            return false;
        }

        switch (parameterSet) {
            case PATTERN_0:
                return true;
            case PATTERN_1: {
                Bundle parameters = new Bundle();
                parameters.putBoolean("bleCallRemoveBondFlag", false);
                boolean isSuccess = device.setDeviceParameter(parameters).isZero();
                return isSuccess;
            }
            case PATTERN_2:{
                Bundle parameters = new Bundle();
                parameters.putBoolean("bleCallRemoveBondFlag", true);
                boolean isSuccess = device.setDeviceParameter(parameters).isZero();
                return isSuccess;
            }
            default:
                // Each constant is handled above, so this branch only supplies a return on every
                // path.
                return false;
        }
    }
}
