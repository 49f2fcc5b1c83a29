/*
 * Builds the client for a Google Play services Api. buildClient casts the options argument to
 * NoOptions, so the Api must be declared without options. It then hands the context, looper,
 * settings and both callbacks to a new ApiClient.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

final class GoogleApiClientFactory extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object o,
            ConnectionCallbacks connectionCallbacks,
            ConnectionListener connectionListener
    ) {
        // The cast throws ClassCastException if any other options type is supplied.
        Api.ApiOptions.NoOptions signInOptions = (Api.ApiOptions.NoOptions) o;
        return new ApiClient(context, looper, clientSettings, connectionCallbacks, connectionListener);
    }
}
