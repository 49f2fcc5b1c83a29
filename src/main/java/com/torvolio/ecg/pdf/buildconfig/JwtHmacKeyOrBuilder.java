/*
 * Read accessors shared by the JwtHmacKey message and its builder: version, algorithm as enum or
 * raw number, key bytes, and an optional custom kid.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.proto.JwtHmacKey;
import com.google.crypto.tink.proto.JwtHmacAlgorithm;
import com.google.crypto.tink.shaded.protobuf.ByteString;

public interface JwtHmacKeyOrBuilder extends MessageLiteOrBuilder {

  int getVersion();

  int getAlgorithmValue();

  JwtHmacAlgorithm getAlgorithm();

  ByteString getKeyValue();

  boolean hasCustomKid();

  JwtHmacKey.CustomKid getCustomKid();
}
