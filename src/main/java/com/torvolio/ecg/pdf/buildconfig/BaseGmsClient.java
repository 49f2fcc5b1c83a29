/*
 * Base for a Google Play services client bound to one IInterface type. Every constructor reads the
 * account and the requested scopes from the given ClientSettings once and keeps them for the
 * client's life. Scopes pass through expandScopes, which subclasses may override, and
 * validateScopes rejects any result that adds a scope not in the requested set. The other
 * looper-based constructors chain into the full one, which wraps optional connection callbacks in
 * adapters; the handler-based constructor calls the parent directly with no callbacks. Afterwards
 * getScopes, getAccount and getClientSettings return the stored values, while getRequestedScopes
 * exposes the scopes only while connected.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

@ExportedAnnotation
public abstract class BaseGmsClient<T extends IInterface> extends GmsClient<T> implements Api.Client, InternalGmsClient {
    @Nullable
    private static volatile Executor sExecutor;
    private final ClientSettings clientSettings;
    /**
     * Result of validateScopes, fixed at construction and returned as-is by getScopes and, while
     * connected, by getRequestedScopes.
     */
    private final Set scopes;
    @Nullable
    private final Account account;

    @VisibleForTesting
    @ExportedAnnotation
    protected BaseGmsClient(@NonNull Context context, @NonNull Handler handler, int i, @NonNull ClientSettings clientSettings) {
        // Uses the handler for threading, the context's feature set and the current API version,
        // and passes no callbacks, listener or attribution tag.
        super(context, handler, ClientFeatures.forContext(context), ApiVersions.current(), i, null, null);
        // The settings must be non-null; the account and scopes are read from them right after, so
        // the check has to come first.
        this.clientSettings = NullChecks.requireNonNull(clientSettings);
        this.account = clientSettings.getAccount();
        this.scopes = validateScopes(clientSettings.getAllRequestedScopes());
    }

    /**
     * Passes the requested scopes through expandScopes and keeps the result only if it adds
     * nothing. Requested {A, B} expanded to {A} passes, but expanded to {A, C} throws
     * IllegalStateException because C was not requested. With the default expandScopes the same
     * set comes back and passes.
     */
    private final Set validateScopes(@NonNull Set set) {
        Set<Scope> expandScopes = expandScopes(set);
        for (Scope scope : expandScopes) {
            if (!set.contains(scope)) {
                throw new IllegalStateException("Expanding scopes is not permitted, use implied scopes instead");
            }
        }
        return expandScopes;
    }

    @ExportedAnnotation
    protected BaseGmsClient(@NonNull Context context, @NonNull Looper looper, int i, @NonNull ClientSettings clientSettings) {
        // Takes the feature set from the context and the current API version and passes no
        // callbacks, so both adapters end up null.
        this(context, looper, ClientFeatures.forContext(context), ApiVersions.current(), i, clientSettings, null, null);
    }

    @Deprecated
    @ExportedAnnotation
    protected BaseGmsClient(@NonNull Context context, @NonNull Looper looper, int i, @NonNull ClientSettings clientSettings, @NonNull GoogleApiClient.ConnectionCallbacks apiConnectionCallbacks, @NonNull GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The GoogleApiClient callbacks are cast, so the objects passed in must also implement
        // this package's ConnectionCallbacks and ConnectionListener, or a ClassCastException is
        // thrown.
        this(context, looper, i, clientSettings, (ConnectionCallbacks) apiConnectionCallbacks, (ConnectionListener) connectionFailedListener);
    }

    @ExportedAnnotation
    protected BaseGmsClient(@NonNull Context context, @NonNull Looper looper, int i, @NonNull ClientSettings clientSettings, @NonNull ConnectionCallbacks connectionCallbacks, @NonNull ConnectionListener connectionListener) {
        // Both callbacks must be non-null here, unlike the full constructor, which accepts null
        // for either.
        this(context, looper, ClientFeatures.forContext(context), ApiVersions.current(), i, clientSettings, NullChecks.requireNonNull(connectionCallbacks), NullChecks.requireNonNull(connectionListener));
    }

    @VisibleForTesting
    protected BaseGmsClient(@NonNull Context context, @NonNull Looper looper, @NonNull ClientFeatures clientFeatures, @NonNull ApiVersions apiVersions, int i, @NonNull ClientSettings clientSettings, @Nullable ConnectionCallbacks connectionCallbacks, @Nullable ConnectionListener connectionListener) {
        // Each non-null callback is wrapped in an adapter before it reaches the parent, and null
        // stays null; a null clientSettings fails with NullPointerException at getAttributionTag.
        super(context, looper, clientFeatures, apiVersions, i, connectionCallbacks == null ? null : new ConnectionCallbacksAdapter(connectionCallbacks), connectionListener == null ? null : new ConnectionListenerAdapter(connectionListener), clientSettings.getAttributionTag());
        this.clientSettings = clientSettings;
        this.account = clientSettings.getAccount();
        this.scopes = validateScopes(clientSettings.getAllRequestedScopes());
    }

    @Override
    @Nullable
    protected final Executor getBindingExecutor() {
        // Always null, and final, so subclasses cannot supply a binding executor.
        return null;
    }

    @Override
    @NonNull
    @ExportedAnnotation
    protected final Set<Scope> getScopes() {
        return this.scopes;
    }

    @Override
    @NonNull
    @ExportedAnnotation
    public ListItem[] getRequiredFeatures() {
        // No features are required; a new empty array is returned on each call.
        return new ListItem[0];
    }

    @Override
    @NonNull
    @ExportedAnnotation
    public Set<Scope> getRequestedScopes() {
        // Before a connection, or after it drops, callers get an empty set instead of the stored
        // scopes.
        return isConnected() ? this.scopes : Collections.emptySet();
    }

    @NonNull
    @ExportedAnnotation
    protected final ClientSettings getClientSettings() {
        return this.clientSettings;
    }

    @NonNull
    @ExportedAnnotation
    protected Set<Scope> expandScopes(@NonNull Set<Scope> set) {
        // The default returns the set unchanged; an override may drop scopes but must not add any,
        // as validateScopes enforces.
        return set;
    }

    @Override
    @Nullable
    public final Account getAccount() {
        return this.account;
    }
}
