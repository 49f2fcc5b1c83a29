package com.evdabex.ecg.core.buffer;

/**
 * Represents a simple buffer that can hold raw serialized packet data or deserialized packet data
 * in primitive buffer format. Limited functionality is provided by this class to assist in
 * packet parsing.
 *
 */
public class PacketBuffer {
  /* Buffer data */
  private byte data[];

  /* The current position for reading/writing */
  private int position;

  /* The maximum buffer capacity for this class */
  private int capacity;

  /**
   * Private constructor is used to indicate a PacketBuffer instance should be constructed
   * by the static allocate method.
   *
   * @param capacity The maximum capacity of this buffer
   */
  private PacketBuffer(int capacity) {
    // Fields still hold their defaults when this runs, so a new array is allocated for any nonzero
    // capacity.
    if (capacity != this.capacity) {
      if (this.data != null) {
        this.data = null;
      }

      this.data = new byte[capacity];
      this.capacity = capacity;
    }
  }

  /**
   * Unpack an int32 from the supplied data
   *
   * @param data The data
   * @return The unpacked int32 or 0 if the supplied data is not sufficient to unpack a value
   */
  public static long unpackInt32(byte[] data) {
    // Make sure the supplied data is sufficient
    if (data.length < 4) {
      return 0;
    }

    // Unpack the int32 and return the value
    return (data[0] & 0xFF)
        | ((data[1] & 0xFF) << 8)
        | ((data[2] & 0xFF) << 16)
        | ((data[3] & 0xFFL) << 24);
  }

  /**
   * Allocate a new PacketBuffer with the specified maximum capacity.
   *
   * @return A PacketBuffer object initialized with the desired capacity
   */
  public static PacketBuffer allocate(int capacity) {
    // Returns null when the constructed buffer's capacity does not match the requested one.
    PacketBuffer pb = new PacketBuffer(capacity);
    return (pb.getCapacity() == capacity) ? pb : null;
  }

  /**
   * Write an unsigned byte to the buffer
   *
   * @param value The value to write
   */
  public void writeByte(int value) {
    // Skip write if the buffer capacity will be exceeded
    if ((this.position + 1) > capacity) {
      return;
    }

    // Write the value
    data[this.position++] = (byte) (value & 0xFF);
  }

  /**
   * Write an int32 to the buffer
   *
   * @param value The value to write
   */
  public void writeInt32(long value) {
    // Skip write if the buffer capacity will be exceeded
    if ((this.position + 4) > capacity) {
      return;
    }

    // Write the value using little endian byte order
    data[this.position++] = (byte) (value & 0xFF);
    data[this.position++] = (byte) (value >> 8 & 0xFF);
    data[this.position++] = (byte) (value >> 16 & 0xFF);
    data[this.position++] = (byte) (value >> 24 & 0xFF);
  }

  /**
   * Read an int32 from the buffer at the supplied index
   *
   * @param index The index to read the data at
   * @return The int32 value
   */
  public long readInt32At(int index) {
    // Unpack the int32 using the little endian byte order and return the value
    return (data[index] & 0xFF)
        | ((data[index + 1] & 0xFF) << 8)
        | ((data[index + 2] & 0xFF) << 16)
        | ((data[index + 3] & 0xFFL) << 24);
  }

  /**
   * Write a string to the buffer
   *
   * @param value The string to write to the buffer
   * @param length The exact size of the string on the buffer. If the incoming string length is
   *     greater then, it will be truncated. If the incoming string length is less than, it will be
   *     padded with NULL bytes.
   */
  public void writeString(String value, int length) {
    // Skip write of string is not valid or exceeds the capacity
    if ((value == null) || ((this.position + length) > capacity)) {
      return;
    }

    // Iterate on the length and write out the the string bytes
    int strlen = value.length();
    for (int i = 0; i < length; i++) {
      // Each char keeps only its low 8 bits, and the rest of the field is padded with zeros. For
      // example, "AB" with length 4 becomes 41 42 00 00.
      this.data[this.position++] = (i < strlen) ? (byte) value.charAt(i) : 0;
    }
  }

  /**
   * Read a string from the buffer.
   *
   * @param length The length of the string to read. The string will be read up to the desired
   *     length or until a NULL byte is detected.
   * @return The string read from the buffer
   */
  public String readString(int length) {
    StringBuilder sb = new StringBuilder(length);
    int offset = this.position;

    // Reading stops at the first zero byte, but the position always advances by the full length
    // afterwards. This keeps fixed-width fields aligned: 41 42 00 00 with length 4 returns "AB"
    // and moves the position 4.
    for (; this.position < offset + length && this.data[this.position] != 0; this.position++) {
      sb.append((char) this.data[this.position]);
    }

    this.position = offset + length;
    return sb.toString();
  }

  /**
   * Write a 16-bit signed short to the buffer
   *
   * @param value The short value to write to the buffer
   */
  public void writeShort(int value) {
    // Skip write if the buffer capacity will be exceeded
    if ((this.position + 2) > capacity) {
      return;
    }

    // Write the value
    data[this.position++] = (byte) (value & 0xFF);
    data[this.position++] = (byte) (value >> 8 & 0xFF);
  }

  /**
   * Write a 16-bit unsigned short to the buffer
   *
   * @param value The short value to write to the buffer
   */
  public void writeUnsignedShort(int value) {
    // Writes the same two bytes as writeShort. Values 0 to 65535 round-trip through readShort,
    // which does not sign-extend.
    writeShort(value);
  }

  /**
   * Write a byte array to the buffer.
   *
   * @param value The byte array to write to the buffer
   */
  public void writeBytes(byte value[]) {
    // Skip write of the data if the buffer capacity would be exceeded
    int length = value.length;
    if ((this.position + length) > capacity) {
      return;
    }

    // Write the bytes and increment the position
    System.arraycopy(value, 0, this.data, this.position, length);
    this.position += length;
  }

  /**
   * Rewinds the position of the buffer to the beginning.
   */
  public void rewind() {
    this.position = 0;
  }

  /**
   * Return true if there is additional buffer capacity available from the current position.
   *
   * @return true if additional capacity from the current position is available
   */
  public boolean hasRemaining() {
    // True means at least one byte is left, not that a multi-byte read will fit.
    return this.position < this.capacity;
  }

  /**
   * Return the buffer
   *
   * @return The buffer
   */
  public byte[] getData() {
    // Returns the backing array itself, so changes made through it change this buffer.
    return this.data;
  }

  /**
   * Return the capacity
   *
   * @return The capacity
   */
  public int getCapacity() {
    return this.capacity;
  }

  /**
   * Return the current position of the reader/writer
   *
   * @return The current reader/writer position
   */
  public int getPosition() {
    return this.position;
  }

  /**
   * Read a byte from the buffer.
   *
   * @return The value read represented as an integer
   */
  public int readByte() {
    // Reads do no capacity check, unlike writes. The caller must make sure enough bytes remain.
    return this.data[this.position++] & 0xFF;
  }

  /**
   * Read a 16-bit little endian short from the buffer without sign extension.
   *
   * @return The value read represented as an integer
   */
  public int readShort() {
    // For example, bytes 34 12 give 0x1234 (4660), and FF FF gives 65535.
    int ret = (this.data[this.position] & 0xFF) | ((this.data[this.position + 1] & 0xFF) << 8);

    this.position += 2;
    return ret;
  }

  /**
   * Read an int32 from the buffer.
   *
   * @return The value read
   */
  public long readInt32() {
    long ret =
        (this.data[this.position] & 0xFF)
            | ((this.data[this.position + 1] & 0xFF) << 8)
            | ((this.data[this.position + 2] & 0xFF) << 16)
            | ((this.data[this.position + 3] & 0xFFL) << 24);

    this.position += 4;
    return ret;
  }
}
