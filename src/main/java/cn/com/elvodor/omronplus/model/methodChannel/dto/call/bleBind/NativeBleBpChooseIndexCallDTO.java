/*
 * Holds a pair of boolean flags, one and two, as final fields set only through the constructor.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind;

public class NativeBleBpChooseIndexCallDTO {
    private final boolean one;
    private final boolean two;
    public NativeBleBpChooseIndexCallDTO(boolean one, boolean two){
        this.one = one;
        this.two = two;
    }
}
