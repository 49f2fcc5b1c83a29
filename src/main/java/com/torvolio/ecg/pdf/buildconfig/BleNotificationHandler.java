/*
 * Runs one battery-level request at a time over the inherited connection, with state as the guard:
 * 1 is idle, 2 means a one-shot read of the BAS battery level characteristic is pending, and 3
 * means notifications were requested on it. Each subscribe method claims the state, keeps the
 * listener and starts the call; the matching private handler parses the bytes, reports to the
 * listener and puts state back to 1.
 */
package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class BleNotificationHandler extends BaseBleHandler
{
    
    public BatteryLevelListener pendingCallback = null;
    
    public BatteryLevelListener pendingDataCallback = null;
    
    // 1: idle, 2: waiting for subscribeNotify data, 3: waiting for subscribeIndication data
    public int state = 1;
    
    public BleNotificationHandler(final GattClient connection) {
        
        super(connection);
        
    }
    
    public final synchronized boolean subscribeNotify (final BatteryLevelListener callback){


        // A request made while another is pending is refused rather than queued, so the waiting
        // listener is never replaced.
        if (this.state != 1) {

            return false;
        }

        this.state = 2;
        this.pendingCallback = callback;
        boolean succeeded = this.connection.readCharacteristic(
                BleUuids.ServiceUuids.BAS,
                BleUuids.CharacteristicUuids.BATTERY_LEVEL, new ByteDataListener() {
                    @Override
                    public final void onDataReceived(final byte[] data,
                                                     final boolean isByteDataValid) {

                        notifyReceived(BatteryLevel.parse(data), isByteDataValid);
                    }
                });
        // When the read cannot start, no data will come, so the slot is freed here; otherwise
        // state would stay 2 and refuse every later request.
        if (!succeeded){

            this.pendingCallback = null;
            this.state = 1;
        }

        return succeeded;
    }

    private synchronized void notifyReceived(final BatteryLevel battery, final boolean isByteDataValid){


        if (this.state != 2) {

            return;
        }

        // A null parse result counts as invalid even when the bytes were flagged valid, and the
        // listener still receives the null value.
        boolean isValid = isByteDataValid && (battery != null);

        final BatteryLevelListener callback_buf = this.pendingCallback;
        if (callback_buf != null) {

            callback_buf.onBatteryLevel(battery,
                    isValid);
            
            this.pendingCallback = null;
        }
        
        this.state = 1;

    }

    public final synchronized boolean subscribeIndication(BatteryLevelListener callback)
    {


        if (this.state != 1) {

            return false;
        }

        this.state = 3;
        this.pendingDataCallback = callback;
        boolean succeeded = this.connection.setNotification(
                BleUuids.ServiceUuids.BAS,
                BleUuids.CharacteristicUuids.BATTERY_LEVEL, true, null,
                new ByteDataListener() {
                    @Override
                    public final void onDataReceived(final byte[] data,
                                                     final boolean isByteDataValid) {
                        
                        indicatioReceived(BatteryLevel.parse(data), isByteDataValid);
                    }
                });
        if (!succeeded) {

            this.pendingDataCallback = null;
            this.state = 1;
        }

        return succeeded;
    }


    private synchronized void indicatioReceived(final BatteryLevel battery, final boolean isByteDataValid){


        if (this.state != 3) {

            return;

        }
        boolean isValid = isByteDataValid && (battery != null);

        final BatteryLevelListener callbackBuf = this.pendingDataCallback;
        if (callbackBuf != null) {

            callbackBuf.onBatteryLevel(battery, isValid);
        }

        // Only the first data after subscribing is passed on; with state back at 1, later
        // notifications fail the check above until subscribeIndication runs again.
        this.state = 1;

    }
}
