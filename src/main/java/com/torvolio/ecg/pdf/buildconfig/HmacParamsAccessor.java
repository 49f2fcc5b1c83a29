package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.proto.HashType;

public interface HmacParamsAccessor extends LiteMessage {

  HashType getHashType();

  int getTagSize();

  int getKeySize();

  int getVersion();
}
