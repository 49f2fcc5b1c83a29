/*
 * Maps an API key to a KardiaKit configuration through two subclass hooks. configuration() calls
 * validateKey first and throws for a rejected key; otherwise it returns createConfiguration's
 * result. isExpired goes through configuration(), so it also throws for a rejected key. Permissive
 * accepts every key, while Restrictive rejects every key, so its configuration() always throws.
 */
package com.evdabex.api;

import androidx.annotation.NonNull;

import org.joda.time.DateTime;

abstract class KeyConfigManager {

    protected final String apiKey;

    public KeyConfigManager(@NonNull String apiKey) {
        this.apiKey = apiKey;
    }

    public final KardiaKitConfiguration configuration() {
        if (!validateKey()) throw ApiKeyException.invalidKey(apiKey);
        return createConfiguration();
    }

    protected abstract KardiaKitConfiguration createConfiguration();

    public final boolean isExpired() {
        // A null expiration date counts as never expiring; otherwise the current time is compared
        // with it.
        if (configuration().expirationDate != null) {
            return DateTime.now().isAfter(configuration().expirationDate);
        }
        return false;
    }

    public abstract boolean validateKey();

    public static class Permissive extends KeyConfigManager {

        public Permissive(@NonNull String apiKey) {
            super(apiKey);
        }

        @Override
        protected KardiaKitConfiguration createConfiguration() {
            return KardiaKitConfigurations.PERMIT_OWN_COMPATIBLE;
        }

        @Override
        public boolean validateKey() {
            return true;
        }
    }

    public static class Restrictive extends KeyConfigManager {

        public Restrictive(@NonNull String apiKey) {
            super(apiKey);
        }

        @Override
        protected KardiaKitConfiguration createConfiguration() {
            return KardiaKitConfigurations.RESTRICT_ALL;
        }

        @Override
        public boolean validateKey() {
            return false;
        }
    }
}
