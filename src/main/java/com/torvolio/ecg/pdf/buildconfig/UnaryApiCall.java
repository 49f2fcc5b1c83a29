/*
 * Unregisters a listener: the client is cast to x87, a helper for the task source comes from
 * nu1.R, and I0 receives it with the listener key; a RuntimeException from I0 goes to taskSource.d
 * instead of being thrown.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.RemoteException;

final class UnaryApiCall extends com.google.android.gms.common.api.internal.UnregisterListenerMethod {

  private final nu1 client;

  UnaryApiCall(nu1 client, com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey listener) {
    super(listener);
    this.client = client;
  }

  @Override
  protected final void unregisterListener(
      com.google.android.gms.common.api.Api.AnyClient anyClient, yf5 taskSource)
      throws RemoteException {
    final x87 service = (x87) anyClient;
    final z47 helper = client.R(taskSource);
    try {
      service.I0(getListenerKey(), helper);
    } catch (RuntimeException exception) {
      taskSource.d(exception);
    }
  }
}
