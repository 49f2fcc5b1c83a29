/*
 * Reports mobile signal readings to one callback. A PhoneStateListener receives signal-strength
 * updates from the system TelephonyManager. It sorts the current network type into 4G, 3G or 2G,
 * converts the reading to dBm and forwards the type, the dBm and the platform signal level.
 * Updates arrive only between startListening and stopListening. Nothing is forwarded while no
 * callback is set or while the network type falls outside the three groups.
 */
package com.ixlevia.common.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class NetSignalManager {

    private TelephonyManager telephonyManager;
    private SignalListener listener;
    private SignalStrengthListener signalStateListener;
    public enum NetType {
        TYPE_4G,
        TYPE_3G,
        TYPE_2G
    }

    private class SignalStrengthListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (listener == null) {
                return;
            }
            String signalText = signalStrength.toString();
            // Converts the GSM strength value to dBm as value × 2 − 113; for example 20 gives −73
            // and 31 gives −51.
            int dbm = signalStrength.getGsmSignalStrength() * 2 - 113;

            NetType netType = null;
            switch (telephonyManager.getNetworkType()) {

                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = NetType.TYPE_4G;
                    // For LTE the GSM-derived figure is replaced by the integer parsed from the
                    // token at index 9 of the space-separated SignalStrength text.
                    dbm = Integer.parseInt(signalText.split(" ")[9]);
                    break;

                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netType = NetType.TYPE_3G;
                    break;

                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = NetType.TYPE_2G;
                    break;
            }

            // Network types not listed above, including an unknown type, stop here with no
            // callback.
            if (netType == null) {
                return;
            }

            // getLevel gives the platform's coarse bar level, from 0 to 4.
            int level = signalStrength.getLevel();

            listener.onSignalChanged(netType, dbm, level);
        }
    }

    public NetSignalManager(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        signalStateListener = new SignalStrengthListener();
    }

    public NetSignalManager startListening() {
        // Returns this for chaining, and setListener may come before or after it, since the
        // callback field is read afresh on each update.
        telephonyManager.listen(signalStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return this;
    }

    public NetSignalManager setListener(SignalListener listener) {
        this.listener = listener;
        return this;
    }

    public void stopListening() {
        // LISTEN_NONE removes the subscription held by this listener object.
        telephonyManager.listen(signalStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public interface SignalListener {
        void onSignalChanged(NetType netType, int dbm, int level);
    }
}
