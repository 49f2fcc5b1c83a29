/*
 * Read-only view of a Tink protobuf key record: its type URL, value bytes, output prefix type,
 * version and key bytes.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.shaded.protobuf.ByteString;

public interface ProtoKeyInfo extends MessageLiteOrBuilder {
    String getTypeUrl();

    ByteString getValue();

    OutputPrefixType getOutputPrefixType();

    int getVersion();

    ByteString getKeyBytes();
}
