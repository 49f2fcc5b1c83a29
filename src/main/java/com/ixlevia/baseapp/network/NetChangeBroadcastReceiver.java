/*
 * Turns system connectivity broadcasts into a NetChangeEvent on the app's event bus. The event
 * carries whether an active network is currently connected.
 */
package com.ixlevia.baseapp.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlevia.baseapp.manager.EventBusManager;
import com.ixlevia.logger.Logger;

/**
 * 网络状态改变通知
 */

public class NetChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Any other broadcast action reaching this receiver is ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null) {
                    return;
                }
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // No active network counts as disconnected, so the event still posts false rather
                // than being skipped.
                boolean connect = networkInfo != null && networkInfo.isConnected();
                Logger.R("网络状态变化了:", connect);
                EventBusManager.getInstance().post(new NetChangeEvent(connect));
            }
        } catch (Exception e) {
            // Errors are only printed, so a failing lookup or post never crashes the receiver.
            e.printStackTrace();
        }
    }

}
