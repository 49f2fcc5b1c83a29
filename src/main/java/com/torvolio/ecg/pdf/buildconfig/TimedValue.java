/*
 * Declares a protobuf message-or-builder view with one long accessor, getValue.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TimedValue extends MessageLiteOrBuilder {
  long getValue();
}
