/*
 * Read-only accessors shared by a protobuf-lite message and its builder for a repeated string
 * field: list, count, element and raw bytes.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.util.List;

public interface StringListOrBuilder extends
        MessageLiteOrBuilder {

    List<String>
    getStringsList();

    int getStringCount();

    String getString(int index);

    ByteString
    getStringBytes(int index);
}
