/*
 * Dispatches messages for a RemoteServiceClient on a Looper. message.what gives the kind, arg1 the
 * client's connection counter when the message was sent, and arg2 a status code. Messages from an
 * earlier connection are dropped, and any requests they carry are failed. The rest either report
 * connection results, handle a suspension or deliver queued CallbackProxy requests.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ClientHandler extends BaseHandler {
    final RemoteServiceClient client;

    public ClientHandler(RemoteServiceClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    /**
     * Tells the request its delivery failed and unregisters it, so a request that cannot be sent
     * does not stay registered.
     */
    private static final void finishRequest(Message message) {
        CallbackProxy request = (CallbackProxy)message.obj;
        request.onDeliveryFailed();
        request.unregister();
    }

    /**
     * Kinds 1, 2 and 7 carry a CallbackProxy in obj, which is why only these are cast and then
     * finished or delivered.
     */
    private static final boolean isRetryable(Message message) {
        return message.what == 2 || message.what == 1 || message.what == 7;
    }

    @Override
    public final void handleMessage(Message message) {
        // A counter mismatch means the message belongs to an earlier connection, so it is ignored,
        // and its request is failed if it carries one.
        if (this.client.connectionCounter.get() != message.arg1) {
            if (isRetryable(message)) {
                finishRequest(message);
            }

        } else {
            // Kinds 1, 7 and 5, and kind 4 when allowsFallback is false, are processed only while
            // the client is connecting. Otherwise the message goes to finishRequest.
            if (message.what != 1 && message.what != 7 && (message.what != 4 || this.client.allowsFallback()) && message.what != 5 || this.client.isConnecting()) {
                if (message.what == 4) {
                    RemoteServiceClient.setLastConnectionResult(this.client, new ConnectionResult(message.arg2));
                    // The first failure can trigger one retry by moving to state 3. The failure is
                    // reported only when no retry is allowed or one has already been made.
                    if (RemoteServiceClient.shouldRetryConnection(this.client) && !RemoteServiceClient.hasRetriedConnection(this.client)) {
                        RemoteServiceClient.setState(this.client, 3, null);
                        return;
                    }

                    // Uses the recorded result, or a new result with code 8 when none was
                    // recorded.
                    ConnectionResult e = RemoteServiceClient.getLastConnectionResult(this.client) != null ? RemoteServiceClient.getLastConnectionResult(this.client) : new ConnectionResult(8);
                    this.client.progressCallbacks.onConnectionResult(e);
                    this.client.onConnectionFailed(e);
                    return;
                }

                if (message.what == 5) {
                    ConnectionResult e = RemoteServiceClient.getLastConnectionResult(this.client) != null ? RemoteServiceClient.getLastConnectionResult(this.client) : new ConnectionResult(8);
                    this.client.progressCallbacks.onConnectionResult(e);
                    this.client.onConnectionFailed(e);
                    return;
                }

                Object mShown;
                if (message.what == 3) {
                    mShown = message.obj;
                    PendingIntent pendingIntent = null;
                    if (mShown instanceof PendingIntent) {
                        pendingIntent = (PendingIntent)mShown;
                    }

                    // The PendingIntent in obj is kept only if obj really is one; otherwise the
                    // result carries null.
                    ConnectionResult result = new ConnectionResult(message.arg2, pendingIntent);
                    this.client.progressCallbacks.onConnectionResult(result);
                    this.client.onConnectionFailed(result);
                    return;
                }

                int statusCode;
                if (message.what == 6) {
                    // Sets state 5, notifies the connection callbacks and the client with the
                    // cause from arg2, and then calls setStateIfCurrent with 5 and 1.
                    RemoteServiceClient.setState(this.client, 5, null);
                    if (RemoteServiceClient.getConnectionCallbacks(this.client) != null) {
                        RemoteServiceClient.getConnectionCallbacks(this.client).onConnectionSuspended(message.arg2);
                    }

                    this.client.handleConnectionSuspended(message.arg2);
                    statusCode = 5;
                    int nextState = 1;
                    RemoteServiceClient.setStateIfCurrent(this.client, statusCode, nextState, null);
                    return;
                }

                // A kind-2 request that arrives while the client is not connected cannot be sent,
                // so it is failed.
                if (message.what == 2 && !this.client.isConnected()) {
                    finishRequest(message);
                    return;
                }

                if (isRetryable(message)) {
                    ((CallbackProxy)message.obj).deliver();
                    return;
                }

                statusCode = message.what;
                // The new Exception is created only so that the log records the stack trace for
                // the unknown kind.
                mShown = new Exception();
                Log.wtf("GmsClient", "Don't know how to handle message: " + statusCode, (Throwable)mShown);
            } else {
                finishRequest(message);
            }

        }
    }
}
