package com.torvolio.ecg.pdf.buildconfig;

import java.nio.charset.Charset;

public final class ParsableBitArray {

  public byte[] data;

  private int byteOffset;
  private int bitOffset;
  private int limit;

  public ParsableBitArray() {
    data = ByteUtil.EMPTY_BYTE_ARRAY;
  }

  public ParsableBitArray(byte[] data) {
    this(data, data.length);
  }

  public ParsableBitArray(byte[] data, int limit) {
    this.data = data;
    this.limit = limit;
  }

  /** Takes over the data, limit and position of the given reader. */
  public void resetTo(BitReader bitReader) {
    setDataWithLimit(bitReader.getData(), bitReader.limit());
    setBitPosition(8 * bitReader.getPosition());
  }

  /** Sets the data underlying the bit array. */
  public void setData(byte[] data) {
    this.setDataWithLimit(data, data.length);
  }

  /** Sets the data underlying the bit array and its limit, and resets the position. */
  public void setDataWithLimit(byte[] data, int limit) {
    this.data = data;
    this.byteOffset = 0;
    this.bitOffset = 0;
    this.limit = limit;
  }

  /** Sets the bit position to the given offset. */
  public void setBitPosition(int position) {
    byteOffset = position / 8;
    bitOffset = position - (byteOffset * 8);
    assertValidState();
  }

  /** Returns the number of bits available for reading. */
  public int bitsLeft() {
    return (limit - byteOffset) * 8 - bitOffset;
  }

  /** Returns the bit position relative to the start of the data. */
  public int getBitPosition() {
    return (byteOffset * 8) + bitOffset;
  }

  /** Returns the current byte offset. */
  public int getBytePosition() {
    StateChecks.checkState(bitOffset == 0);
    return byteOffset;
  }

  /** Skips forwards by the corresponding amount in bits. */
  public void skipBits(int n) {
    int bytesSkipped = n / 8;
    byteOffset += bytesSkipped;
    bitOffset += (n - (bytesSkipped * 8));
    if (bitOffset > 7) {
      byteOffset++;
      bitOffset -= 8;
    }
    assertValidState();
  }

  /**
   * Reads the next bit and advances by one bit.
   *
   * @return True if the bit is set, otherwise false.
   */
  public boolean readBit() {
    boolean returnValue = (data[byteOffset] & (0x80 >> bitOffset)) != 0;
    skipBit();
    return returnValue;
  }

  /** Skips forward by one bit. */
  public void skipBit() {
    if (++bitOffset == 8) {
      bitOffset = 0;
      byteOffset++;
    }
    assertValidState();
  }

  /**
   * Writes a portion of an integer (up to 32 bits) at the current position, most significant bit
   * first, and advances {@link #byteOffset} and {@link #bitOffset} past the written bits.
   *
   * @param value Value to write.
   * @param bitsToWrite How many bits of this value should be written. If set to 32, values outside
   *     the range of [-2^31, 2^31) are permitted.
   */
  public void putBits(int value, int bitsToWrite) {
    if (bitsToWrite < 32) {
      value &= (1 << bitsToWrite) - 1;
    }

    int firstByteRemainingBits = Math.min(8 - bitOffset, bitsToWrite);
    int firstByteRightPaddingSize = 8 - bitOffset - firstByteRemainingBits;
    int firstByteBitmask = (1 << firstByteRightPaddingSize) - 1;
    firstByteBitmask |= (0xFF00 >> bitOffset);
    data[byteOffset] &= firstByteBitmask;
    data[byteOffset] |= value >>> (bitsToWrite - firstByteRemainingBits) << firstByteRightPaddingSize;

    int byteIndex = byteOffset + 1;
    int remainingBits = bitsToWrite - firstByteRemainingBits;

    while (remainingBits > 8) {
      data[byteIndex++] = (byte) (value >>> (remainingBits - 8));
      remainingBits -= 8;
    }

    int lastByteRightPaddingSize = 8 - remainingBits;
    data[byteIndex] &= (1 << lastByteRightPaddingSize) - 1;
    int lastByteBitmask = (1 << remainingBits) - 1;
    data[byteIndex] |= (value & lastByteBitmask) << lastByteRightPaddingSize;

    skipBits(bitsToWrite);

    assertValidState();
  }

  /**
   * Reads up to 32 bits starting from the current offset. The position reading from is moved
   * forward. {@link #byteOffset} and {@link #bitOffset} will point directly after the last bit
   * read.
   * @param numBits The number of bits to read. If set to 32, values outside the range [-2^31, 2^31)
   *     are permitted.
   * @return The read bits, stored in the least significant bits of the integer.
   */
  public int readBits(int numBits) {
    if (numBits == 0) {
      return 0;
    }

    int returnValue = 0;

    bitOffset += numBits;

    // Collect whole bytes while more than 8 bits remain.
    while (bitOffset > 8) {
      bitOffset -= 8;
      returnValue |= (data[byteOffset++] & 0xFF) << bitOffset;
    }

    // Take the remaining high bits of the current byte and keep only the requested bits.
    returnValue |= (data[byteOffset] & 0xFF) >> (8 - bitOffset);

    returnValue = returnValue & (0xFFFFFFFF >>> (32 - numBits));

    if (bitOffset == 8) {
      bitOffset = 0;
      byteOffset++;
    }
    assertValidState();

    return returnValue;
  }

  /** Reads up to 64 bits as a long. */
  public long readLongBits(int numBits) {
    return numBits <= 32
        ? ByteUtil.toUnsignedLong(readBits(numBits))
        : ByteUtil.toLong(
            readBits(numBits - 32),
            readBits(32));
  }

  /**
   * Reads {@code length} bits into {@code buffer} at {@code offset}.
   *
   * @param buffer The array into which the read data should be written.
   * @param offset The offset in {@code buffer} at which the data should be written.
   * @param length The number of bits to read.
   */
  public void readBytes(byte[] buffer, int offset, int length) {
    int endOffset = (length >> 3) + offset;
    for (int i = offset; i < endOffset; i++) {
      buffer[i] = (byte) (data[byteOffset++] << bitOffset);
      buffer[i] |= (0xFF & data[byteOffset]) >> (8 - bitOffset);
    }

    int lastByteBits = length & 7;
    if (lastByteBits == 0) {
      return;
    }

    buffer[endOffset] &= 0xFF >> lastByteBits;
    if (bitOffset + lastByteBits > 8) {
      buffer[endOffset] |= (data[byteOffset++] & 0xFF) << bitOffset;
      bitOffset -= 8;
    }
    bitOffset += lastByteBits;
    buffer[endOffset] |= (0xFF & data[byteOffset]) >> (8 - bitOffset) << (8 - lastByteBits);

    if (bitOffset == 8) {
      bitOffset = 0;
      byteOffset++;
    }
    assertValidState();
  }

  /**
   * Reads the given number of bytes from the current aligned position to given buffer. Assumes that
   * the bitstream is aligned to byte boundary.
   */
  public void readBytesAligned(byte[] buffer, int srcIndex, int length) {
    assertAligned();
    System.arraycopy(data, byteOffset, buffer, srcIndex, length);
    byteOffset += length;
    assertValidState();
  }

  /** Skips the given number of bytes from the current aligned position. */
  public void skipBytes(int length) {
    assertAligned();
    byteOffset += length;
    assertValidState();
  }

  /**
   * Returns next {@code length} bytes as a {@link String}. Assumes that the bitstream is aligned
   * to byte boundary.
   */
  public String readUtf8String(int length) {
    return readString(length, com.google.common.base.c.c);
  }

  public String readString(int length, Charset charset) {
    byte[] bytes = new byte[length];
    readBytesAligned(bytes, 0, length);
    return new String(bytes, charset);
  }

  /**
   * Byte aligns the bitarray.
   */
  public void byteAlign() {
    if (bitOffset == 0) {
      return;
    }
    bitOffset = 0;
    byteOffset++;
    assertValidState();
  }

  private void assertValidState() {
    StateChecks.checkState(byteOffset >= 0 && (byteOffset < limit || (byteOffset == limit && bitOffset == 0)));
  }

  private void assertAligned() {
    StateChecks.checkState(bitOffset == 0);
  }

}
