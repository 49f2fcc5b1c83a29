/*
 * Lets callers outside the package ask the package-private parser only whether to connect and
 * whether the device is pairing.
 */
package cn.com.elvodor.omronplus.utils.ble.aio;

public class AIOMSDParseInfo {

  private final AIOMSDInfo mMSDInfo;


  public AIOMSDParseInfo(byte[] msd) {
    mMSDInfo = new AIOMSDInfo(msd);
  }

  public boolean canConnect() {
    return mMSDInfo.canConnect();
  }

  public boolean isPairingMode() {
    return mMSDInfo.isPairingMode();
  }

  @Override
  public String toString() {
    return "AIOMSDParseInfo{" +
        "mMSDInfo=" + mMSDInfo +
        '}';
  }
}
