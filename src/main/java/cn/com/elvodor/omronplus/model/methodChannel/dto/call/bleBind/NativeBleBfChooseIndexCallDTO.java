package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind;

/**
 * The user numbers a scale offers for the bind, one flag per number. The flags are independent.
 */
public class NativeBleBfChooseIndexCallDTO {
    private final boolean one;
    private final boolean two;
    private final boolean three;
    private final boolean four;
    public NativeBleBfChooseIndexCallDTO(boolean one, boolean two, boolean three, boolean four){
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
    }
}
