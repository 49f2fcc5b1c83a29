/*
 * Declares accessors for a name, optional value bytes with a presence check, and a type.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.ByteString;

public interface PasswordKeyInfo extends
        k73 {

    String getName();

    boolean hasValue();

    ByteString getValueBytes();

    ap2
    getType();
}
