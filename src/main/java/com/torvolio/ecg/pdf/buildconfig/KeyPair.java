/*
 * Immutable Curve25519 key pair holding both keys as ImmutableBytes; fromPrivateKey is the only
 * way to build one and derives the public key from the private key.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.errorprone.annotations.Immutable;

import java.security.GeneralSecurityException;

@Immutable
final class KeyPair implements RawKeyPair {
    private final ImmutableBytes privateKey;
    private final ImmutableBytes publicKey;

    private KeyPair(byte[] privateKey, byte[] publicKey) {
        this.privateKey = ImmutableBytes.copyFrom(privateKey);
        this.publicKey = ImmutableBytes.copyFrom(publicKey);
    }

    /** Factory method */
    static KeyPair fromPrivateKey(byte[] privateKey) throws GeneralSecurityException {
        // Any GeneralSecurityException from deriving the public key propagates, so no pair is
        // created from a rejected private key.
        return new KeyPair(privateKey, Curve25519.publicFromPrivate(privateKey));
    }

    @Override
    public ImmutableBytes getPublicKey() {
        return publicKey;
    }

    @Override
    public ImmutableBytes getPrivateKey() {
        return privateKey;
    }
}
