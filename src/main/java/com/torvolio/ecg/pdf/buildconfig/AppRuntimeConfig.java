/*
 * Holds process-wide static settings: an integer limit starting at 200, plus a token and a secret
 * that start null. configure sets the limit and secret but leaves the token untouched, and
 * resetDefaults clears both strings and restores the limit to 200.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class AppRuntimeConfig {
    private static int limit = 200;

    private static String token;
    private static String secret;

    public static void configure(int limit, String secret) {
        setLimit(limit);
        setSecret(secret);
    }

    public static void resetDefaults() {
        setToken(null);
        setSecret(null);
        setLimit(200);
    }

    public static int getLimit() {
        return limit;
    }

    public static void setLimit(int limit) {
        AppRuntimeConfig.limit = limit;
    }

    public static void setToken(String token) {
        AppRuntimeConfig.token = token;
    }

    public static String getToken() {
        return token;
    }

    public static void setSecret(String secret) {
        AppRuntimeConfig.secret = secret;
    }

    public static String getSecret() {
        return secret;
    }
}
