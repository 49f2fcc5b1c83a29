/*
 * Finishes a binder connection for GmsClient. handleConnect compares the binder's interface
 * descriptor with client.J() and wraps the binder through client.w. It then requires k0(client, 2,
 * 4, w) or k0(client, 3, 4, w) to return true, calls d0 with null, and passes client.B()'s bundle
 * to the Y listener. onConnectionFailed2 passes the result to the Z listener when there is one,
 * and always to client.Q.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.BinderThread;
import androidx.annotation.Nullable;

public final class ServiceConnectionHandler extends BaseConnectionHandler {
    @Nullable
    public final IBinder binder;
    final GmsClient client;

    @Override
    protected final void onConnectionFailed2(ConnectionResult connectionResult) {
        if (GmsClient.Z(this.client) != null) {
            GmsClient.Z(this.client).onConnectionFailed(connectionResult);
        }
        this.client.Q(connectionResult);
    }

    @Override
    protected final boolean handleConnect() {
        try {
            IBinder iBinder = this.binder;
            NullChecks.checkNotNull(iBinder);
            String interfaceDescriptor = iBinder.getInterfaceDescriptor();
            if (!this.client.J().equals(interfaceDescriptor)) {
                String J = this.client.J();
                // The 34 covers the two literals, 29 chars for "service descriptor mismatch: " and
                // 5 for " vs. ", plus both strings; String.valueOf counts a null descriptor as the
                // 4 chars of "null".
                StringBuilder sb = new StringBuilder(String.valueOf(J).length() + 34 + String.valueOf(interfaceDescriptor).length());
                sb.append("service descriptor mismatch: ");
                sb.append(J);
                sb.append(" vs. ");
                sb.append(interfaceDescriptor);
                Log.w("GmsClient", sb.toString());
                return false;
            }
            IInterface w = this.client.w(this.binder);
            // A null interface, or neither k0 call returning true, rejects the binder without
            // notifying any listener.
            if (w == null || !(GmsClient.k0(this.client, 2, 4, w) || GmsClient.k0(this.client, 3, 4, w))) {
                return false;
            }
            GmsClient.d0(this.client, null);
            Bundle bundle = this.client.B();
            if (GmsClient.Y(this.client) != null) {
                GmsClient.Y(this.client).onConnected(bundle);
            }
            return true;
        } catch (RemoteException e) {
            Log.w("GmsClient", "service probably died");
            return false;
        }
    }

    @BinderThread
    public ServiceConnectionHandler(GmsClient client, int i, @Nullable IBinder iBinder, Bundle bundle) {
        super(client, i, bundle);
        this.client = client;
        this.binder = iBinder;
    }
}
