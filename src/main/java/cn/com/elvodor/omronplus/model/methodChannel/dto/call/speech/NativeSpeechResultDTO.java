/*
 * Mutable, package-visible holder for one speech result step: a sequence number, a last-step flag
 * and the result text, which toMap turns into a plain key-value map.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.speech;

import java.util.HashMap;

public class NativeSpeechResultDTO {
      int sn;
      boolean isLast;
      String result;

      public NativeSpeechResultDTO(int sn, boolean isLast, String result) {
            this.sn = sn;
            this.isLast = isLast;
            this.result = result;
      }

      /**
       * Builds a new map on every call, so callers may change it freely; sn and isLast are boxed
       * to Integer and Boolean, and a null result is stored as a null value.
       */
      public HashMap<String,Object> toMap(){
            HashMap<String,Object> map = new HashMap<>();
            map.put("sn",this.sn);
            map.put("isLast",this.isLast);
            map.put("result",this.result);
            return map;
      }

      @Override
      public String toString() {
            return "NativeSpeechResultDTO{" +
                "sn=" + sn +
                ", isLast=" + isLast +
                ", result='" + result + '\'' +
                '}';
      }
}
