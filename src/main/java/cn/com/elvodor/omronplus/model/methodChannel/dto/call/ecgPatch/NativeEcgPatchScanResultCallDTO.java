/*
 * Groups the mac, sn, name and boxed Integer rssi of one scan result, each final and read through
 * its own getter.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.ecgPatch;

public class NativeEcgPatchScanResultCallDTO {
  private final String mac;
  private final String sn;
  private final String name;
  /**
   * Because it is boxed, rssi may be null, unlike a plain int.
   */
  private final Integer rssi;

  public NativeEcgPatchScanResultCallDTO(String mac, String sn, String name, Integer rssi) {
    this.mac = mac;
    this.sn = sn;
    this.name = name;
    this.rssi = rssi;
  }

  public String getMac() {
    return mac;
  }

  public String getName() {
    return name;
  }

  public Integer getRssi() {
    return rssi;
  }

  public String getSn() {
    return sn;
  }
}
