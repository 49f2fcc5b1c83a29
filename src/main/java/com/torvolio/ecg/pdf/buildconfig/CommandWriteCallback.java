package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.RacpCodec;

/**
 * The write of a blood-pressure transfer's request (report all stored records): when the device
 * takes it, the sender waits for the records (state 3); when it refuses it, the transfer ends
 * with onFinish(false) and the sender is idle again.
 */
public final class CommandWriteCallback implements ByteDataListener {
    public final SessionCommandSender sender;
    public final BlsData packet = new BlsData(new RacpCodec.RacpRequest(2, 2, 0, null));

    public CommandWriteCallback(final SessionCommandSender sender) {
        this.sender = sender;
    }

    @Override
    public void onDataReceived(final byte[] data, final boolean isCompleteFrame) {
        synchronized (sender) {
            if (sender.state != 2) {
                return;
            }
            if (isCompleteFrame) {
                sender.pendingPacket = packet;
                sender.state = 3;
            } else {
                final BlsMeasurementListener callback = sender.callback;
                sender.callback = null;
                sender.state = 1;
                if (callback != null) {
                    callback.onFinish(false);
                }
            }
        }
    }
}
