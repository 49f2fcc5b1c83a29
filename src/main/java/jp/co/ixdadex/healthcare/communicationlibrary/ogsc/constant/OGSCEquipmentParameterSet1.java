/*
 * Maps each pattern of this enum to a pair of BLE bonding flags and applies the pair to a
 * ScanDevice through setDeviceParameter. PATTERN_0 leaves the device untouched and reports
 * success. Each other pattern builds a fresh Bundle holding the two boolean keys.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.ScanDevice;

/**
 * Parameter1 enumerator
 */
public enum OGSCEquipmentParameterSet1 {
    /** Pattern0 */
    PATTERN_0,
    /** Pattern1 */
    PATTERN_1,
    /** Pattern2 */
    PATTERN_2,
    /** Pattern3 */
    PATTERN_3;

    /**
     * Set parameters
     *
     * @param parameterSet Parameter-number
     * @param device device controller
     * @return true: Success to apply parameter false: Fail to apply parameter
     */
    public static boolean setParameter(OGSCEquipmentParameterSet1 parameterSet, ScanDevice device) {
        // A null pattern or device counts as failure before any Bundle is built.
        if (null == parameterSet || null == device) {
            return false;
        }

        switch (parameterSet) {
            case PATTERN_0:
                return true;
            // Waits for bonding and also asks for a bond to be created.
            case PATTERN_1 : {
                Bundle parameters = new Bundle();
                parameters.putBoolean("bleWaitBondedFlag", true);
                parameters.putBoolean("bleCallCreateBondFlag", true);
                // Success only when the result returned by setDeviceParameter reports isZero; any
                // other result gives false.
                boolean isSuccess = device.setDeviceParameter(parameters).isZero();
                return isSuccess;
            }
            // Same as PATTERN_1, except that bleWaitBondedFlag is false.
            case PATTERN_2 : {
                Bundle parameters = new Bundle();
                parameters.putBoolean("bleWaitBondedFlag", false);
                parameters.putBoolean("bleCallCreateBondFlag", true);
                boolean isSuccess = device.setDeviceParameter(parameters).isZero();
                return isSuccess;
            }
            // Both flags are false.
            case PATTERN_3 : {
                Bundle parameters = new Bundle();
                parameters.putBoolean("bleWaitBondedFlag", false);
                parameters.putBoolean("bleCallCreateBondFlag", false);
                boolean isSuccess = device.setDeviceParameter(parameters).isZero();
                return isSuccess;
            }
            // Every constant has its own case, so this branch only gives the switch a return on
            // every path.
            default:
                return false;
        }
    }
}
