/*
 * Wraps the string that OHQStpUtilities.readCString reads from a byte array; fromBytes returns
 * null for null input instead of an empty payload.
 */
package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQStpUtilities;

public class StringPayload {
    public String value = null;

    public static StringPayload fromBytes(byte[] value)
    {
        if (value == null)
        {
            return null;
        }

        StringPayload data = new StringPayload();
        data.value = OHQStpUtilities.readCString(value);

        return data;
    }
}
