/*
 * A zxing parsed result of type WIFI that holds an SSID, an encryption type, a password and a
 * hidden-network flag. The three-argument constructor sets the flag to false. getDisplayResult
 * joins the fields for display.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

public final class WifiResult extends ParsedResult {

    private final String ssid;
    private final String networkEncryption;
    private final String password;
    private final boolean hidden;

    public WifiResult(String ssid, String networkEncryption, String password) {
        this(ssid, networkEncryption, password, false);
    }

    public WifiResult(String ssid, String networkEncryption, String password, boolean hidden) {
        super(ParsedResultType.WIFI);
        this.networkEncryption = networkEncryption;
        this.ssid = ssid;
        this.password = password;
        this.hidden = hidden;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getNetworkEncryption() {
        return networkEncryption;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String getDisplayResult() {
        // maybeAppend skips null or empty values and puts a newline between entries, so e.g. WPA,
        // Home, secret and not hidden give "WPA\nHome\nsecret\nfalse".
        StringBuilder result = new StringBuilder(80);
        ParsedResult.maybeAppend(networkEncryption, result);
        ParsedResult.maybeAppend(ssid, result);
        ParsedResult.maybeAppend(password, result);
        ParsedResult.maybeAppend(Boolean.toString(hidden), result);
        return result.toString();
    }

}
