/*
 * Contract for turning a Key into bytes and back, given the algorithm name.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.security.Key;

public interface KeyWrapper2 {
    byte[] wrapKey(Key key) throws Exception;

    Key unwrapKey(byte[] wrappedKey, String algorithm) throws Exception;
}
