/*
 * Immutable request settings: a flags bitmask, a fallback switch, and an optional executor and
 * listener. From outside this package, instances come from Builder, which collects the values and
 * passes them to the package-private constructor in build. equals and hashCode both use all four
 * fields, so two configs built the same way compare as equal.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

public class RequestConfig {
    private final int flags;
    private final boolean fallbackEnabled;
    @Nullable
    private final Executor executor;
    @Nullable
    private final RequestListener listener;

    public static class Builder {
        /**
         * Until they are set, flags is 0, fallback is off and executor and listener are null;
         * build passes these values on unchanged.
         */
        private int flags = 0;
        private boolean fallbackEnabled;
        @Nullable
        private Executor executor;
        @Nullable
        private RequestListener listener;

        @NonNull
        public RequestConfig build() {
            // Passes null for the trailing marker parameter, which the constructor ignores.
            return new RequestConfig(this.flags, this.fallbackEnabled, this.executor, this.listener, null);
        }

        @NonNull
        public Builder enableFallback() {
            this.fallbackEnabled = true;
            return this;
        }

        @NonNull
        public Builder setFlags(@RequestFlags.Flag int i, @RequestFlags.Flag @NonNull int... iArr) {
            // The first flag replaces any flags set earlier, and the rest are ORed in: setFlags(1,
            // 2, 4) gives 7, and a later setFlags(8) gives 8.
            this.flags = i;
            if (iArr != null) {
                for (int i2 = 0; i2 < iArr.length; i2++) {
                    this.flags |= iArr[i2];
                }
            }
            return this;
        }

        @NonNull
        public Builder setExecutor(@NonNull Executor executor2) {
            this.executor = executor2;
            return this;
        }

        @NonNull
        public Builder setListener(@NonNull RequestListener requestListener) {
            this.listener = requestListener;
            return this;
        }
    }

    @Override // java.lang.Object
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RequestConfig)) {
            return false;
        }
        RequestConfig requestConfig = (RequestConfig) obj;
        // All four fields must match; executor and listener are compared through Objects2.equal,
        // so two nulls match.
        return this.flags == requestConfig.flags && this.fallbackEnabled == requestConfig.fallbackEnabled && Objects2.equal(this.executor, requestConfig.executor) && Objects2.equal(this.listener, requestConfig.listener);
    }

    public final int getFlags() {
        return this.flags;
    }

    @Nullable
    public final RequestListener getListener() {
        return this.listener;
    }

    @Nullable
    public final Executor getExecutor() {
        return this.executor;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return Objects2.hash(Integer.valueOf(this.flags), Boolean.valueOf(this.fallbackEnabled), this.executor, this.listener);
    }

    public final boolean isFallbackEnabled() {
        return this.fallbackEnabled;
    }

    /**
     * Package-private, so code outside this package gets instances only through Builder.build.
     */
    RequestConfig(int i, boolean z, Executor executor2, RequestListener requestListener, AccessMarker marker) {
        this.flags = i;
        this.fallbackEnabled = z;
        this.executor = executor2;
        this.listener = requestListener;
    }
}
