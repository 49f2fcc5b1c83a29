/*
 * Pairs a sequenceNo with an array of long values and exposes them as a map and as text.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp;

import java.util.Arrays;
import java.util.HashMap;

public class NativeBpPPIDataDTO {
  int sequenceNo;
  long[] ppiArray;

  public NativeBpPPIDataDTO(int sequenceNo, long[] ppiArray) {
    this.sequenceNo = sequenceNo;
    this.ppiArray = ppiArray;
  }

  public HashMap<String, Object> toMap() {
    HashMap<String, Object> data = new HashMap<>();
    data.put("sequenceNo", sequenceNo);
    // Stores the array reference itself, so later writes to ppiArray show through the returned
    // map.
    data.put("ppiArray", ppiArray);
    return data;
  }

  @Override
  public String toString() {
    return "NativeBpPPIDataDTO{" +
            "sequenceNo=" + sequenceNo +
            ", ppiArray=" + Arrays.toString(ppiArray) +
            '}';
  }
}
