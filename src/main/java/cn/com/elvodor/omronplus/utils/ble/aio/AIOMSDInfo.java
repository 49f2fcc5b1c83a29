/*
 * Decodes a device's manufacturer-specific advertisement bytes into a flag set and an optional
 * error, then answers whether to connect. The constructor reads byte 3 as flags and, for arrays
 * longer than nine bytes, byte 9 as an error code; the other methods only read that parsed state.
 */
package cn.com.elvodor.omronplus.utils.ble.aio;

import androidx.annotation.NonNull;

import cn.com.elvodor.omronplus.enums.aio.AIOError;

import java.util.EnumSet;

class AIOMSDInfo {

  public boolean isError = false;
  private final EnumSet<Flag> flags;
  private AIOError aioError = null;

  /**
   * The array must hold at least four bytes, or reading msd[3] throws.
   */
  public AIOMSDInfo(byte[] msd) {
    flags = Flag.parse(msd[3]);
    // byte 9 carries the error code when present
    if (msd.length > 9) {
      if (isNonZero(msd[9])) {
        isError = true;
        aioError = toAioError(msd[9]);
      }
    }
  }

  public boolean canConnect() {
    if (!isError) {
      return true;
    }
    // A null lookup result does not block connecting; only a found error whose isCanConnectDevice
    // is false makes this return false.
    if (aioError == null) {
      return true;
    }
    return aioError.isCanConnectDevice;
  }

  private AIOError toAioError(int msd9) {
    return AIOError.getErrorInfo(msd9);
  }

  private boolean isNonZero(int v) {
    return v != 0;
  }

  public EnumSet<Flag> getFlags() {
    return flags;
  }

  public boolean isPairingMode() {
    return flags.contains(Flag.PairingMode);
  }

  @Override
  public String toString() {
    return "AIOMSDInfo{" +
        "flags=" + flags +
        ", isError=" + isError +
        ", aioError=" + aioError +
        '}';
  }

  public enum Flag {
    NotSetDateTime(0x04),
    PairingMode(0x08),
    ;

    private final int value;

    Flag(int value) {
      this.value = value;
    }

    @NonNull
    public static EnumSet<Flag> parse(int value) {
      EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
      for (Flag flag : Flag.values()) {
        if (flag.contains(value)) {
          flags.add(flag);
        }
      }
      return flags;
    }

    /**
     * A flag is present only when all of its bits are set, so a byte of 0x0C yields both flags and
     * 0x04 yields only NotSetDateTime.
     */
    public boolean contains(int mask) {
      return value == (mask & value);
    }
  }
}
