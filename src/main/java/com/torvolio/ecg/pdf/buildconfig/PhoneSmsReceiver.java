/*
 * Forwards phone state and SMS broadcasts to the device over BLE. While holding the device's
 * monitor, it finds the first streamCallbacks entry whose package name equals the intent action,
 * ignoring case, and builds a NotificationEvent for that action. After the lock is released, it
 * writes the payload to characteristic H2 of service L. The device's phoneState field carries the
 * previous call state from one broadcast to the next.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class PhoneSmsReceiver extends BroadcastReceiver {
    public final OhqBleWlpDevice outer;

    public PhoneSmsReceiver(OhqBleWlpDevice device) {
        this.outer = device;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationEvent notificationEvent;
        String action = intent.getAction();
        synchronized (this.outer) {
            notificationEvent = null;
            ArrayList<NotificationSettingItem> arrayList = this.outer.streamCallbacks;
            if (arrayList != null && action != null) {
                Iterator<NotificationSettingItem> it = arrayList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    NotificationSettingItem next = it.next();
                    if (action.equalsIgnoreCase(next.getPackageName())) {
                        // c stays 65535 unless the action exactly equals one of the two handled
                        // actions. The hash test only preselects, and equals confirms the match.
                        // An entry that matched only through the case-insensitive comparison, with
                        // different casing, therefore gives no event.
                        char c = 65535;
                        int hashCode = action.hashCode();
                        if (hashCode != -1326089125) {
                            if (hashCode == 1217084795 && action.equals("android.provider.Telephony.SMS_RECEIVED")) {
                                c = 1;
                            }
                        } else if (action.equals("android.intent.action.PHONE_STATE")) {
                            c = 0;
                        }
                        if (c == 0) {
                            // The event is built from the stored phoneState before the new state
                            // extra replaces it, so the builder sees the prior state and not the
                            // current one.
                            NotificationEvent fromPhoneState = NotificationEvent.fromPhoneState(context, intent, next, this.outer.phoneState);
                            this.outer.phoneState = intent.getStringExtra("state");
                            notificationEvent = fromPhoneState;
                        } else if (c == 1) {
                            notificationEvent = NotificationEvent.fromSms(context, intent, next);
                        }
                        // only the first matching target is handled
                        break;
                    }
                }
            }
        }
        if (notificationEvent != null) {
            this.outer.gattController.writeCharacteristic(BleUuids.ServiceUuids.L, BleUuids.CharacteristicUuids.H2, notificationEvent.getPayload(), 1, this.outer.customPairing);
        }
    }
}
