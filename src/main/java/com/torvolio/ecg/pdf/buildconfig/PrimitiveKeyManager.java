/*
 * Declares a key-manager contract that is generic over a primitive type P. Methods take protobuf
 * key material, either as a MessageLite or as serialized ByteString form, and return P,
 * MessageLite or KeyData. Six of the nine methods declare GeneralSecurityException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.MessageLite;

import java.security.GeneralSecurityException;

public interface PrimitiveKeyManager<P> {
    P getPrimitive(MessageLite key) throws GeneralSecurityException;

    MessageLite newKey(MessageLite keyFormat) throws GeneralSecurityException;

    KeyData newKeyData(ByteString serializedKeyFormat) throws GeneralSecurityException;

    boolean doesSupport(String keyType);

    String getKeyType();

    int getVersion();

    Class<P> getPrimitiveClass();

    P getPrimitiveFromBytes(ByteString serializedKey) throws GeneralSecurityException;

    MessageLite parseKeyFormat(ByteString serializedKeyFormat) throws GeneralSecurityException;
}
