/*
 * Read-only protobuf message view that exposes a single float value.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.protobuf.MessageLiteOrBuilder;

public interface FloatValue extends MessageLiteOrBuilder {
  float getValue();
}
