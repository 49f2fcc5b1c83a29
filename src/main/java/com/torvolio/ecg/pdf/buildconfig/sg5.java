/*
 * Immutable options holding one nullable API name, built through Builder and used as an optional
 * Api.ApiOptions value. toBundle writes the name under the key api only when it is set. Both
 * equals and hashCode depend on the name alone, so two instances with the same name, or both with
 * none, are equal.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

@KeepForSdk
public class sg5 implements com.google.android.gms.common.api.Api.ApiOptions.Optional {
    @NonNull
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        String apiName = this.apiName;
        // An unset name leaves the bundle empty instead of storing a null string.
        if (apiName != null) {
            bundle.putString("api", apiName);
        }
        return bundle;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof sg5)) {
            return false;
        }
        sg5 apiOptions = (sg5) obj;
        return Objects.equal(this.apiName, apiOptions.apiName);
    }

    @KeepForSdk
    public static class Builder {
        @Nullable
        private String apiName;

        private Builder() {
        }

        @NonNull
        @KeepForSdk
        @CanIgnoreReturnValue
        public Builder setApiName(@Nullable String apiName) {
            this.apiName = apiName;
            return this;
        }

        @NonNull
        @KeepForSdk
        public sg5 build() {
            return new sg5(this.apiName);
        }
    }

    @NonNull
    @KeepForSdk
    public static Builder builder() {
        return new Builder();
    }

    private sg5(@Nullable String apiName) {
        this.apiName = apiName;
    }

    @Nullable
    private final String apiName;

    /**
     * DEFAULT has a null API name, so its bundle is empty and it equals any other instance built
     * without a name.
     */
    @NonNull
    public static final sg5 DEFAULT = builder().build();

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.apiName);
    }
}
