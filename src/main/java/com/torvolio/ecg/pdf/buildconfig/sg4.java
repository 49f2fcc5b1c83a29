/*
 * Deprecated extension of k73 with getters for a type URL, a ByteString value and an indexed
 * KeyEntry list.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.util.List;

@Deprecated
public interface sg4 extends k73 {

  String getTypeUrl();

  ByteString getValue();

  List<KeyEntry> getKeysList();

  KeyEntry getKey(int index);

  int getKeysCount();
}
