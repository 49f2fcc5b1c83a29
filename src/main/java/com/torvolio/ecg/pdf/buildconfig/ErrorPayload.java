package com.torvolio.ecg.pdf.buildconfig;

import org.json.JSONObject;

/**
 * A failure as Flutter receives it: the error type under "flutterBleError" (as the sync failures
 * carry it), and whatever the caller puts beside it. Sent as its JSON text.
 */
public class ErrorPayload extends JSONObject {
}
