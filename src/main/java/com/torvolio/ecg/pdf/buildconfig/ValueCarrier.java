/*
 * Protobuf message or builder view that exposes one int value.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ValueCarrier extends MessageLiteOrBuilder {
    int getValue();
}
