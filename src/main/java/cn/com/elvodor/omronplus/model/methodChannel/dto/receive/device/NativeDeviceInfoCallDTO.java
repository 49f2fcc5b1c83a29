/*
 * Immutable holder for one string and one int, each set once in the constructor and read back
 * through its getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.device;

public class NativeDeviceInfoCallDTO {

  private final String testStr;
  private final int testInt;

  public NativeDeviceInfoCallDTO(String testStr, int testInt) {
    this.testStr = testStr;
    this.testInt = testInt;
  }

  public int getTestInt() {
    return testInt;
  }

  public String getTestStr() {
    return testStr;
  }
}
