/*
 * Remote call step that casts the connected client to RemoteClient and completes the supplied
 * TaskCompletionSource with that client's requestResult value.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.RemoteException;

final class RemoteCallTask extends com.google.android.gms.common.api.internal.k
{
    RemoteCallTask(RemoteClientApi wrapperCallable) {}

    @Override
    protected final void b(com.google.android.gms.common.api.a.b api, TaskCompletionSource abstractCallResult)
    throws RemoteException {
        RemoteClient client = (RemoteClient)api;
        abstractCallResult.setResult(client.requestResult());
    }
}
