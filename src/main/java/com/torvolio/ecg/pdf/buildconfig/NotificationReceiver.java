/*
 * Forwards a posted status bar notification to the device over BLE. onReceive reads the
 * StatusBarNotification extra and finds the first entry in the device's streamCallbacks whose
 * package name matches the notification's, ignoring case. It builds a NotificationEvent from that
 * pair and writes its payload to characteristic H2 of service L through the device's
 * gattController.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class NotificationReceiver extends BroadcastReceiver {
    public final OhqBleWlpDevice outer;

    public NotificationReceiver(OhqBleWlpDevice device) {
        this.outer = device;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationEvent notificationEvent = null;
        StatusBarNotification statusBarNotification = intent.getParcelableExtra("statusBarNotification");
        // A missing extra or a missing package name is logged and the broadcast is dropped with no
        // write.
        if (statusBarNotification == null) {
            DebugLog.logDebug("[OHQ]", this.outer.deviceTag, "mNotificationServiceReceiver", DebugLog.eLogKind.M, "StatusBarNotification is null");
            this.outer.ohqStartTransactionAction.getClass();
            return;
        }
        String packageName = statusBarNotification.getPackageName();
        if (packageName == null) {
            DebugLog.logDebug("[OHQ]", this.outer.deviceTag, "mNotificationServiceReceiver", DebugLog.eLogKind.M, "packageName is null");
            this.outer.ohqStartTransactionAction.getClass();
            return;
        }
        // streamCallbacks is read while holding the device's monitor; a null list counts as no
        // match.
        synchronized (this.outer) {
            ArrayList<NotificationSettingItem> arrayList = this.outer.streamCallbacks;
            if (arrayList != null) {
                Iterator<NotificationSettingItem> it = arrayList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    NotificationSettingItem next = it.next();
                    // The scan stops at the first match, so a later entry for the same package is
                    // never used.
                    if (packageName.equalsIgnoreCase(next.getPackageName())) {
                        notificationEvent = NotificationEvent.fromNotification(statusBarNotification, next);
                        break;
                    }
                }
            }
        }
        // The BLE write happens after the lock is released, and only when an entry matched.
        if (notificationEvent != null) {
            this.outer.gattController.writeCharacteristic(BleUuids.ServiceUuids.L, BleUuids.CharacteristicUuids.H2, notificationEvent.getPayload(), 1, this.outer.customPairing);
        }
    }
}
