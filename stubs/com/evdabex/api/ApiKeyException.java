// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): thrown when a key fails the SDK's
// key check (see KeyConfigManager).
package com.evdabex.api;

public class ApiKeyException extends RuntimeException {
    private ApiKeyException(String message) {
        super(message);
    }

    public static ApiKeyException invalidKey(String apiKey) {
        return new ApiKeyException("invalid API key: " + apiKey);
    }
}
