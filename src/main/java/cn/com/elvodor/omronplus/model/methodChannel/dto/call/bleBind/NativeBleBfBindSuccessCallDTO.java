/*
 * Bind-success payload of string-to-string record maps plus the device's local name, with both
 * fields final and the list kept by reference.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleBind;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeBleBfBindSuccessCallDTO {
    private final ArrayList<HashMap<String, String>> dataList;
    private final String localName;


    public NativeBleBfBindSuccessCallDTO(ArrayList<HashMap<String, String>> dataList, String localName) {
        this.dataList = dataList;
        this.localName = localName;
    }
}
