/*
 * Holds a measureTime with a waveRawDataStr and turns both into a map whose values are all
 * Strings.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp;

import java.util.HashMap;

public class NativeBpWaveRawDataDTO {

  String measureTime;
  String waveRawDataStr;

  public NativeBpWaveRawDataDTO(String measureTime, String waveRawDataStr) {
    this.measureTime = measureTime;
    this.waveRawDataStr = waveRawDataStr;
  }


  /**
   * The map is typed String to String, unlike the Object-valued maps of the other DTOs. A null
   * field becomes a null value under its key.
   */
  public HashMap<String, String> toMap() {
    HashMap<String, String> data = new HashMap<>();
    data.put("measureTime", measureTime);
    data.put("waveRawDataStr", waveRawDataStr);
    return data;
  }

  @Override
  public String toString() {
    return "NativeBpWaveRawDataDTO{" +
            "measureTime='" + measureTime + '\'' +
            ", waveRawDataStr='" + waveRawDataStr + '\'' +
            '}';
  }
}
