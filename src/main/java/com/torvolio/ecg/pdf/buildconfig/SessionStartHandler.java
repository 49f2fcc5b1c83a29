package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSession;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.RacpCodec;

/**
 * Takes the Glucose Feature that a GLS session reads first, then asks the device over RACP for its
 * stored records from the session's sequence number on; the session ends if either step fails.
 */
public final class SessionStartHandler implements ByteDataListener {
    public final OHQSession session;

    public SessionStartHandler(OHQSession session) {
        this.session = session;
    }

    @Override
    public void onDataReceived(byte[] data, boolean success) {
        synchronized (session) {
            if (session.state != 2) {
                return;
            }
            if (!success || data == null || data.length < 2) {
                session.finishSession(false);
                return;
            }
            GlucoseFeature feature = new GlucoseFeature();
            feature.features = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
            feature.sensorStatusSupported = (feature.features & 0x03FF) != 0 ? 1 : 0;
            session.device = feature;
            session.state = 3;
            byte[] request = new RacpCodec.RacpRequest(2, 3, 2, session.pendingId).toBytes();
            if (!session.connection.writeCharacteristic(BleUuids.ServiceUuids.GLS,
                    BleUuids.CharacteristicUuids.CONTROL_POINT, request, null)) {
                session.finishSession(false);
            }
        }
    }
}
