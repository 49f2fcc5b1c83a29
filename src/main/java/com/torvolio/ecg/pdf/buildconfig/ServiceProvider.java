package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQSession;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqSession;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqStoredRecordSession;

/**
 * The standard-profile services of one connection, on one GattClient. StpDevice creates each
 * service here once (under this object's lock); GLS and PLXS sessions are new on each call.
 */
public final class ServiceProvider {
    public final GattClient gattClient;
    /** The PLXS sessions' mode: 0 reads stored records at once, 1 asks for their number first. */
    public final int processing;
    public DisService disService = null;
    public EcgStreamController ctsService = null;
    public BleNotificationHandler basService = null;
    public SessionCommandSender blsService = null;

    public ServiceProvider(GattClient gattClient, int processing) {
        this.gattClient = gattClient;
        this.processing = processing;
    }

    public OHQSession createOhqSession() {
        return new OHQSession(gattClient);
    }

    public OhqSession createPlxsSession() {
        return new OhqStoredRecordSession(gattClient, processing);
    }
}
