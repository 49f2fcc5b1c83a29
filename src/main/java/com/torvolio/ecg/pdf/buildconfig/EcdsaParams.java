/*
 * Read-only accessors for an ECDSA key protobuf message: its format version, hash type, elliptic
 * curve, key size and raw key bytes as a ByteString.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.proto.EllipticCurveType;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.shaded.protobuf.ByteString;

public interface EcdsaParams extends MessageLiteOrBuilder {
  int getVersion();

  HashType getHashType();

  EllipticCurveType getCurve();

  int getKeySize();

  ByteString getKeyBytes();
}
