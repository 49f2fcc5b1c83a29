/*
 * Read-only accessor for HMAC parameters held in a protobuf message: hash type, tag size, key size
 * and version.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.proto.HashType;

public interface HmacParamsAccessor extends MessageLiteOrBuilder {

  HashType getHashType();

  int getTagSize();

  int getKeySize();

  int getVersion();
}
