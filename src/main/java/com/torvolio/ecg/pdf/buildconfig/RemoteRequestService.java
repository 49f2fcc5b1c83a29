/*
 * Binder interface that sends a request message with a config and returns its result.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteRequestService extends IInterface {

    public RequestResult requestRemote(RequestMessage message, RequestConfig config) throws RemoteException;

}
