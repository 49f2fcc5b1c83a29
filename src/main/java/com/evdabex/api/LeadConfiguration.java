/*
 * Lists the two lead layouts a recording can request.
 */
package com.evdabex.api;

import com.torvolio.ecg.pdf.buildconfig.PublicApi;

@PublicApi
public enum LeadConfiguration {
    @PublicApi SINGLE,
    @PublicApi SIX
}
