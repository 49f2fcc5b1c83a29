/*
 * Wraps one int index fixed at construction; there is no range check, so any int, negative ones
 * included, is accepted.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.receive.bleBind;

public class NativeChooseBfUserIndexCallDTO {
  private final int index;

  public NativeChooseBfUserIndexCallDTO(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
