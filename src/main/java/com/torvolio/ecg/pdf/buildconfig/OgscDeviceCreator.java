package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.OGSCWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache;

/**
 * The type OGSC device creator.
 *
 */
public class OgscDeviceCreator {

    /**
     * The constant PROFILE_WLP.
     */
    public static final int PROFILE_WLP   = 0;
    /**
     * The constant PROFILE_GLP.
     */
    public static final int PROFILE_GLP   = 1;
    /**
     * The constant PROFILE_BLP.
     */
    public static final int PROFILE_BLP   = 2;
    /**
     * The constant PROFILE_OTHER.
     */
    public static final int PROFILE_OTHER = 3;
    /**
     * The constant PROFILE_PLXP.
     */
    public static final int PROFILE_PLXP  = 5;

    /**
     * Cache of created devices, keyed by the scan device's key.
     */
    public static final WeakReferenceCache<String, OgscDevice> deviceCache  = new WeakReferenceCache<String, OgscDevice>(20);

    /**
     * Create device ogsc device.
     *
     * @param profile    the profile
     * @param scanDevice the scan device
     * @return the ogsc device
     */
    public static synchronized OgscDevice createDevice(int profile, ScanDevice scanDevice) {
        OgscDevice ret = null;

        // A null scan device returns null without reading or changing deviceCache.
        if (null == scanDevice) {
            DebugLog.logError(
                    "[OGSC]",
                    "OGSCDeviceCreator", "createDevice",
                    DebugLog.eLogKind.M,
                    "illegal argument"
            );
            return null;
        }
        // The value from deviceCache.get for this key is kept only if it is already an instance of
        // the class the profile needs. Otherwise a new device replaces it. The method is
        // synchronized, so concurrent callers see this check and the later store together.
        ret = deviceCache.get(scanDevice.getAddress());

        switch (profile) {
            case PROFILE_BLP: {
                if (!(ret instanceof OgscBlpDevice)) {
                    DebugLog.logInfo(
                            "[OGSC]",
                            "OGSCDeviceCreator", "createDevice",
                            DebugLog.eLogKind.M,
                            "Create OGSCBlpDevice."
                    );
                    ret = new OgscBlpDevice(scanDevice);
                }
                break;
            }
            case PROFILE_GLP: {
                if (!(ret instanceof GlucoseDevice)) {
                    DebugLog.logInfo(
                            "[OGSC]",
                            "OGSCDeviceCreator", "createDevice",
                            DebugLog.eLogKind.M,
                            "Create OGSCGlpDevice."
                    );
                    ret = new GlucoseDevice(scanDevice);
                }
                break;
            }
            case PROFILE_WLP: {
                // PROFILE_WLP needs an instance of OGSCWlpDevice.
                if (!(ret instanceof OGSCWlpDevice)) {
                    DebugLog.logInfo(
                            "[OGSC]",
                            "OGSCDeviceCreator", "createDevice",
                            DebugLog.eLogKind.M,
                            "Create OGSCWlpDevice."
                    );
                    ret = new OGSCWlpDevice(scanDevice);
                }
                break;
            }
            case PROFILE_PLXP: {
                if (!(ret instanceof PulseOximeterDevice)) {
                    DebugLog.logInfo(
                            "[OGSC]",
                            "OGSCDeviceCreator", "createDevice",
                            DebugLog.eLogKind.M,
                            "Create OGSCPlxpDevice."
                    );
                    ret = new PulseOximeterDevice(scanDevice);
                }
                break;
            }
            // PROFILE_OTHER and any unlisted value return null before the store below, so
            // deviceCache is left as it was.
            default: {
                DebugLog.logError(
                        "[OGSC]",
                        "OGSCDeviceCreator", "createDevice",
                        DebugLog.eLogKind.M,
                        "profile(", profile, ") is not exist."
                );
                return null;
            }
        }
        // The returned device goes to deviceCache.put under the same key. This overwrites an entry
        // whose class did not match the requested profile.
        deviceCache.put(scanDevice.getAddress(), ret);


        return ret;
    }
}
