/*
 * Result codes for protocol parsing: RETURN_OK or one of four error kinds.
 */
package com.torvolio.ecgpatch.connector.bean;

public enum  RETURN_TYPE_PROTO_PARSE {
    RETURN_OK,
    RETURN_ERROR_LENGTH_MIN,
    RETURN_ERROR_START_STOP,
    RETURN_ERROR_TOTAL_LENGTH,
    RETURN_ERROR_LRC
}
