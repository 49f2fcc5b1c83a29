package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

/**
 * Scope constants for the Google Play games APIs.
 */
@ExportedAnnotation
@KeepClass
public class GamesScopes {
    /**
     * Scope for first-party access to the Google Play games APIs.
     */
    @NonNull
    @ExportedAnnotation
    public static final String firstPartyScope = "https://www.googleapis.com/auth/games.firstparty";
    /**
     * Private, so the class only carries its scope constant and is never instantiated.
     */
    private GamesScopes()
    {
    }
}
