package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.f1;

import java.security.GeneralSecurityException;

/**
 * Key manager for one key type that produces primitives of type P; key and format operations throw
 * GeneralSecurityException on input they cannot handle.
 */
public interface PrimitiveKeyManager<P> {
    P getPrimitive(f1 key) throws GeneralSecurityException;

    f1 newKey(f1 keyFormat) throws GeneralSecurityException;

    KeyData newKeyData(ByteString serializedKeyFormat) throws GeneralSecurityException;

    boolean doesSupport(String keyType);

    String getKeyType();

    int getVersion();

    Class<P> getPrimitiveClass();

    P getPrimitiveFromBytes(ByteString serializedKey) throws GeneralSecurityException;

    f1 parseKeyFormat(ByteString serializedKeyFormat) throws GeneralSecurityException;
}
