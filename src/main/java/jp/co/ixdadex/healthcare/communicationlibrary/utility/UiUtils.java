/*
 * Asks the user to turn Bluetooth on by starting the system enable-request activity, and posts
 * that start to the main looper so the method can be called from any thread.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UiUtils
{
    private final static class EnableBluetoothRunnable implements Runnable {
        /**
         * Set by enableBluetooth before the runnable is posted, and run uses it directly, so it
         * must not be null.
         */
        Context context = null;

        @Override
        public final void run() {
            LogUtils.logQuiet( "UiUtils", DebugLog.eLogKind.S );
            Intent intent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
            // Required to start an activity from a non-Activity context
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity(intent);
            LogUtils.logQuiet( "UiUtils", DebugLog.eLogKind.E );
        }
    }

    public static void enableBluetooth(Context context) {
        LogUtils.logQuiet( "UiUtils", DebugLog.eLogKind.S );
        Handler handler = new Handler( Looper.getMainLooper() );
        EnableBluetoothRunnable runnable = new EnableBluetoothRunnable();
        LogUtils.logQuiet( "UiUtils", DebugLog.eLogKind.S, context );
        runnable.context = context;
        LogUtils.logQuiet( "UiUtils", DebugLog.eLogKind.E );
        // enableBluetooth returns at once, and the activity starts later when the main looper runs
        // this runnable.
        handler.post(runnable);
        LogUtils.logQuiet( "UiUtils", DebugLog.eLogKind.E );
    }
}
