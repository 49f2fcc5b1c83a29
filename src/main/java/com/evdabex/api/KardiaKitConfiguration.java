/*
 * Pairs the list of enabled devices with an optional expiration date, and wraps the list so it
 * cannot be changed through this object.
 */
package com.evdabex.api;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

class KardiaKitConfiguration {

    public KardiaKitConfiguration(List<EvdaBexDevice> list, DateTime expirationDate) {
        this.enabledDevices = Collections.unmodifiableList(list);
        this.expirationDate = expirationDate;
    }

    /**
     * Gson reads and writes this field under the JSON key devices.
     */
    @SerializedName("devices")
    public final List<EvdaBexDevice> enabledDevices;
    public final DateTime expirationDate;
}
